/*
 * Forwards surface view render callbacks to the native engine: surface creation initializes it
 * with the stored screen size, SDK level, version code and application, a resize passes the new
 * size on, and each frame renders it, optionally throttled. Call setScreenWidthAndHeight before
 * the surface is created, because initialization reads those fields, which default to 0.
 */
package com.Tq.C3Engine;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.Tq.CQ2ClientAndroid.BaseCode;
import com.Tq.CQ2ClientAndroid.CQ2ClientActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class C3Render implements C3SurfaceView.Renderer {
	private Context mContext =null;
	public C3Render(Context context) {
		mContext = context;
	}
	private long mLastTime;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private boolean bUnLimitFPS = false;
	public void setScreenWidthAndHeight(int _nWidth,int _nHeigh)
	{
		mScreenWidth=_nWidth;
		mScreenHeight=_nHeigh;
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		String sdk =Integer.toString(Build.VERSION.SDK_INT);
		// The context must be a C3Activity, or this cast throws ClassCastException.
		C3Activity activity = (C3Activity)mContext;
		int nVersionCode = activity.getVersionCode();
		Application application = CQ2ClientActivity.Instance().getApplication();
		int nRet = RelayNative.InitC3Engine(mScreenWidth, mScreenHeight, sdk,nVersionCode,application);
		// Only a return of 1 notifies the activity; the frame timer and device resolution are set
		// either way.
		if (1 == nRet)
		{
			activity.onInitC3Engine() ;
			BaseCode.LogMsg("===onSurfaceCreated  InitC3Engine suc===");
		}
		mLastTime = System.currentTimeMillis();
		CQ2ClientActivity.Instance().setDeviceResolution(mScreenWidth,mScreenHeight);
	}
		
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		RelayNative.ResizeC3Engine(width, height);
	}
	public void SetUnLimitFPS(boolean b)
	{
		bUnLimitFPS = b;
	}	
	public void onDrawFrame(GL10 gl) {
		if(!bUnLimitFPS)
		{
			long curTime = System.currentTimeMillis();
			// For example, a 12 ms gap sleeps 18 ms; a gap of 0 or less, or 30 ms or more, skips
			// sleeping.
			long gap = curTime-mLastTime;
			// cap the frame rate at roughly one frame per 30 ms
			if(0<gap&&gap<30)
			{
				try{
				   Thread.sleep(30-gap);
				}catch(Exception ex){
					}
			}
		}
		// Taken after any sleep, so the next gap is measured from the start of this frame's
		// render.
		mLastTime = System.currentTimeMillis();
		RelayNative.RenderC3Engine();	
	}
}
