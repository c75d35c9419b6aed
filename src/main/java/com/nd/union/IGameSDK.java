/*
 * Lists every call a channel implementation must answer. These are login, access check, payment,
 * logout, account switch, exit, event tracking, free-form actions and messages, SDK identity
 * getters, and the Application and Activity lifecycle. Asynchronous results come back through a
 * UnionCallback typed to what each call yields.
 */
package com.nd.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;

/**
 * 联运sdk的实现接口: SdkManager 把游戏的调用交给实现 (com.nd.union.impl.GameSDKImpl)
 */
public interface IGameSDK {

    /**
     * The result string goes to callback; UnionPayInfo carries price, count and amount.
     */
    void charge(Context context, UnionPayInfo payInfo, UnionCallback<String> callback);

    /**
     * Takes the same state and needVerify values that DeviceLoginCallback is built with, and
     * reports the user through callback.
     */
    void checkLoginAccess(Context context, UnionUserInfo userInfo, int state, boolean needVerify, UnionCallback<UnionUserInfo> callback);

    void executeUnionCallbackListener(int resultCode, String value);

    void exitGame(Context context, UnionCallback<Boolean> callback);

    <T> boolean extraAction(Context context, Intent intent, UnionCallback<T> callback);

    <T> void sendMessage(Context context, String action, Bundle data, UnionCallback<T> callback);

    String getAppId();

    Context getContext();

    UnionCallback<UnionUserInfo> getLoginSuccessListener(Context context, UnionCallback<UnionUserInfo> callback);

    String getLoginTransId();

    String getPlatformId();

    String getSdkVersion(Context context);

    String getSubChannel();

    String getUniAppId();

    UnionUserInfo getUserInfo();

    /**
     * Completion comes back through a UnionCallback<Void>, so only the result code and message
     * carry information.
     */
    void init(Context context, UnionCallback<Void> callback);

    boolean isDebug();

    void setDebug(boolean debug);

    boolean isNdChannel();

    void login(Context context, UnionCallback<UnionUserInfo> callback);

    /**
     * The overload with a Bundle passes extra login options; the plain one has none.
     */
    void login(Context context, Bundle extra, UnionCallback<UnionUserInfo> callback);

    void logout(Context context);

    void logout(Context context, UnionCallback<String> callback);

    void switchAccount(Context context, UnionCallback<UnionUserInfo> callback);

    void trackEvent(Context context, String eventName, Bundle params);

    void trackEventWithNd(Context context, String eventName, Bundle params);

    void onAppAttachBaseContext(Context context);

    void onAppCreate(Context context);

    /**
     * The overload with UnionConfig receives the analytics keys that UnionConfig holds.
     */
    void onAppCreate(Context context, UnionConfig unionConfig);

    void onAppTerminate(Context context);

    /**
     * The Activity callbacks each get the Activity involved, and onKeyDown returns whether the key
     * was consumed.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration configuration);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onDestroy(Activity activity);

    boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);

    void onLowMemory();

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity activity);

    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

    void onResume(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onTrimMemory(int level);
}
