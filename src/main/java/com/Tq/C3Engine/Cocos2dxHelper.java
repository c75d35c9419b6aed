/*
 * Gathers static entry points that pass engine requests to the host activity, ChannelAdapter,
 * MyAppsFlyer, BaseCode, UnionGameSDK and a SharedPreferences store, and carries native edit-text
 * and demand-pack results back. init must run first, because nearly every method reads the
 * activity, listener or device info it stores in static fields. Calls that touch SDK or UI state
 * are mostly posted to the Android UI thread through runOnUi. Values headed into native code are
 * posted to the GL thread instead. The CCUserDefault-style getters and setters all share one
 * private preferences file named by PREFS_NAME.
 */
package com.Tq.C3Engine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.Tq.CQ2ClientAndroid.BaseCode;
import com.Tq.CQ2ClientAndroid.C3LocationUtils;
import com.Tq.CQ2ClientAndroid.CQ2ClientActivity;
import com.Tq.CQ2ClientAndroid.ChannelAdapter;
import com.Tq.CQ2ClientAndroid.DeviceInfo;
import com.Tq.CQ2ClientAndroid.MyAppsFlyer;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class Cocos2dxHelper {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String PREFS_NAME = "Cocos2dxPrefsFile";

	// ===========================================================
	// Fields
	// ===========================================================

	private static String sPackageName;
	/**
	 * Absolute path of the app-private files directory, handed out by getCocos2dxWritablePath;
	 * null until init.
	 */
	private static String sFileDirectory;
	/**
	 * APK source path plus "/assets", for example "/data/app/pkg/base.apk/assets", a path that
	 * points inside the APK file rather than at a plain directory.
	 */
	private static String sResPath;
	/**
	 * Host activity stored by init; the casts below assume it is also a C3Activity or
	 * CQ2ClientActivity, and calls made before init fail on null.
	 */
	private static Activity sContext = null;
	private static Cocos2dxHelperListener sCocos2dxHelperListener;
	/**
	 * Stays null before init, which is why the device-info getters below check it and fall back to
	 * "" or do nothing.
	 */
	private static DeviceInfo sDeviceInfo;

	private static android.content.res.AssetManager sAssetManager;

	// ===========================================================
	// Methods
	// ===========================================================

	public static void init(final Activity C3Activity) {
		// The cast on the next line throws ClassCastException if the activity does not implement
		// Cocos2dxHelperListener, so only such an activity may be passed here.
		sContext = C3Activity;
		sCocos2dxHelperListener = (Cocos2dxHelperListener) C3Activity;

		Cocos2dxHelper.sFileDirectory = C3Activity.getFilesDir().getAbsolutePath();

		final ApplicationInfo applicationInfo = C3Activity.getApplicationInfo();
		Cocos2dxHelper.sPackageName = applicationInfo.packageName;
		Cocos2dxHelper.sResPath = applicationInfo.sourceDir + "/assets";

		Cocos2dxHelper.sAssetManager = C3Activity.getAssets();

		Cocos2dxHelper.sDeviceInfo = new DeviceInfo(C3Activity);
	}

	/**
	 * Hands the runnable to the host activity's GL thread; unlike runOnUi, this is the path for
	 * work that must reach native code.
	 */
	public static void runOnGl(Runnable runnable){
		((C3Activity)sContext).runOnGLThread(runnable);
	}

	/**
	 * Posts to the Android UI thread, so every method built on it returns before its work has run.
	 */
	public static void runOnUi(Runnable runnable){
		((C3Activity)sContext).runOnUiThread(runnable);
	}

	/**
	 * Each doAFEvent method forwards straight to the matching MyAppsFlyer call on the caller's
	 * thread, with no thread hop.
	 */
	public static void doAFEventCompleteRegistration() {
		MyAppsFlyer.MyAFEventCompleteRegistration();
	}

	public static void doAFEventCreateRole() {
		MyAppsFlyer.MyAFEventCreateRole();
	}

	public static void doAFEventLogin() {
		MyAppsFlyer.MyAFEventLogin();
	}

	public static void doAFEventSmallTest() {
		MyAppsFlyer.MyAFEventSmallTest();
	}

	public static void doAFEventLevelAchieved50() {
		MyAppsFlyer.MyAFEventLevelAchieved50();
	}

	public static void doAFEventLevelAchieved80() {
		MyAppsFlyer.MyAFEventLevelAchieved80();
	}

	public static void doAFEventLevelAchieved100() {
		MyAppsFlyer.MyAFEventLevelAchieved100();
	}

	public static void doAFEventAppend() { MyAppsFlyer.MyAFEventAppend(); }

	public static void doAFEventFirstReincarnation() {
		MyAppsFlyer.MyAFEventFirstReincarnation();
	}

	public static void doAFEventReincarnationLevel() {
		MyAppsFlyer.MyAFEventReincarnationLevel();
	}

	public static void doAFEventAddFriend() {
		MyAppsFlyer.MyAFEventAddFriend();
	}

	public static void doAFEventAddFaction() {
		MyAppsFlyer.MyAFEventAddFaction();
	}

	public static void doAFEventPurchase(String productId, double price) {
		MyAppsFlyer.MyAFEventPurchase(productId,price);
	}

	public static int getFreeSDCardSize() {
		// Two integer divisions by 1024 then a narrowing cast, so 5,368,709,120 becomes 5120; any
		// remainder below one step of 1,048,576 is dropped.
		return (int) (BaseCode.getSDCardAvailableSize() / 1024 / 1024);
	}

	public static int getAvailMem() {
		// Same scaling as getFreeSDCardSize, applied to the ROM figure from BaseCode.
		return (int) (BaseCode.getRomAvailableSize()/1024/1024);
	}

	public static void deleteSDCardResource()
	{
		// Deletes the directory named by the activity's own getResPath, not the sResPath field of
		// this class.
		C3LocationUtils.deleteDirectory(((C3Activity) sContext).getResPath());
	}

	public static void SetDeviceID(String deviceID){
		// Silently ignored when called before init.
		if(sDeviceInfo!=null){
			sDeviceInfo.SetDeviceID(deviceID);
		}
	}

	public static void startDownloadAPK() {
		// Builds the store details link from the running package name and opens it through
		// OpenUrl, so it too runs on the UI thread.
		String LinkString = "https://play.google.com/store/apps/details?id="+ sContext.getPackageName();
		// 弹出浏览器或者下载市场，请求下载
		OpenUrl(LinkString);
	}

	public static void doLogin() {
		// The login, logout, account switch, payment and message calls all post their
		// ChannelAdapter call to the UI thread and return before it runs.
		runOnUi(new Runnable() {
			@Override
			public void run() {
				ChannelAdapter.ChannelLogin();
			}
		});
	}

	public static void doLoginOther() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				ChannelAdapter.ChannelLoginOther();
			}
		});
	}

	public static void doLogout() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				ChannelAdapter.ChannelLogout();
			}
		});
	}

	public static void doSDKSwitchAccount() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				ChannelAdapter.ChannelSwitchAccount();
			}
		});
	}

	public static void doPayment(final String strProductID,final String strProductName,final String strRoleID,final int nPrice,final int nAmount,final int nGameServerid) {

		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Arguments are final so the runnable can capture them; they reach ChannelPayment
				// unchanged.
				ChannelAdapter.ChannelPayment(strProductID,strProductName,strRoleID,nPrice,nAmount,nGameServerid);
			}
		});
	}

	public static void doSendMessage(final String Count) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				ChannelAdapter.ChannelSendMessage(Count);
			}
		});
	}
	public static void shareRecording(){

	}

	public static void startRecording(){

	}

	public static void stopRecording(){

	}

	public static String GetCurrentDeviceIDFA() {
		if(sDeviceInfo!=null){
			return sDeviceInfo.getDeviceID();
		}else{
			// Empty string before init, so callers must treat "" as no ID.
			return "";
		}
	}

	public static void analyticsCustomizeEvent(String event_category, String event_code, String event_name, String event_extra){
		((CQ2ClientActivity) sContext).Analytics_customizeEvent(event_category, event_code,event_name,event_extra);
	}

	public static String GetCurrentDeviceType() {
		String model = "";
		if(sDeviceInfo!=null){
			model = sDeviceInfo.getOsBuildModel();
		}
		return model;
	}

	public static boolean isWifiNetwork() {
		return BaseCode.isWifiActive(sContext);

	}

	public static void OpenUrl(final String strUrl) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Goes through CQ2ClientActivity.Instance() rather than sContext.
				CQ2ClientActivity.Instance().openUrl(strUrl);
			}
		});
	}

	public static void SendErrorLogToHttp(final String strErrorText) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				BaseCode.logToHttp(strErrorText);
			}
		});
	}

	public static void onNativeCrashed() {
		// The exception is only built and printed to standard error, never thrown, so it leaves a
		// Java stack trace in the log while execution carries on.
		new RuntimeException("crashed here (native trace should follow after the Java trace)")
				.printStackTrace();
	}

	public static void doQueryPrice() {
	}

	public static void doRestoreOrder() {
	}

	public static void doRegisterAccount(String account) {
	}

	public static void getDeviceInfo() {
	}

	public static void restartApplication() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				CQ2ClientActivity.Instance().restartApp();
			}
		});
	}

	public static void doShareImgUrl(String imgUrl, String title, String desc, String path, int scene, int sceneType ){
		// Runs on the caller's thread, with no UI-thread hop.
		CQ2ClientActivity.Instance().ShareImage( imgUrl,  title,  desc,  path,  scene, sceneType);
	}

	public static void doAccountLogOff(String memberid, String gameRole, String serverId, String extend){
		// Runs on the caller's thread, unlike the posted login and payment calls.
		ChannelAdapter.LogOff(memberid,gameRole,serverId,extend);
	}

	private static native void nativeSetApkPath(String apkPath);
	public static void InstallAPK(String strApkFIle){
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// strApkFIle is captured as effectively final by the runnable.
				CQ2ClientActivity.Instance().installApk(strApkFIle);
			}
		});

	}

	public static void openIMEKeyboard(){
		// Both keyboard calls defer to static methods of C3DemoGLSurfaceView.
		C3DemoGLSurfaceView.openIMEKeyboard();
	}

	public static void closeIMEKeyboard(){
		C3DemoGLSurfaceView.closeIMEKeyboard();
	}

	public static String getCocos2dxPackageName() {
		// These three getters return values stored by init and are null before it runs.
		return Cocos2dxHelper.sPackageName;
	}

	public static String getCocos2dxWritablePath() {
		return Cocos2dxHelper.sFileDirectory;
	}

	public static String getResPath() {
		return Cocos2dxHelper.sResPath;
	}

	public static String getCurrentLanguage() {
		// Language code only, with the region dropped: a default locale of en_US yields "en".
		return Locale.getDefault().getLanguage();
	}

	public static String getDeviceModel() {
		String strModel = android.os.Build.MODEL;
		// Logs the model at verbose level before returning it.
		Log.v("ConquerOnline", "-------strModel="+strModel);
		return strModel;
	}

	public static AssetManager getAssetManager() {
		return Cocos2dxHelper.sAssetManager;
	}

	public static void terminateProcess() {
		((CQ2ClientActivity)sContext).exitApp();
	}

	private static void showDialog(final String pTitle, final String pMessage) {
		// Dialog display is delegated to the listener, which is the activity passed to init.
		Cocos2dxHelper.sCocos2dxHelperListener.showDialog(pTitle, pMessage);
	}

	public static void closeKeyboard() {
		Cocos2dxHelper.sCocos2dxHelperListener.closeEditTextDialog();
	}

	private static void showEditTextDialog(final String pTitle, final String pMessage, final int inputMode, final int inputFlag, final int returnType, final int maxLength) {
		Cocos2dxHelper.sCocos2dxHelperListener.showEditTextDialog(pTitle, pMessage, inputMode, inputFlag, returnType, maxLength);
	}

	public static void setEditTextDialogResult(final String pResult, boolean bAfterTextChanged) {
		try {
			// Encoding happens on the calling thread, so the GL-thread runnable only carries the
			// finished byte array.
			final byte[] bytesUTF8 = pResult.getBytes("UTF8");

			Cocos2dxHelper.sCocos2dxHelperListener.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// bAfterTextChanged picks between live text updates and the final dialog
					// result on the native side.
					if(bAfterTextChanged)
						Cocos2dxHelper.nativeChangeEditText(bytesUTF8);
					else
						Cocos2dxHelper.nativeSetEditTextDialogResult(bytesUTF8);
				}
			});
		} catch(UnsupportedEncodingException pException) {
		}
	}

	public static int getDPI()
	{
		if (sContext != null)
		{
			// Returns -1 when there is no context, window manager or display yet.
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = sContext.getWindowManager();

			if (wm != null)
			{
				Display d = wm.getDefaultDisplay();

				if (d != null)
				{
					d.getMetrics(metrics);

					// Density times the 160 dpi baseline, so a density of 2.75 yields 440.
					return (int)(metrics.density * 160.0f);
				}
			}
		}
		return -1;
	}

	// ===========================================================
	// Functions for CCUserDefault
	// ===========================================================

	public static boolean getBoolForKey(String key, boolean defaultValue) {
		// Each accessor reopens the same private preferences file (mode 0) and returns the default
		// when the key is absent; reading a key stored under a different type throws
		// ClassCastException.
		SharedPreferences settings = sContext.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(key, defaultValue);
	}

	public static int getIntegerForKey(String key, int defaultValue) {
		SharedPreferences settings = sContext.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(key, defaultValue);
	}

	public static float getFloatForKey(String key, float defaultValue) {
		SharedPreferences settings = sContext.getSharedPreferences(PREFS_NAME, 0);
		return settings.getFloat(key, defaultValue);
	}

	public static double getDoubleForKey(String key, double defaultValue) {
		 // SharedPreferences doesn't support saving double value
		SharedPreferences settings = sContext.getSharedPreferences(PREFS_NAME, 0);
		// Stored as a float, so a double round-trips only to float precision: 0.1 comes back as
		// 0.10000000149011612.
		return settings.getFloat(key, (float)defaultValue);
	}

	public static String getStringForKey(String key, String defaultValue) {
		SharedPreferences settings = sContext.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(key, defaultValue);
	}

	public static void setBoolForKey(String key, boolean value) {
		SharedPreferences settings = sContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread, and its success flag is ignored.
		editor.commit();
	}

	public static void setIntegerForKey(String key, int value) {
		SharedPreferences settings = sContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void setFloatForKey(String key, float value) {
		SharedPreferences settings = sContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public static void setDoubleForKey(String key, double value) {
		// SharedPreferences doesn't support recording double value
		SharedPreferences settings = sContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Narrowed the same way getDoubleForKey reads it back, so the pair stays consistent.
		editor.putFloat(key, (float)value);
		editor.commit();
	}

	public static void setStringForKey(String key, String value) {
		SharedPreferences settings = sContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private static native void nativeSetEditTextDialogResult(byte[] bytes);
	private static native void nativeChangeEditText(byte[] bytes);

	public static void openCustomService(String urlString, String gameParam) {
		Intent intent = new Intent();
		intent.putExtra("url", urlString);
		intent.putExtra("gameParam", gameParam);
		intent.setAction("OPEN_WEB_TOKEN_DIALOG");
		// Logs the URL and game parameter before handing the intent to the SDK under the
		// OPEN_WEB_TOKEN_DIALOG action.
		BaseCode.LogMsg(String.format("OpenCustomService url:%s gameparam:%s",urlString, gameParam));
		UnionGameSDK.extraAction(sContext, intent, new UnionCallback<String>() {
			@Override
			public void callback(int i, String s) {
	//i: 回调码，如果是0表示请求成功, 其他表示请求失败，s： 附带数据
				if(i != 0){
					// A non-zero callback code is only logged; the caller is never told of it.
					BaseCode.LogMsg(String.format("OpenCustomService responseCode:%d",i));
				}
			}
		});
	}

	public static int getChannelId(){
		return ChannelAdapter.GetChannelId();
	}

	public static String getAppId(){
		return ChannelAdapter.GetAppId();
	}

	public static void tracerRoute(String url, String event_category, String event_code, String event_name, String event_extra){
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		// The result only reaches analytics when category, code and name are all non-empty;
		// otherwise the callback does nothing.
		UnionGameSDK.sendMessage(sContext, "tracerRoute", bundle, new UnionCallback<String>() {
			@Override
			public void callback(int i, String s) {
				if (event_category!=null && !event_category.isEmpty() &&
						event_code!=null && !event_code.isEmpty() &&
						event_name!=null && !event_name.isEmpty()
				){
					// A null result becomes "{}" so the format and log below always have text.
					if(s==null) s = "{}";
					if (event_extra!=null && !event_extra.isEmpty()){
						// event_extra is used as a format string taking the code then the result:
						// "code=%d res=%s" with 0 and "{}" gives "code=0 res={}".
						s = String.format(event_extra,i,s);
					}
					BaseCode.LogMsg(String.format("TracerRoute Res:%s", s));
					analyticsCustomizeEvent(event_category, event_code, event_name, s);
				}

			}
		});
	}

	public static void doSendUserInfo(String serverId, String serverName, String roleid, String rolename, String rolelevel, String categorylevel, String time) {
		// Forwarded on the caller's thread, without the UI-thread hop used by login and payment.
		ChannelAdapter.ChannelSendUserInfo(serverId, serverName, roleid, rolename, rolelevel, categorylevel, time);
	}

	public static void doCloseLogoView() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				((CQ2ClientActivity) sContext).doCloseLogoView();
			}
		});
	}

	public static float GetCurrentDeviceRAM(){
		// Both device queries run synchronously on the caller's thread through the host activity.
		return ((CQ2ClientActivity) sContext).GetCurrentDeviceRAM();
	}

	public static int GetCurrentBattery(){
		return ((CQ2ClientActivity) sContext).GetCurrentBattery();
	}

	public static void doThirdBind(String server, int zoneid, int thirdtype, boolean needBack, int webtype, int bindtype) {
		// The third-party bind and verify calls pass their arguments to ChannelAdapter unchanged
		// on the caller's thread.
		ChannelAdapter.doThirdBind(server,zoneid,thirdtype,needBack,webtype,bindtype);
	}
	public static void doThirdGetBinds(){
		ChannelAdapter.doThirdGetBinds();
	}

	public static void doThirdVerify(String server, int zoneid, int webtype, boolean needBack,int bindtype, int rolelevel, int verifyType) {
		ChannelAdapter.doThirdVerify(server,zoneid,webtype,needBack,bindtype,rolelevel,verifyType);
	}

	public static void doSetUnlimitFPS(boolean bUnLimit){
		// Posted to the GL thread through the listener rather than to the UI thread.
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				CQ2ClientActivity.Instance().SetUnLimitFPS(bUnLimit);
			}
		});
	}

	public static void doGetUnionToken(){
		ChannelAdapter.GetUnionToken();
	}

	public static void DoChangeScreenMode(boolean bPortrait){
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Screen mode, sound, vibration, pack, clipboard and language calls below are each
				// posted to the UI thread and reach CQ2ClientActivity.Instance() there.
				CQ2ClientActivity.Instance().ChangeScreenMode(bPortrait);
			}
		});
	}

	public static void doPlaySystemSound(int nType){
		runOnUi(new Runnable() {
			@Override
			public void run() {
				CQ2ClientActivity.Instance().PlaySystemSound(nType);
			}
		});
	}

	public static void doPlaySystemVibrate(long time, int nMoodID){
		runOnUi(new Runnable() {
			@Override
			public void run() {
				CQ2ClientActivity.Instance().PlaySystemVibrate(time,nMoodID);
			}
		});
	}

	public static void SetDemandPack(final String packName, final long totalBytes, final long downBytes, final int nState){
			// Progress is posted to the GL thread so the native call runs there, whatever thread
			// reports the download state.
			runOnGl(new Runnable() {
				@Override
				public void run() {
					RelayNative.nativeSetDemandPack(packName,totalBytes,downBytes,nState);
				}
			});
	}

	public static boolean isHadPackRes(String packName){
		// Answered synchronously on the caller's thread, not posted.
		return CQ2ClientActivity.Instance().isHadAssetsPack(packName);
	}

	public static void doStartOnDemandPack(String packName){
		runOnUi(new Runnable() {
			@Override
			public void run() {
				CQ2ClientActivity.Instance().StartOnDemandPack(packName);
			}
		});
	};

	public static void doRestartOnDemandPack(String packName){
		runOnUi(new Runnable() {
			@Override
			public void run() {
				CQ2ClientActivity.Instance().RestartOnDemandPack(packName);
			}
		});
	};

	public static void doWriteToPasteBoard(String strText){
		runOnUi(new Runnable() {
			@Override
			public void run() {
				CQ2ClientActivity.Instance().CopyText(strText);
			}
		});
	}

	public static void SetNdSdkLang(String strLang) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				CQ2ClientActivity.Instance().SetNdSdkLang(strLang);
			}
		});
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
	public interface Cocos2dxHelperListener {

		/**
		 * Implemented by the activity given to init; runOnGLThread is the path back into native
		 * code, the other methods back the dialog helpers above.
		 */
		public void runOnGLThread(final Runnable pRunnable);

		public void showDialog(final String pTitle, final String pMessage);

		public void showEditTextDialog(final String pTitle, final String pMessage, final int inputMode, final int inputFlag, final int returnType, final int maxLength);

		public void closeEditTextDialog();

	}


}
