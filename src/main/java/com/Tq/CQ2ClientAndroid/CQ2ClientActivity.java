/*
 * Boots the game client and hosts the helper methods on the activity. onCreate shows a logo, stops
 * with a dialog if there is no network, and initializes ChannelAdapter and UnionGameSDK. It then
 * compares the unpacked resources in mStrResAbsolutePath with the APK version. If they are missing
 * or older, a HandlerThread wipes and recopies them and reports message 3 on success or 4 on
 * failure. If they are current, InitRender runs at once: it loads the native libraries, passes
 * resource paths to native code, and builds the GL surface and the web view. Lifecycle callbacks
 * only reach the channel and SDK once mGLView exists, and mInstance gives static access to the
 * latest activity.
 */
package com.Tq.CQ2ClientAndroid;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.Tq.C3Engine.C3Activity;
import com.Tq.C3Engine.Cocos2dxHelper;
import com.Tq.C3Engine.RelayNative;
import com.Tq.C3Engine.SoHelper;
import com.c3.browser.C3JniWebView;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class CQ2ClientActivity extends C3Activity  {

	public static final int ON_HINT_EXIT       = 1;
	public static final int ON_HINT_NOT_NETWORK = 2;
	public static final int ON_HINT_SIGN_FAIL = 5;

	public static final int REQUEST_CODE_WEBVIEW = 10086;
	public static final int REQUEST_SHARE_CODE = 1024;

	private boolean mLoadJNILib = false;
	private HandlerThread mSDKSetupThread = null;//启动线程，不阻塞UI线程
	private PlayAssetDelivery playAssetDelivery = new PlayAssetDelivery();//谷歌Aab分包
	private C3JniWebView mC3WebView = null;

	/**
	 * Set in onCreate before doInit. The resource-copy thread passes it as the Context to
	 * AssetHelper.copyAssetFiles, so it must be assigned before that thread starts.
	 */
	private static CQ2ClientActivity mInstance = null;

	public static CQ2ClientActivity Instance() {
		return mInstance;
	}

	/**
	 * Opens whatever URL AshveilPublicLinks.destination returns, not strUrl itself. A chooser is
	 * always shown. If no activity can handle the address, the failure is only reported through
	 * BaseCode.logToHttp and nothing reaches the caller.
	 */
	public void openUrl(String strUrl) {
		final String destination = AshveilPublicLinks.destination(
				strUrl);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(destination);
		intent.setData(uri);

		try {
			startActivity(Intent.createChooser(intent, "Select A Browser"));
		} catch (ActivityNotFoundException e) {
			BaseCode.logToHttp("OpenMyUrl Error!!!");
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK starts a fresh task holding a new instance
	 * of this activity, and exitApp then kills the current process. If anything throws, the stack
	 * trace is printed and the app keeps running.
	 */
	public void restartApp() {
		try {
			Intent intent = new Intent(getApplicationContext(), 
					CQ2ClientActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			exitApp();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The file is looked up inside mStrResAbsolutePath, and the method returns quietly if it is
	 * absent. Once the installer has been started, this process kills itself.
	 */
	public void installApk(String fileName) {

	    String fullPath = mStrResAbsolutePath; //就是你文件的位置
	    File file = new File(fullPath, fileName);
	    if (!file.exists()) {
	        return;
	    }
	    //跳转安装
	    Intent intent = new Intent("android.intent.action.VIEW");
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setAction(Intent.ACTION_VIEW);

	    Uri uri = Uri.fromFile(file);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	        // A file:// address may not leave the app from API 24: the installer reads it through this app's provider.
	        uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    }
	    intent.setDataAndType(uri, "application/vnd.android.package-archive");
	    startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
	}

	/**
	 * finishAffinity closes every activity of this task before the process is killed. If either
	 * step throws, System.exit(0) ends the VM instead.
	 */
	public void exitApp() {
		try {
			finishAffinity();
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			System.exit(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AshveilDirectUpdater.watch(getApplication());

		// Must come before doInit, because the copy thread started by initGameRes reads
		// CQ2ClientActivity.mInstance.
		mInstance  = this;
		doInit();

		// These SDK calls come after doInit, so they still run when doInit returned early because
		// there was no network.
		UnionGameSDK.onAppCreate(getApplication()); // 应用 Application 初始化 onCreate 需要调用
		UnionGameSDK.onCreate(this, savedInstanceState); // Activity 初始化 onCreate 需要调用
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// attachBaseContext runs before onCreate, so the SDK receives the base context before
		// onAppCreate.
		UnionGameSDK.onAppAttachBaseContext(base);  // 应用 Application 初始化 attachBaseContext 需要调用
	}

	// app init
	private void doInit() {
		//display
		mLogoImg = new ImageView(this);
		// The logo covers the frame until doCloseLogoView removes it and recycles its bitmap.
		mLogoImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo));
		mLogoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mFrameLayout.addView(mLogoImg);

		// With no network, a dialog that cannot be dismissed appears and startup stops here. Both
		// of its buttons call exitApp for this hint type.
		boolean bIsNetWorkConnected = BaseCode.isNetworkConnected(this);
		if(!bIsNetWorkConnected) {
			onHintBox(ON_HINT_NOT_NETWORK);
			return;
		}
		// Arabic is checked before Spanish, so a locale that matches both is treated as Arabic.
		// GetChannel uses the same order to return 1, 2 or 0.
		String language = "EN";
		if (isArabic()) {
			language = "AR";
		} else if (isSpanish()) {
			language = "SP";
		}

		ChannelAdapter.init(this, language);
		SendOperatorEvent("Loading_ActiveDevice000000");
		initGameRes();
	}

	//初始化资源
	private void initGameRes() {
		// Without a resource path nothing is copied, and InitRender is not reached from here.
		if (mStrResAbsolutePath == null) {
			return;
		}
		final String strPath = mStrResAbsolutePath;
		final String strPackPath = getPackageResourcePath();
		final String strApkVersion = C3LocationUtils.GetApkVersion();
		final String strDstVersion = C3LocationUtils.GetDstVersion(strPath);

		// Dot-separated parts are compared as numbers, so "1.10" sorts after "1.9". Versions with
		// non-numeric parts fall back to a case-insensitive string comparison.
		if (null == strDstVersion || (null != strDstVersion && compareVersion(strDstVersion, strApkVersion) < 0)) {

			// The branch is taken when no version is recorded or the recorded one is older. For
			// example, destination "1.9" against APK "1.10" gives -1, so the resources are
			// recopied. "1.2" against "1.2.0" gives 0, because missing parts count as 0, so they
			// are not. The second HandlerThread argument is the thread priority; 10 equals
			// Process.THREAD_PRIORITY_BACKGROUND.
			mSDKSetupThread = new HandlerThread("resCopy", 10);
			mSDKSetupThread.start();

			// Only a first install, with no recorded version, reports Loading_InitResources.
			// Upgrades skip it.
			if (strDstVersion == null) {
				SendOperatorEvent("Loading_InitResources");
			}
			// The steps run in a fixed order on the copy thread: delete the old native library,
			// empty the whole resource directory, copy, then record the library version code. The
			// copy therefore starts from an empty directory, and files the new assets lack do not
			// survive.
			new Handler(mSDKSetupThread.getLooper()).post(new Runnable() {
				@Override
				public void run() {
					SendOperatorEvent("Loading_FirstCopyStart");
					boolean bSuccess = true;
					try {
						C3LocationUtils.deleteOldSO(); // 删除已经存在的旧so

						AssetHelper.deleteFileOrDir(new File(mStrResAbsolutePath));//开始复制删除旧文件
						// Below API 24, CheckVersion extracts from the APK at strPackPath. From
						// API 24 on, AssetHelper copies the ConquerRes asset folder, and only that
						// branch reports the aab success or failure event.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							bSuccess = C3LocationUtils.CheckVersion(strPackPath, strPath, strApkVersion);
						} else {
							bSuccess = AssetHelper.copyAssetFiles(CQ2ClientActivity.mInstance, CQ2ClientActivity.mAssetRealPath, mStrResAbsolutePath, true);
							SendOperatorEvent(bSuccess ? "Loading_aab_Success" : "Loading_aab_Failed");//aab分包 导出成功失败记录
						}
						C3LocationUtils.writeSOVersionCode(mStrResAbsolutePath); // after the emptying above, so it is kept
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					if (bSuccess) {
						SendOperatorEvent("Loading_FirstCopySuccess");
						// The outcome leaves this thread only as message 3 or 4; no view or
						// rendering call is made from it.
						sendMessage(3);
					} else {
						sendMessage(4);
					}
				}
			});
		} else {

			//检测文件是否和SO一样 一样就忽略   不一样就替换   防止客户端意外删除导致文件误删
			if(C3LocationUtils.IsSOVersionCodeNeedUpdate(strPath)) {
				try {
					C3LocationUtils.CopySOFromApkToDst(strPackPath, strPath);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			// On this path resources are current, and InitRender runs synchronously on the thread
			// that called initGameRes, here from onCreate.
			InitRender();
		}
	}

	/**
	 * Parts are compared left to right, and the first unequal pair decides the result. For
	 * example, "2.0.1" against "2.0" reaches i=2 with 1 against 0 and returns 1. A single
	 * unparsable part anywhere, such as the empty part in "1..2" or "1.0b", switches the whole
	 * comparison to the string fallback. Spaces around a part are trimmed before parsing.
	 */
	static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		try {
			for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
				long na = i < pa.length ? Long.parseLong(pa[i].trim()) : 0;
				long nb = i < pb.length ? Long.parseLong(pb[i].trim()) : 0;
				if (na != nb) {
					return na < nb ? -1 : 1;
				}
			}
			return 0;
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}

	//是否ND内嵌壳
	public boolean IsBaseApk()
	{
		String strFileName = getPackageName();
		
		// Only this exact package name counts; any other package, including one with the same
		// prefix, returns false.
		if("nd_game.package_nd".equals(strFileName)){
			
			return  true;
		}
		return false;
	}

	/**
	 * The order of steps matters. The copy thread is stopped first. If any native library fails to
	 * load, the method logs and returns, so there is no surface or web view. The resource paths go
	 * to native code before any other native call. The client version query is skipped for the
	 * embedded package. initC3SurfaceView must run before the web view is built, because the web
	 * view uses mGLView's browser queue.
	 */
	public void InitRender() {
		if(mSDKSetupThread!=null)
		{
			mSDKSetupThread.quit();
		}
		 loadJNILib();
		if(!mLoadJNILib)
		{
			BaseCode.LogMsg("LoadJNILib Fail!!!");
			return;
		}
		loadJNILibFinish();
		
		if(!IsBaseApk())
			RelayNative.nativeGetClientVersion();

		RelayNative.nativeChannelCommonSdkOnInit(ChannelAdapter.GetInitResult());
		initC3SurfaceView();
		if(null != mLogoImg) {
			// The surface is added after the logo, so the logo is raised again to stay visible
			// until doCloseLogoView.
			mLogoImg.bringToFront();
		}
		mC3WebView = new C3JniWebView();
		mC3WebView.WebViewInit(this, mFrameLayout, mGLView.mBrowserThreadQueue, REQUEST_CODE_WEBVIEW, false);

		playAssetDelivery.initAssetPackManager();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// mGLView stays null until InitRender creates the surface, so channel and SDK lifecycle
		// callbacks are skipped until then. The same check guards onRestart, onStop, onResume and
		// onPause.
		if(mGLView!=null) {
			ChannelAdapter.ChannelonStart();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();

		if(mGLView!=null) {
			ChannelAdapter.ChannelonRestart();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();

		if(mGLView!=null) {
			ChannelAdapter.ChannelonStop();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();

		if (mGLView != null) {
			ChannelAdapter.ChannelonResume();
			UnionGameSDK.onResume(this); // 游戏回到前台时调用
		}
	}
	@Override
	protected void onPause() {
		super.onPause();

		if(mGLView!=null) {
			ChannelAdapter.ChannelonPause();
			UnionGameSDK.onPause(this); // 游戏进入后台时调用
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All teardown steps share one try block. An exception in any step skips the steps after
		// it and is swallowed.
		try {
			if(mSDKSetupThread != null) {
				mSDKSetupThread.quit();
			}
		
			ChannelAdapter.ChannelonDestroy();
			UnionGameSDK.onDestroy(this); // 游戏退出前调用

			mC3WebView.WebViewDestroy();

		} catch(Exception e) {
			
		}

	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ChannelAdapter.ChannelonNewIntent(intent);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		if (requestCode == REQUEST_SHARE_CODE) {
			// The current permission state is read again instead of grantResults. The image path
			// comes from strSharePath, which ShareImage stored before asking.
			int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
			PackageManager pm = this.getPackageManager();
			if (result == PackageManager.PERMISSION_GRANTED) {
				ShareImgToLocal(strSharePath);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Web view results are handed over and returned, so they never reach ChannelAdapter.
		// Results for the share request on API 30 and above retry the save first and then still go
		// to ChannelAdapter.
		if (REQUEST_CODE_WEBVIEW == requestCode) {
			if(null != mC3WebView) {
				mC3WebView.onActivityResult(requestCode, resultCode, data);
			}
			return;
		}
		else if(REQUEST_SHARE_CODE == requestCode)
		{
			if(android.os.Build.VERSION.SDK_INT >= 30) {
				ShareImgToLocal(strSharePath);
			}
		}
		ChannelAdapter.ChannelonActivityResult(requestCode, resultCode, data);
	}

	private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
		if (REQUEST_CODE_WEBVIEW == requestCode) {
			if(null != mC3WebView) {
				mC3WebView.onActivityResultAboveL(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. ChannelAdapter.ChannelExit decides what happens, and
		// the default back behaviour never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ChannelAdapter.ChannelExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	// popup hint
	public void onHintBox(final int nType) {
		// The dialog cannot be cancelled. OK exits for all three known hint types. Cancel exits
		// for the network and signature hints but only dismisses the exit hint. An unknown type
		// shows an empty message with buttons that do nothing but close it.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dlg_exit_title));
		builder.setCancelable(false);

		String strMsg = "";
		switch (nType) {
			case ON_HINT_EXIT:
				builder.setMessage(getString(R.string.dlg_exit_message));
				break;
			case ON_HINT_NOT_NETWORK:
				builder.setMessage(getString(R.string.dlg_not_network));
				break;
			case ON_HINT_SIGN_FAIL:
				builder.setMessage(getString(R.string.sign_fail));
				break;
			default:
				builder.setMessage(strMsg);
				break;
		}
		builder.setPositiveButton(getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (ON_HINT_EXIT == nType || ON_HINT_NOT_NETWORK == nType || ON_HINT_SIGN_FAIL == nType) {
							exitApp();
						}
					}
				});
		builder.setNegativeButton(getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (ON_HINT_NOT_NETWORK == nType || ON_HINT_SIGN_FAIL == nType) {
							exitApp();
						}
						dialog.cancel();
					}
				});
		AlertDialog dlg = builder.create();
		// Showing a dialog while the activity is finishing would fail, so it is skipped in that
		// case.
		if (!isFinishing()) {
			dlg.show();
		}
	}
	/**
	 * Name of the asset folder that AssetHelper copies from on API 24 and above.
	 */
	public static final String mAssetRealPath = "ConquerRes";
	private RelativeLayout mViewLayout = null;
	private ImageView mLogoImg = null;
	private ImageView mBgImg = null;
	private Timer mTimer = null;
	private ProgressBar mLoadBar = null;
	private TextView mTipsText = null, mPerText = null;
	/**
	 * Holds the image path while a storage permission request is pending. It is read back when the
	 * result arrives.
	 */
	private String strSharePath = "";
	private int[] mAryTips = {R.string.resouce_extract0, R.string.resouce_extract1, R.string.resouce_extract2, R.string.resouce_extract3};
	/**
	 * mProgressVal is a percentage from 0 to 100. mLastChange is the last multiple of 20 at which
	 * the tip text was changed.
	 */
	private int mProgressVal = 0, mLastChange = 0;
	/**
	 * The overlay is sized from the display. The dark band is one sixth of the height, and the bar
	 * is three quarters of the width and 13 px tall. On a 2400x1080 display the band is 180 px,
	 * the bar is 1800 px wide, and the bar sits 45 px above the bottom, with the tip at 90 px and
	 * the percent at about 38 px.
	 */
	private void initLoadView() {
		Display display = getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		RelativeLayout.LayoutParams pamas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mViewLayout = new RelativeLayout(this);
		mViewLayout.setLayoutParams(pamas);
		mFrameLayout.addView(mViewLayout);

		mBgImg = new ImageView(this);
		mBgImg.setBackgroundColor(Color.argb(128, 0, 0, 0));
		pamas = new RelativeLayout.LayoutParams(outSize.x, outSize.y / 6);
		pamas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pamas.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mViewLayout.addView(mBgImg, pamas);

		mLoadBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		mLoadBar.setIndeterminate(false);
		mLoadBar.setProgressDrawable(getResources().getDrawable(R.drawable.loadbar_style));
		pamas = new RelativeLayout.LayoutParams(outSize.x * 3 / 4, 13);
		pamas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pamas.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		pamas.bottomMargin = outSize.y / 24;
		mViewLayout.addView(mLoadBar, pamas);

		mTipsText = new TextView(this);
		mTipsText.setGravity(Gravity.BOTTOM);
		mTipsText.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		mTipsText.setText(getString(R.string.resouce_extract));
		mTipsText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		pamas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pamas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pamas.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		pamas.bottomMargin = outSize.y / 12;
		mViewLayout.addView(mTipsText, pamas);

		mPerText = new TextView(this);
		mPerText.setGravity(Gravity.BOTTOM);
		mPerText.setTextSize(12.f);
		mPerText.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		pamas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pamas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pamas.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		pamas.bottomMargin = outSize.y / 28;
		mViewLayout.addView(mPerText, pamas);

		mProgressVal = 0;

		// 定时刷新加载进度
		mTimer = new Timer();
		// The timer runs on its own thread from time 0, every 100 ms, and only posts message 23.
		// hideLoadView cancels it.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendMessage(23);
			}
		}, 0, 100);
	}
	public  void showLoadView() {
		// Building the overlay is deferred through postMessage instead of running in the caller's
		// context.
		postMessage(new Runnable() {
			@Override
			public void run() {
				initLoadView();
			}
		});
	}
	/**
	 * Sizes come from the same copier that initGameRes picks for the API level. Progress is
	 * rounded up: 1 of 300 bytes gives 1%, and 150 of 300 gives 50%. Clamping keeps it at or below
	 * 100. While the total is 0, the bar keeps its previous value. At 20, 40, 60, 80 and 100 a
	 * random one of the four tips is shown. At 0% no tip is picked, because mLastChange also
	 * starts at 0.
	 */
	public void updateLoadView() {
		long nTotal = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			nTotal = C3LocationUtils.GetMaxCopySize();
		} else {
			nTotal = AssetHelper.GetMaxCopySize();
		}
		if (nTotal != 0) {
			long nCurrent = 0;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				nCurrent = C3LocationUtils.GetCurCopySize();
			} else {
				nCurrent = AssetHelper.GetCurCopySize();
			}
			if (nCurrent > nTotal) {
				nCurrent = nTotal;
			}
			mProgressVal = (int)Math.ceil((float)nCurrent * 100.f / nTotal);
			if (mProgressVal % 20 == 0 && mLastChange != mProgressVal) {
				mLastChange = mProgressVal;
				int nlen = mAryTips.length;
				if (nlen > 0) {
					int nSub = (int)(Math.random() * 100);
					if (mTipsText != null) {
						mTipsText.setText(mAryTips[nSub % nlen]);
					}
				}
			}
		}
		if (mLoadBar != null) {
			mLoadBar.setProgress(mProgressVal);
		}
		if (mPerText != null) {
			mPerText.setText(mProgressVal + "%");
		}

	}
	public  void hideLoadView() {
		// The timer is cancelled so no more progress messages are posted. The overlay is only
		// hidden and stays in the layout.
		postMessage(new Runnable() {
			@Override
			public void run() {
				if (mTimer != null) {
					mTimer.cancel();
				}
				if (mViewLayout != null) {
					mViewLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	public String getMyJNILibsPath() {
		// getDir creates this private directory if it does not exist yet.
		return getDir("myJNILibs", Context.MODE_PRIVATE).getAbsolutePath();
	}

	/**
	 * TqGpt loads first. The game library then comes from the first source available: a fresh copy
	 * from the resource directory for the current ABI, moved into the private directory; an
	 * earlier copy already there; or the packaged CQ2ClientEn. Tq loads last. mLoadJNILib becomes
	 * true only if every load succeeds. Throwable is caught, so UnsatisfiedLinkError also ends
	 * here.
	 */
	public void loadJNILib()
	{
		mLoadJNILib = false;
		
		try {
			String strSoResrouceName = "CQ2ClientEn";

			System.loadLibrary("TqGpt");

			String jniLibDir = getSoName();
			File copyFileAbi = null;
			if(isARMv8aSupported()) {
				copyFileAbi = new File(mStrResAbsolutePath + File.separator + "lib/arm64-v8a" + File.separator + jniLibDir);
			} else {
				copyFileAbi = new File(mStrResAbsolutePath + File.separator + "lib/armeabi-v7a" + File.separator + jniLibDir);
			}
			File targetFile = new File(getMyJNILibsPath() + File.separator + jniLibDir);
			//so拷贝，不使用findlibrary加载，直接用路径load so
			boolean bsoIsExisted = false;
			if (copyFileAbi.exists() && (bsoIsExisted = C3LocationUtils.copyFile(copyFileAbi.getAbsolutePath(), targetFile.getAbsolutePath()))) {
				System.load(targetFile.getAbsolutePath());
				// After a successful copy and load the source is deleted, so later starts take the
				// targetFile branch.
				copyFileAbi.delete(); //删除拷贝出来的文件，保证不占用资源
			} else if(targetFile.exists()) {
				System.load(targetFile.getAbsolutePath());
			} else {
				System.loadLibrary(strSoResrouceName);
			}
			
			//引擎部分
			System.loadLibrary("Tq");
			
			mLoadJNILib = true;
        } catch (Throwable e) {

			BaseCode.LogMsg("++++load Exception+++");

			e.printStackTrace();
        }
        BaseCode.LogMsg("===loadJNILib suc===");
	}
	
	public boolean isLoadJNILib(){
		return  mLoadJNILib;
	}

	public void loadJNILibFinish() {
		// Both arguments receive the same resource path. This must follow a successful loadJNILib
		// because it is a native call.
		RelayNative.InitResPath(getResPath(), getResPath());
	}
	private long GetInstallSoSize() {
		
		String sSourceDir = this.getApplicationInfo().nativeLibraryDir;
		String sSoPath = sSourceDir + File.separator + getSoName();
		
		File file = new File(sSoPath);

		if (!file.exists() || !file.isFile()) {
			return 0;
		}

		return file.length();
	}

	public boolean isARMv8aSupported() {
		int abi = SoHelper.GetCurrentABI();
		BaseCode.LogMsg("GetCurrentABI:" + Integer.toString(abi));
		// Only an exact 64 counts as 64-bit; any other value selects the armeabi-v7a folder in
		// loadJNILib.
		return abi == 64;
	}
	/**
	 * The parameter is a small JSON string with NetMode "10" on Wi-Fi and "other" otherwise.
	 * Loading_ActiveDevice000000 also adds AppVer and SysBit, for example
	 * {"NetMode":"10","AppVer":"...","SysBit":"64"}. A key not listed below gets an empty event
	 * name.
	 */
	public void SendOperatorEvent(String stEventKey) {
		String netMode;
		String parameter = "";
		if (Cocos2dxHelper.isWifiNetwork()) {
			netMode = "10";
			parameter = String.format("{\"NetMode\":\"%s\"}", netMode);
		} else {
			netMode = "other";
			parameter =String.format("{\"NetMode\":\"%s\"}", netMode);
		}
		String stEventName = "";
		if(stEventKey.equals("Loading_ActiveDevice000000")) {
			int nQbit = isARMv8aSupported() ? 64 : 32;
			parameter = String.format("{\"NetMode\":\"%s\",\"AppVer\":\"%s\",\"SysBit\":\"%d\"}", netMode, C3LocationUtils.GetApkVersion(), nQbit);
			stEventName = "启动游戏事件";
		} else if(stEventKey.equals("Loading_InitResources")) {
			stEventName = "首次安装初始化资源";
		} else if(stEventKey.equals("Loading_FirstCopyStart")) {
			stEventName = "开始复制资源";
		} else if(stEventKey.equals("Loading_FirstCopySuccess")) {
			stEventName = "复制资源成功";
		} else if(stEventKey.equals("Loading_FirstExtractBegin")) {
			stEventName = "首次解压";
		} else if(stEventKey.equals("Loading_FirstExtractSuccess")) {
			stEventName = "首包解压成功";
		} else if(stEventKey.equals("Loading_so_000010")) {
			stEventName = "开始SO加载";
		} else if(stEventKey.equals("Loading_soSuccess_000011")) {
			stEventName = "so加载完成";
		} else if(stEventKey.equals("Loading_aab_Success")) {
			stEventName = "aab分包成功";
		} else if(stEventKey.equals("Loading_aab_Failed")) {
			stEventName = "aab分包失败";
		}
		Analytics_customizeEvent("Loading", stEventKey, stEventName, parameter);
	}
	public void doCloseLogoView() {
		// The bitmap is recycled before the view is removed. The field is then set to null, so a
		// second call does nothing and the null check in InitRender skips bringToFront.
		if (mLogoImg != null) {
			Drawable og = mLogoImg.getDrawable();
			if (og != null && og instanceof BitmapDrawable) {
				Bitmap tmp = ((BitmapDrawable)og).getBitmap();
				if (tmp != null && !tmp.isRecycled()) {
					tmp.recycle();
				}
			}
			mFrameLayout.removeView(mLogoImg);
			mLogoImg = null;
		}
	}

	public void setDeviceResolution(int width, int height) {
		// Ignored until InitRender has created the web view.
		if(mC3WebView != null) {
			mC3WebView.setDeviceResolution(width, height, true);
		}
	}

	public float GetCurrentDeviceRAM()
	{
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    am.getMemoryInfo(mi);
	    // Total device memory in GiB, not free memory: 4294967296 bytes gives 4.0.
	    return mi.totalMem / 1024.0f / 1024.0f / 1024.0f;
	}

	public int GetCurrentBattery()
	{
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver for this sticky broadcast returns the last battery Intent
		// without subscribing to updates.
		Intent intent = getApplication().registerReceiver(null, filter);
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		// Converts to a percentage: level 150 with scale 200 gives 75. When the scale is 0, the
		// raw level is returned.
		if(scale != 0){
			return level*100/scale;
		}
		return level;
	}

	//应该是获取“截屏保存文件夹”路径
	private static String GetDCIM()
	{
		// Returns "" when external storage is not mounted. Otherwise it returns /DCIM/ if that
		// exists, then an existing or newly created /DCIM/.thumbnails/, and "" if creating it
		// fails.
		String sd = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sd)) {
			BaseCode.LogMsg("GetDCIM equals");
			return "";
		}


		String folder = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
		File file = new File(folder);
		if(file.exists())
		{
			return folder;
		}

		folder = Environment.getExternalStorageDirectory().getPath() + "/DCIM/.thumbnails/";
		file = new File(folder);
		if(!file.exists()) {
			if (file.mkdirs())
			{
				return folder;
			} else {
				folder = "";
			}
		}

		return folder;
	}

	/**
	 * The image is decoded and re-encoded as a JPEG at quality 80, named CQ-<current millis>.jpg,
	 * so each call writes a new file. Any file or IO error returns false before the media scan
	 * broadcast.
	 */
	public boolean ShareImgToLocal(String imgPath) {
		String subFoder = GetDCIM();
		BaseCode.LogMsg("ShareImgToLocal subFoder = "+subFoder);

		if (subFoder == "") {
			return false;
		}
		File file = new File(subFoder);
		if (!file.exists())
			file.mkdirs();
		long iCurTime = System.currentTimeMillis();

		String fileName = "CQ-" + iCurTime + ".jpg";// 以系统时间为名
		InputStream in = null;
		BufferedOutputStream bos = null;
		try {
			in = new FileInputStream(imgPath);

			Bitmap tmpBmp = BitmapFactory.decodeStream(in);
			File saveFile = new File(subFoder, fileName);
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}
			bos = new BufferedOutputStream(new FileOutputStream(saveFile));
			tmpBmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			
			bos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (bos != null) {
				try { bos.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			if (in != null) {
				try { in.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		
		//发送广播更新媒体库,生成缩略图,否则无法显示  
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);   
        Uri uri = Uri.fromFile(new File(subFoder, fileName));
        intent.setData(uri);  
        sendBroadcast(intent);  

		return true;
	}

	public boolean ShareImage(String strLocalImage, String strLinkURL, String strTitle, String strDes, int nChannelID, int nShareType )
	{
		// Only share type 1 on channel 3 saves the image locally. On API 30 and above the save
		// needs all-files access, and the result arrives in onActivityResult. On API 23 to 29 it
		// needs WRITE_EXTERNAL_STORAGE, and the result arrives in onRequestPermissionsResult.
		// Older versions save at once. The method returns true before any deferred save has
		// happened.
		if(nShareType == 1 && nChannelID == 3)
		{
			BaseCode.LogMsg("==ShareImage="+ strLocalImage);

			if(android.os.Build.VERSION.SDK_INT >= 30) {
				if (Environment.isExternalStorageManager()) {
					ShareImgToLocal(strLocalImage);
				} else {
					strSharePath = strLocalImage;
					Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
					intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
					startActivityForResult(intent, REQUEST_SHARE_CODE);
				}
			}else if (android.os.Build.VERSION.SDK_INT >= 23) {
				int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
				PackageManager pm = this.getPackageManager();
				if (result == PackageManager.PERMISSION_GRANTED) {
					ShareImgToLocal(strLocalImage);
				} else {
					strSharePath = strLocalImage;
					ActivityCompat.requestPermissions(CQ2ClientActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SHARE_CODE);
				}
			} else {
				ShareImgToLocal(strLocalImage);
			}

			return true;
		}

		runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
			}
		});
		
		return true;
	}

	public void SetUnLimitFPS(boolean bUnlimited)
	{
		// Ignored until the surface exists.
		if(mGLView != null) {
			mGLView.SetUnLimitFPS(bUnlimited);
		}
	}

	public int GetChannel() {
		if (isArabic()) {
			return 1;
		}
		else if (isSpanish()) {
			return 2;
		}
		return 0;
	}
	/**
	 * The orientation is only requested when it differs from the current request. Landscape uses
	 * the sensor variant, so either landscape direction is allowed.
	 */
	public void ChangeScreenMode(boolean is_portrait)
	{
		int nOrientation = getRequestedOrientation();

		if (is_portrait)
		{
			if (nOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			if (nOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	/**
	 * Despite the name, this only vibrates for ms milliseconds through the single-argument call;
	 * it plays no sound.
	 */
	public void PlaySystemSound(long ms)
	{
		BaseCode.LogMsg("===================PlaySystemSound==========");
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		if(vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(ms);
		}
	}

	// param param : .PlaySystemVibrate(100, 100);	// 系统震动指定时长，震动的动力
	public void PlaySystemVibrate(long milliseconds, int amplitude)
	{
		// On API 26 and above the amplitude is clamped into 1..255, so 0 becomes 1 and 300 becomes
		// 255. Below API 26 the amplitude is ignored.
		Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		if(vib != null && vib.hasVibrator()) {
			if (android.os.Build.VERSION.SDK_INT >= 26) {
				vib.vibrate(VibrationEffect.createOneShot(milliseconds,
						Math.max(1, Math.min(255, amplitude))));
			} else {
				vib.vibrate(milliseconds);
			}
		}

	}

	/**
	 * Three PlayAssetDelivery paths follow. The public pack methods at the end fall back to them
	 * when AshveilOnDemandAssets does not support the pack.
	 */
	private void ashveilOriginalStartOnDemandPack(String packName)
	{
		playAssetDelivery.initOnDemand(packName);
	}

	private boolean ashveilOriginalIsHadAssetsPack(String assetsName)
	{
		return playAssetDelivery.isHadAssetsPack(assetsName);
	}

	private void ashveilOriginalRestartOnDemandPack(String assetsName)
	{
		playAssetDelivery.restartDownloadDemand(assetsName);
	}

	public void CopyText(final String text) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has a null label and replaces whatever is on the clipboard.
		ClipData clipData = ClipData.newPlainText(null, text);
		clipboard.setPrimaryClip(clipData);
	}

	public void SetNdSdkLang(String lang)
	{
		BaseCode.LogMsg("SetNdSdkLang:" + lang);

		// Sends a SET_LANGUAGE action with isRemember set to true. Status 0 is logged as success,
		// and any other status is logged with its message.
		Intent extraIntent = new Intent("SET_LANGUAGE");
		extraIntent.putExtra("lan", lang);
		extraIntent.putExtra("isRemember", true);
		UnionGameSDK.extraAction(this, extraIntent,
				new UnionCallback<String>() {
					@Override
					public void callback(int statusCode, String message) {
						if (statusCode == 0) {
							BaseCode.LogMsg("SetNdSdkLang Succ");
						} else {
							BaseCode.LogMsg(String.format("SetNdSdkLang Error:%d Message:%s", statusCode, message == null ? "null" : message));
						}
					}
				}
		);
	}

	public void Analytics_customizeEvent(String stEventCategory, String stEventName, String stEventDesc, String stEventParam)
	{
		// Only stEventName is forwarded, to AccountLoginRetry.onEvent.
		AccountLoginRetry.onEvent(this, stEventName);

	}

	public void RestartOnDemandPack(String assetsName) {
		// AshveilOnDemandAssets is tried first. Only when it reports that it did not handle the
		// pack does the PlayAssetDelivery path run.
		if (AshveilOnDemandAssets.restartIfSupported(this, assetsName)) {
			return;
		}
		ashveilOriginalRestartOnDemandPack(assetsName);
	}

	public void StartOnDemandPack(String assetsName) {
		if (AshveilOnDemandAssets.startIfSupported(this, assetsName)) {
			return;
		}
		ashveilOriginalStartOnDemandPack(assetsName);
	}

	public boolean isHadAssetsPack(String assetsName) {
		// Whether the pack is supported decides which source is asked. A supported pack is never
		// checked against PlayAssetDelivery.
		if (AshveilOnDemandAssets.isSupported(assetsName)) {
			return AshveilOnDemandAssets.isInstalled(this, assetsName);
		}
		return ashveilOriginalIsHadAssetsPack(assetsName);
	}

}
