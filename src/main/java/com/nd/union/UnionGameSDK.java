/*
 * Static entry point for the SDK: every method except the empty postRoleInfo forwards to the
 * SdkManager singleton, and this class holds no state. Activity lifecycle, permission,
 * activity-result and new-intent callbacks, plus attachBaseContext, also go to ComponentManager,
 * always after SdkManager. State save and restore, back press, configuration, key and memory
 * callbacks, and onAppCreate and onAppTerminate, reach SdkManager only. Host activities must call
 * the matching method from each of their own lifecycle callbacks for both managers to see the
 * events.
 */
package com.nd.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.nd.union.component.ComponentManager;
import com.nd.union.internal.SdkManager;
import com.nd.union.model.EventType;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionUserInfo;

import java.util.Map;

/**
 * 联运sdk统一入口
 */

public class UnionGameSDK {

    //需要对外的方法 ----------------------------------------------------------


    public static void init(Context context, UnionCallback<Void> callback) {
        // The callback's type parameter is Void, so it carries only completion, not a value.
        SdkManager.getInstance().init(context, callback);
    }

    public static Context getContext() {
       return SdkManager.getInstance().getContext();
    }


    public static String getAppId() {
        return SdkManager.getInstance().getAppId();
    }

    public static String getUniAppId() {
        return SdkManager.getInstance().getUniAppId();
    }

    public static String getPlatformId() {
        return SdkManager.getInstance().getPlatformId();
    }

    public static String getSubChannel() {
        return SdkManager.getInstance().getSubChannel();
    }

    public static String getSdkVersion(Context context) {
        return SdkManager.getInstance().getSdkVersion(context);
    }

    public static boolean isNdChannel() {
        return SdkManager.getInstance().isNdChannel();
    }

    public static void login(Context context, UnionCallback<UnionUserInfo> callback) {
        // This overload passes no extra Bundle; the one below forwards extValues to SdkManager's
        // three-argument login.
        SdkManager.getInstance().login(context,callback);
    }

    public static void login(Context context, Bundle extValues, UnionCallback<UnionUserInfo> callback) {
        SdkManager.getInstance().login(context,extValues,callback);
    }

    public static void logout(Context context) {
        SdkManager.getInstance().logout(context);
    }

    public static void logout(Context context, UnionCallback<String> callback) {
        // The callback variant reports a String result; the overload above gives no completion
        // signal.
        SdkManager.getInstance().logout(context, callback);
    }

    public static void exitGame(Context context, UnionCallback<Boolean> callback) {
        SdkManager.getInstance().exitGame(context, callback);
    }

    public static void switchAccount(Context context, UnionCallback<UnionUserInfo> callback) {
        SdkManager.getInstance().switchAccount(context,callback);
    }

    /**
     * Read-only queries like this one return whatever SdkManager currently holds, so their values
     * depend on init having run.
     */
    public static boolean isV3Api() {
        return SdkManager.getInstance().isV3Api();
    }

    public static boolean isDebug() {
        return SdkManager.getInstance().isDebug();
    }

    public static void setDebug(boolean isDebug) {
        SdkManager.getInstance().setDebug(isDebug);
    }

    public static void charge(Context context, UnionPayInfo unionPayInfo, UnionCallback<String> callback) {
        SdkManager.getInstance().charge(context, unionPayInfo, callback);
    }

    /**
     * Empty body, so a call has no effect and nothing reaches SdkManager.
     */
    @Deprecated
    public static void postRoleInfo(Context context, EventType eventType, UnionRoleInfo unionRoleInfo) {

    }

    @Deprecated
    public static void trackEventWithNd(Context context, String eventKey, Bundle extValues) {
        SdkManager.getInstance().trackEventWithNd(context, eventKey, extValues);
    }

    public static <T> void sendMessage(Context context, String cmd, Bundle extValues) {
        // Passes null as the callback, so the type parameter T plays no part in this overload.
        SdkManager.getInstance().sendMessage(context, cmd, extValues, null);
    }

    public static <T> void sendMessageWithMap(Context context, String cmd, Map<String, Object> extValues) {
        SdkManager.getInstance().sendMessageWithMap(context, cmd, extValues, null);
    }

    public static <T> void sendMessageWithMap(Context context, String cmd, Map<String, Object> extValues, UnionCallback<T> callback) {
        SdkManager.getInstance().sendMessageWithMap(context, cmd, extValues, callback);
    }

    public static <T> void sendMessage(Context context, String cmd, Bundle extValues, UnionCallback<T> callback) {
        SdkManager.getInstance().sendMessage(context, cmd, extValues, callback);
    }

