/*
 * Android activity that hosts the engine's GL view inside a full-screen FrameLayout and serves the
 * Cocos2dxHelper listener calls. onCreate works out the resource and update directories, sets up
 * immersive full-screen and cutout layout, creates the Cocos2dxHandler and builds the content
 * layout. initC3SurfaceView adds the GL view later. Listener dialog requests and sendMessage calls
 * become Messages with numeric what codes sent to mHandler, while runOnGLThread hands runnables to
 * the GL view's queue. onInitC3Engine reports the cutout safe-area insets to native code, and
 * further helpers read version and channel data from the package manager.
 */
package com.Tq.C3Engine;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.Tq.CQ2ClientAndroid.BaseCode;
import com.Tq.CQ2ClientAndroid.Cocos2dxHandler;

import java.io.File;

public class C3Activity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {

	protected final String mStrResDir = ".ConquerOnline";
	protected final String mStrResRealDir = "ConquerRes";
	protected final String mStrSoName = "libCQ2ClientEn.so";
	
	protected C3DemoGLSurfaceView mGLView = null;
	protected FrameLayout mFrameLayout = null;
	protected Cocos2dxHandler mHandler = null;

	/**
	 * Stays empty if neither the external nor the internal files directory can be found.
	 */
	protected String mStrResAbsolutePath = "";

	/**
	 * Empty when external storage is not mounted or has no app directory; there is no internal
	 * fallback.
	 */
	protected String mStrResUpdatePath = "";

	public String getResPath() {
		return mStrResAbsolutePath;
	}

	public String getResUpdatePath() {
		return mStrResUpdatePath;
	}

	public String getMyResDir() {
		return mStrResDir;
	}

	public String getSoName() {
		return mStrSoName;
	}

	/**
	 * Returns null when the lookup throws; getVersionCode and getVersionName fall back to defaults
	 * in that case.
	 */
	public PackageInfo getPackInfo() {
		PackageInfo packInfo = null;
		try {
			PackageManager pm = getPackageManager();
			// 参数1为包名
			packInfo = pm.getPackageInfo(getPackageName(), 0); // 参数2为获取模式
		} catch (Exception e) {
			// 获取失败时返回null
			packInfo = null;
		}
		return packInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initResPath();
		initResUpdatePath();
		initFullScreen();
		setBangsWindow(); // 设置刘海屏

		// mHandler is used without null checks by showDialog and sendMessage, so those must not
		// run before onCreate.
		mHandler = new Cocos2dxHandler(this);
		Cocos2dxHelper.init(this);

		// FILL_PARENT has the same value as MATCH_PARENT, so the frame fills the window.
		ViewGroup.LayoutParams frameLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mFrameLayout = new FrameLayout(this);

		mFrameLayout.setLayoutParams(frameLayoutParams);
		mFrameLayout.setKeepScreenOn(true);
		// The GL view is not created here; initC3SurfaceView adds it to this frame later.
		setContentView(mFrameLayout);
	}

	private void setBangsWindow() {
		Window window = getWindow();
		if (window == null)
			return;

		///< 在此处添加刘海屏的适配。
		if (Build.VERSION.SDK_INT >= 28) {
			//设置覆盖区域
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(lp);
		}
	}
	
