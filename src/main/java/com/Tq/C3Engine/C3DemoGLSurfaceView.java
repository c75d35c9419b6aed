/*
 * Ties the C3Render renderer to the C3SurfaceView render thread and passes Android input and
 * lifecycle calls to the engine. The constructor stores the view in a static slot so that the
 * static keyboard methods can reach it. It then registers the renderer, which starts the render
 * thread. Touch data, committed text, deletions and pause/resume are first copied into final
 * locals on the UI thread. They are then wrapped in Runnables given to queueEvent, so every
 * RelayNative call in this class runs on the render thread, in arrival order.
 */
package com.Tq.C3Engine;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.c3.browser.C3JniWebView;

/**
 * The game's surface: drives C3Render on the render thread (engine start with the view's size,
 * resize, frames) and hands touches, soft-keyboard text and pause/resume to the engine on that
 * thread.
 */
public class C3DemoGLSurfaceView extends C3SurfaceView {

	/**
	 * Each constructor overwrites this, so the static keyboard methods act on the most recently
	 * built view. While it is null they return without doing anything.
	 */
	private static C3DemoGLSurfaceView sInstance = null;

	private final C3Render mRender;

	/** Lets the in-game browser run its engine callbacks on the render thread. */
	public C3JniWebView.IC3ThreadQueque mBrowserThreadQueue = new C3JniWebView.IC3ThreadQueque() {
		@Override
		public void queueEvent(Runnable r) {
			C3DemoGLSurfaceView.this.queueEvent(r);
		}
	};

	public C3DemoGLSurfaceView(Context context) {
		super(context);
		sInstance = this;
		setFocusable(true);
		setFocusableInTouchMode(true);
		mRender = new C3Render(context);
		setRenderer(mRender);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The renderer gets the size before super wakes the render thread. That way the size is
		// already stored when the thread calls onSurfaceCreated and onSurfaceChanged.
		mRender.setScreenWidthAndHeight(w, h);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void SetUnLimitFPS(boolean b) {
		mRender.SetUnLimitFPS(b);
	}

	@Override
	public void onPause() {
		// The native pause is queued before super sets the paused flag. This still works because
		// the render thread wakes for queued events even while paused.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				RelayNative.nativeOnPause();
			}
		});
		super.onPause();
	}

	@Override
	public void onResume() {
		// super clears the paused flag first. The thread runs queued events before drawing, so
		// nativeOnResume reaches the engine before the next frame.
		super.onResume();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				RelayNative.nativeOnResume();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		// A move event carries every active pointer, so each one is copied into the arrays here,
		// because the Runnable only runs later on another thread. For example, two moving fingers
		// give two OnTouchMove calls.
		if (action == MotionEvent.ACTION_MOVE) {
			final int count = event.getPointerCount();
			final int[] ids = new int[count];
			final float[] xs = new float[count];
			final float[] ys = new float[count];
			for (int i = 0; i < count; i++) {
				ids[i] = event.getPointerId(i);
				xs[i] = event.getX(i);
				ys[i] = event.getY(i);
			}
			queueEvent(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < count; i++) {
						RelayNative.OnTouchMove(xs[i], ys[i], ids[i]);
					}
				}
			});
			return true;
		}
		// For every other action, only the pointer at the action index is reported. Down and
		// pointer-down begin a touch; up, pointer-up, cancel and anything else end it.
		final int index = event.getActionIndex();
		final int id = event.getPointerId(index);
		final float x = event.getX(index);
		final float y = event.getY(index);
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
					RelayNative.OnTouchBegin(x, y, id);
				} else if (action == MotionEvent.ACTION_MOVE) {
					RelayNative.OnTouchMove(x, y, id);
				} else {
					RelayNative.OnTouchEnd(x, y, id);
				}
			}
		});
		return true;
	}

	// ===========================================================
	// Soft keyboard
	// ===========================================================

	public static void openIMEKeyboard() {
		final C3DemoGLSurfaceView view = sInstance;
		if (view == null) {
			return;
		}
		// These methods may be called from any thread, so the work is posted to the UI thread.
		// Focus is requested first so that the keyboard attaches to this view.
		view.post(new Runnable() {
			@Override
			public void run() {
				view.requestFocus();
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}
		});
	}

	public static void closeIMEKeyboard() {
		final C3DemoGLSurfaceView view = sInstance;
		if (view == null) {
			return;
		}
		view.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		// The second argument false means the connection keeps no editable buffer, so each commit
		// goes straight to the engine as new text.
		return new BaseInputConnection(this, false) {
			@Override
			public boolean commitText(CharSequence text, int newCursorPosition) {
				final String str = text.toString();
				queueEvent(new Runnable() {
					@Override
					public void run() {
						RelayNative.nativeInsertText(str);
					}
				});
				return true;
			}

			@Override
			public boolean deleteSurroundingText(int beforeLength, int afterLength) {
				// afterLength is ignored. Each character before the cursor becomes one delete key,
				// so beforeLength 3 gives three nativeDeleteBackward calls.
				for (int i = 0; i < beforeLength; i++) {
					sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				}
				return true;
			}

			@Override
			public boolean sendKeyEvent(KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					queueEvent(new Runnable() {
						@Override
						public void run() {
							RelayNative.nativeDeleteBackward();
						}
					});
					return true;
				}
				// Keys other than a delete press get the base class handling.
				return super.sendKeyEvent(event);
			}
		};
	}
}