    public static <T> void sendMessage(Context context, String cmd) {
        // Passes null for both the Bundle and the callback.
        SdkManager.getInstance().sendMessage(context, cmd, null, null);
    }

    public static void executeUnionCallbackListener(Integer requestCode, String dataJson) {
        // requestCode is a boxed Integer and is handed to SdkManager unchanged, null included,
        // together with the JSON string.
        SdkManager.getInstance().executeUnionCallbackListener(requestCode, dataJson);
    }

    public static <T> void extraAction(Context context, Intent intent, UnionCallback<T> callback) {
       SdkManager.getInstance().extraAction(context,intent,callback);
    }
    public static String getDsid() {
        // Exposes SdkManager's session id under the name Dsid.
        return SdkManager.getInstance().getSessionId();
    }


    //回调方法---------------------------------------------------------------------------
    public static void onAppAttachBaseContext(Context context) {
        // Both managers receive the base context, SdkManager first.
        SdkManager.getInstance().onAppAttachBaseContext(context);
        ComponentManager.getInstance().onAppAttachBaseContext(context);
    }

    public static void onAppCreate(Context context, UnionConfig extConfig) {
        SdkManager.getInstance().onAppCreate(context, extConfig);
    }

    public static void onAppCreate(Context context) {
        SdkManager.getInstance().onAppCreate(context);
    }

    public static void onAppTerminate(Context context) {
        SdkManager.getInstance().onAppTerminate(context);
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        // SdkManager handles each lifecycle event before ComponentManager sees it, the same order
        // as in the forwarders below.
        SdkManager.getInstance().onCreate(activity, savedInstanceState);
        ComponentManager.getInstance().onCreate(activity, savedInstanceState);
    }

    public static void onStart(Activity activity) {
        SdkManager.getInstance().onStart(activity);
        ComponentManager.getInstance().onStart(activity);
    }

    public static void onResume(Activity activity) {
        SdkManager.getInstance().onResume(activity);
        ComponentManager.getInstance().onResume(activity);
    }

    public static void onPause(Activity activity) {
        SdkManager.getInstance().onPause(activity);
        ComponentManager.getInstance().onPause(activity);
    }

    public static void onStop(Activity activity) {
        SdkManager.getInstance().onStop(activity);
        ComponentManager.getInstance().onStop(activity);
    }

    public static void onRestart(Activity activity) {
        SdkManager.getInstance().onRestart(activity);
        ComponentManager.getInstance().onRestart(activity);
    }

    public static void onDestroy(Activity activity) {
        SdkManager.getInstance().onDestroy(activity);
        ComponentManager.getInstance().onDestroy(activity);
    }

    public static void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        SdkManager.getInstance().onRequestPermissionResult(activity, requestCode, permissions, grantResults);
        ComponentManager.getInstance().onRequestPermissionResult(activity, requestCode, permissions, grantResults);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SdkManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        ComponentManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        SdkManager.getInstance().onNewIntent(activity, intent);
        ComponentManager.getInstance().onNewIntent(activity, intent);
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        // ComponentManager is not told about saved state; the restore, back-press and
        // configuration forwarders below likewise reach SdkManager only.
        SdkManager.getInstance().onSaveInstanceState(activity, outState);
    }

    public static void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        SdkManager.getInstance().onRestoreInstanceState(activity, savedInstanceState);
    }

    public static void onBackPressed(Activity activity) {
        SdkManager.getInstance().onBackPressed(activity);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        SdkManager.getInstance().onConfigurationChanged(activity, newConfig);
    }

    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Returns SdkManager's answer, which the host should return from its own onKeyDown to mark
        // the key event as consumed.
        return SdkManager.getInstance().onKeyDown(activity, keyCode, event);
    }

    public static void onLowMemory() {
        // The memory callbacks have no Activity parameter and go only to SdkManager.
        SdkManager.getInstance().onLowMemory();
    }

    public static void onTrimMemory(int level) {
        SdkManager.getInstance().onTrimMemory(level);
    }

    public static UnionUserInfo getUserInfo() {
       return SdkManager.getInstance().getUserInfo();
    }
    public static UnionConfig getUnionConfig() {
        return SdkManager.getInstance().getConfig();
    }

    public static void trackEvent(Context context, String eventKey, Bundle extValues) {
        SdkManager.getInstance().trackEvent(context, eventKey, extValues);
    }
    public static void getUniDeviceId(Context context, UnionCallback<String> callback) {
        // Forwards to SdkManager's fetchDeviceId; the id arrives through the String callback
        // rather than as a return value.
        SdkManager.getInstance().fetchDeviceId(context, callback);
    }
}