	private void initFullScreen() {
		Window window = getWindow();
		if (window == null)
			return;

		//去掉标题栏
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//隐藏虚拟按键
		hideVirtualKey();
		
		//SystemUI发生变化时监听消息
		window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				hideVirtualKey();
			}
		});
	}

	private void hideVirtualKey() {
		Window window = getWindow();
		if (window == null)
			return;
		
		//添加属性值，让布局来到status bar后面。
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        //这里为了不影响其他代码，把status bar的颜色设置透明。系统会默认一层浅灰色的阴影，设置透明后就没阴影了，同理可设置NavigationBar的颜色。
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
	}
	
	
	/**
	 * Needs mFrameLayout from onCreate; until this runs mGLView is null, and onResume, onPause and
	 * runOnGLThread skip it.
	 */
	protected void initC3SurfaceView()
	{
		mGLView = new C3DemoGLSurfaceView(this);
		mFrameLayout.addView(mGLView);
	}

	public void onInitC3Engine()
	{
		initBangsWindowRect();
	}
	
	
	/**
	 * Nothing is sent to native code for null insets, below API 28, or when the screen has no
	 * cutout. Example: a 90 px top notch in portrait gives (0, 90, 0, 0).
	 */
	private void nativeSetSafeRect(WindowInsets winInsets){
        if(winInsets==null)
            return;
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P) {
            return;
        }
        DisplayCutout dc = winInsets.getDisplayCutout();
        if(dc==null)
            return;
        int nLeft=dc.getSafeInsetLeft();
        int nTop=dc.getSafeInsetTop();
        int nRight=dc.getSafeInsetRight();
        int nBottom=dc.getSafeInsetBottom();
        RelayNative.nativeSetSafeRect(nLeft, nTop, nRight, nBottom);
        BaseCode.LogMsg(String.format("========NativeSetSafeRect nLeft, nTop, nRight, nBottom=(%d, %d, %d, %d)",nLeft,nTop,nRight,nBottom));
    }
	
	private void initBangsWindowRect()
    {
        Window window= getWindow();
        if(window==null)
            return;
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P)
            return;
        final View decorView=window.getDecorView();
        // The listener reports the safe rect again on every insets dispatch, such as after
        // rotation.
        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                nativeSetSafeRect(insets);
                // Returns a copy with the system-window insets consumed instead of the original
                // insets.
                return insets.consumeSystemWindowInsets();
            }
        });
        WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
        // Reports the current state at once, since the listener only fires on a later dispatch;
        // getRootWindowInsets can be null before the view is attached, which nativeSetSafeRect
        // ignores.
        nativeSetSafeRect(rootWindowInsets);
    }
	
	/**
	 * Prefers the app-specific external files directory and falls back to internal storage.
	 * Example: "/x/files" becomes "/x/files/.ConquerOnline".
	 */
	protected void initResPath() {
		// 先尝试获取存储卡
		File objFile0 = getExternalFilesDir(null);
		if (objFile0 != null) {
			// 存储卡存在
			String strTemp = objFile0.getAbsolutePath();
			// A separator is added only when missing, so the path never gets a doubled slash.
			if (!strTemp.endsWith(File.separator)) {
				strTemp = strTemp + File.separator;
			}
			mStrResAbsolutePath = strTemp + mStrResDir;
			// Returning here keeps the internal-storage fallback from overwriting the external
			// path.
			return;
		}

		// 否则使用内部存储
		File privateInternalStorageDir = getFilesDir();
		if (privateInternalStorageDir != null) {
			String strTemp = privateInternalStorageDir.getAbsolutePath();
			if (!strTemp.endsWith(File.separator)) {
				strTemp = strTemp + File.separator;
			}
			mStrResAbsolutePath = strTemp + mStrResDir;
		}
	}

	private boolean isExternalStorageAvailable() {
		boolean bRet = false;
		String state = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts; read-only or unmounted storage gives false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			bRet = true;
		} 
		return bRet;
	}

	/**
	 * Unlike initResPath, checks the mount state first and creates the directory when absent; an
	 * empty result means no update directory is available.
	 */
	public void initResUpdatePath() {
	
		boolean bFindSdCard = isExternalStorageAvailable();
		String strTemp;
		File sdPath = null;
		File objTemp = null;
		if (bFindSdCard) {
			sdPath = getExternalFilesDir(null);

			BaseCode.LogMsg("ANR:getExternalFilesDir");
		}

		if (sdPath != null) {
			String strPath = sdPath.getAbsolutePath();

			if (!strPath.endsWith(File.separator)) {
				strTemp = strPath + File.separator + mStrResDir;
			} else {
				strTemp = strPath + mStrResDir;
			}
			objTemp = new File(strTemp);
			if (!objTemp.exists()) {
				objTemp.mkdirs();
			}
			mStrResUpdatePath = strTemp;
		} else
			mStrResUpdatePath = "";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mGLView exists only after initC3SurfaceView, so lifecycle calls before that are skipped.
		if(mGLView!=null)
			mGLView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mGLView!=null)
			mGLView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Exceptions from the superclass teardown are printed and not rethrown.
		try {
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showDialog(String pTitle, String pMessage) {

		// The what code selects the handler's action: 1 carries a DialogMessage, 2 an
		// EditBoxMessage, and 26 has no payload.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = new Cocos2dxHandler.DialogMessage(pTitle, pMessage);
		mHandler.sendMessage(msg);
	}

	@Override
	public void showEditTextDialog(String pTitle, String pMessage,
			int inputMode, int inputFlag, int returnType, int maxLength) {

		Message msg = new Message();
		msg.what = 2;
		msg.obj = new Cocos2dxHandler.EditBoxMessage(pTitle, pMessage,
				inputMode, inputFlag, returnType, maxLength);
		mHandler.sendMessage(msg);

	}

	@Override
	public void closeEditTextDialog() {

		BaseCode.LogMsg("=====closeEditTextDialog=======");
		Message msg = new Message();
		msg.what = 26;
		mHandler.sendMessage(msg);

	}

	@Override
	public void runOnGLThread(final Runnable r) {
		// With no GL view yet the runnable is dropped without running.
		if (mGLView != null ) {
			mGLView.queueEvent(r);
		}
	}

	public void sendMessage(int messageID) {
		sendMessage(messageID, null);
	}

	public void sendMessage(int messageID, Object obj) {
		Message msg = new Message();
		msg.what = messageID;
		// A null obj leaves the Message field at its default.
		if (null != obj)
			msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	public void postMessage(Runnable r) {
		mHandler.post(r);
	}

	public int getVersionCode() {
		PackageInfo packInfo = getPackInfo();
		int VersionCode = 1;
		if (packInfo != null) {
			VersionCode = packInfo.versionCode;
		} else {
			VersionCode = 1;
		}
		// An offset is added to the package version, e.g. versionCode 12 gives 7012, and a failed
		// lookup gives 7001.
		VersionCode += 7000;
		return VersionCode;
	}

	public String getVersionName() {
		PackageInfo packInfo = getPackInfo();
		if (packInfo != null) {
			return packInfo.versionName;
		}
		// "0" is returned only when the package info lookup failed.
		return "0";
	}

	public String getChannelString() {
		String channel = "";
		try {
			// Reads the "game_channel" meta-data entry; a NameNotFoundException is printed and
			// leaves the empty string.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("game_channel");
			BaseCode.LogMsg("getChannel: " + channel);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	public boolean isTqnd() {
		// Each check queries the package manager again; the comparison ignores case, so "TQND"
		// also matches.
		return getChannelString().equalsIgnoreCase("tqnd");
	}

	public boolean isArabic() {
		return getChannelString().equalsIgnoreCase("arabic");
	}

	public boolean isSpanish() {
		return getChannelString().equalsIgnoreCase("spanish");
	}
}
