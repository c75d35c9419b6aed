package com.Tq.C3Engine;

import android.content.Context;
import android.view.SurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A SurfaceView with its own render thread, shaped like GLSurfaceView: once the view has a size
 * the thread calls the renderer's onSurfaceCreated, then onSurfaceChanged (and again on each new
 * size), then onDrawFrame in a loop paced to the display (about 60 Hz at most: each frame starts on a
 * fixed 16 ms tick, as vsync) while not paused.
 * Runnables given to queueEvent run on that thread, in order, between frames. The engine makes
 * its own GL context, so the renderer gets no GL10/EGLConfig objects (null).
 */
public class C3SurfaceView extends SurfaceView {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	private static final long FRAME_INTERVAL_MS = 16;

	private final Object mLock = new Object();
	private final ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();
	private Renderer mRenderer = null;
	private Thread mThread = null;
	private boolean mExit = false;
	private boolean mPaused = false;
	private boolean mCreated = false;
	private int mWidth = 0;
	private int mHeight = 0;
	private boolean mSizeChanged = false;

	public C3SurfaceView(Context context) {
		super(context);
	}

	/** Sets the renderer and starts the render thread; call once. */
	public void setRenderer(Renderer renderer) {
		mRenderer = renderer;
		startThread();
	}

	public void queueEvent(Runnable r) {
		synchronized (mLock) {
			mEventQueue.add(r);
			mLock.notifyAll();
		}
	}

	public void onPause() {
		synchronized (mLock) {
			mPaused = true;
		}
	}

	public void onResume() {
		synchronized (mLock) {
			mPaused = false;
			mLock.notifyAll();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		synchronized (mLock) {
			mWidth = w;
			mHeight = h;
			mSizeChanged = w > 0 && h > 0;
			mLock.notifyAll();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mRenderer != null) {
			startThread();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		synchronized (mLock) {
			mExit = true;
			mLock.notifyAll();
		}
		super.onDetachedFromWindow();
	}

	private void startThread() {
		synchronized (mLock) {
			if (mThread != null && mThread.isAlive() && !mExit) {
				return;
			}
			mExit = false;
			mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					renderLoop();
				}
			}, "C3RenderThread");
			mThread.setDaemon(true);
			mThread.start();
		}
	}

	/** True on a thread that was told to end or that a newer render thread replaced. */
	private boolean stopped() {
		return mExit || mThread != Thread.currentThread();
	}

	private void renderLoop() {
		final long ticks = System.currentTimeMillis();
		while (true) {
			Runnable event = null;
			boolean sizeChanged;
			int width;
			int height;
			synchronized (mLock) {
				while (!stopped() && mEventQueue.isEmpty() && !mSizeChanged && (mPaused || !mCreated)) {
					try {
						mLock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (stopped()) {
					return;
				}
				if (!mEventQueue.isEmpty()) {
					event = mEventQueue.remove(0);
				}
				sizeChanged = event == null && mSizeChanged;
				mSizeChanged = mSizeChanged && !sizeChanged;
				width = mWidth;
				height = mHeight;
			}
			if (event != null) {
				event.run();
				continue;
			}
			if (sizeChanged) {
				if (!mCreated) {
					mRenderer.onSurfaceCreated(null, null);
					mCreated = true;
				}
				mRenderer.onSurfaceChanged(null, width, height);
			}
			synchronized (mLock) {
				if (mPaused) {
					continue;
				}
			}
			mRenderer.onDrawFrame(null);
			// the next frame starts on the next fixed 16 ms tick after this one ends, as with vsync
			long left = FRAME_INTERVAL_MS - Math.floorMod(System.currentTimeMillis() - ticks, FRAME_INTERVAL_MS);
			if (left > 0) {
				try {
					Thread.sleep(left);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
