/*
 * Obtains the Firebase Cloud Messaging token, shares it with other components, and registers it on
 * a backend path through the SDK's "post_async" message, together with device identifiers and app
 * and server parameters. The token, app id, platform id and upload fields are instance state
 * filled in by separate messages that may arrive in any order. Every setter calls
 * sendTokenToServer, which posts only once the token, appId and a nonzero platformId are all
 * present. The "onCreate" message asks for the notification permission at most once per instance.
 * That request is also throttled across launches by a timestamp kept in shared preferences.
 */
package com.nd.union.component.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.ComponentManager;
import com.nd.union.component.IComponent;
import com.nd.union.util.ChannelConfigManager;
import com.nd.union.util.CheckGsCallback;
import com.nd.union.util.DeviceUtils;
import com.nd.union.util.LogUtils;
import com.nd.union.util.RSAHelper;
import com.nd.union.util.UnionTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FcmComponent implements IComponent {

    /**
     * Set by init, setFcmToken or updateFcmTokenAgain, and null until one of them runs.
     */
    private String refreshedToken;
    private String appId;
    private int platformId;
    /**
     * serverId, language and extInfo keep these defaults until uploadFcmParam replaces them with
     * what its bundle holds, which is null for an absent key.
     */
    private String serverId = "0";
    private String language = "0";
    private String extInfo="";
    /**
     * Makes the permission check in onCreate run at most once per instance.
     */
    private boolean isRequestNotify;
    /**
     * Minimum number of days between permission requests. onCreate overrides it from channel
     * config. Zero or less means no further request after the first saved one.
     */
    private int reqNotificationsPermissionTime = 7;
    /**
     * Request code passed along with the permission request.
     */
    private static final int REQUEST_POST_NOTIFICATIONS = 0x2604;
    private static final String PUSH_NOTIFY_TOKEN = "/jsdk/notifypush/pushNotifyToken";

    /**
     * Stores the moment of the request in whole seconds since the epoch. commit writes
     * synchronously, before the permission dialog is requested.
     */
    private void saveReqNotificationsTime(Context content){
        SharedPreferences sp = content.getSharedPreferences("union_nd_component_sp", Context.MODE_PRIVATE);
        sp.edit().putLong("reqReqNotificationsTime",System.currentTimeMillis()/1000).commit();
    }

    /**
     * Returns 0 when no request was ever saved, which canReqNotificationsPer treats as never
     * asked.
     */
    private long readReqNotificationsTime(Context content){
        SharedPreferences sp = content.getSharedPreferences("union_nd_component_sp", Context.MODE_PRIVATE);

        return sp.getLong("reqReqNotificationsTime",0);
    }

    @Override
    public <T> boolean sendMessage(Context context, String msgId, Bundle bundle, UnionCallback<T> unionCallback) {
        if (TextUtils.isEmpty(msgId)) {
            return false;
        }
        switch (msgId) {
            case "aysInit":
                init(context, bundle);
                break;
            case "onCreate":
                onCreate(context);
                break;
            case "getFcmToken":
                getFcmToken(context, bundle, unionCallback);
                break;
            case "setFcmToken":
                setFcmToken(context, bundle);
                break;
            case "setFcmParam":
                setFcmParam(context, bundle);
                break;
            case "uploadFcmParam":
                uploadFcmParam(context,bundle,unionCallback);
                break;
            case "updateFcmTokenAgain":
                // Re-reads the current token and pushes it to both destinations. The messaging
                // service in this document sends this id after each message it handles.
                refreshedToken = FirebaseInstanceId.getInstance().getToken();
                sendTokenToAf(context);
                sendTokenToServer(context);
                break;
            default:
        }
        return false;
    }

    /**
     * Allows a request when none was ever saved, or when strictly more than the configured number
     * of days has passed. Example: with 7 days and a request saved 700000 seconds ago, 700000 -
     * 604800 = 95200 > 0, so it returns true. At exactly 604800 seconds it returns false.
     */
    private boolean canReqNotificationsPer(Context context){
        long lastTime = readReqNotificationsTime(context);

        if(lastTime <= 0){
            return true;
        }

        if(reqNotificationsPermissionTime <= 0){
            return false;
        }

        long currentTime = System.currentTimeMillis()/1000;

        return currentTime - lastTime - (reqNotificationsPermissionTime*24*60*60) > 0;
    }

    /**
     * The context must be an Activity, because it is cast for requestPermissions. The flag is set
     * before the check, so repeated onCreate messages never prompt again in this instance.
     */
    private void onCreate(Context context) {
        if(isRequestNotify) return;

        isRequestNotify = true;

        reqNotificationsPermissionTime = ChannelConfigManager.getInstance().optInt(context,"reqNotificationsPermissionTime", reqNotificationsPermissionTime);

        if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") !=
                PackageManager.PERMISSION_GRANTED && canReqNotificationsPer(context)) {
            // The time is saved before the request, so the throttle applies however the user
            // answers the dialog.
            saveReqNotificationsTime(context);
            ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.POST_NOTIFICATIONS"}, REQUEST_POST_NOTIFICATIONS);
        }
    }

    /**
     * A bundle without "token" sets refreshedToken to null, and sendTokenToServer then skips the
     * upload.
     */
    private void setFcmToken(Context context, Bundle bundle) {
        if (bundle != null) {
            refreshedToken = bundle.getString("token");
            sendTokenToServer(context);
            sendTokenToAf(context);
        }
    }

    /**
     * getInt returns 0 when "platformId" is absent, which keeps sendTokenToServer from posting.
     */
    private void setFcmParam(Context context, Bundle bundle) {
        if (bundle != null) {
            appId = bundle.getString("appId");
            platformId = bundle.getInt("platformId");
            sendTokenToServer(context);
        }
    }

    /**
     * The callback reports code 0 whether or not sendTokenToServer actually posted. It is not
     * called when the bundle is null.
     */
    private <T> void uploadFcmParam(final Context context, Bundle bundle, UnionCallback<T> unionCallback) {
        if (bundle != null) {
            serverId = bundle.getString("serverId");
            language = bundle.getString("language");
            extInfo = bundle.getString("extInfo");
            sendTokenToServer(context);

            if(unionCallback != null){
                unionCallback.callback(0,null);
            }
        }
    }

    /**
     * Reads the token only after the Google services check reports success. On a false result
     * nothing is stored and nothing is sent.
     */
    private void init(final Context context, Bundle bundle) {
        LogUtils.d("FcmComponent init");
        UnionTool.checkGoogleService(context, new CheckGsCallback() {
            @Override
            public void onResult(boolean result) {
                LogUtils.d("FcmComponent checkGoogleService onResult:" + result);
                if (result) {
                    try {
                        refreshedToken = FirebaseInstanceId.getInstance().getToken();

                        LogUtils.d("FcmComponent refreshedToken=" + refreshedToken);
                        sendTokenToAf(context);
                        sendTokenToServer(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("FcmComponent refreshedToken exception");
                    }
                }
            }
        }, "fcm init");
    }

    /**
     * Hands back the cached token without fetching a new one. Before init, setFcmToken or
     * updateFcmTokenAgain has run, that token is null.
     */
    private <String> void getFcmToken(Context context, Bundle bundle, UnionCallback<String> unionCallback) {
        if (unionCallback != null) {
            unionCallback.callback(0, (String) refreshedToken);
        }

    }

    /**
     * Synchronized, so calls from different threads run one at a time. Because of the gate, the
     * setters may arrive in any order, and whichever call completes the required set triggers the
     * post.
     */
    private synchronized void sendTokenToServer(Context context) {
        if (TextUtils.isEmpty(refreshedToken) ||
                TextUtils.isEmpty(appId) || platformId == 0) {
            return;
        }

        // The oaid field is always sent empty from this path.
        doSendTokenToServer(context, "");
    }

    private void doSendTokenToServer(Context context, String oaid) {
        Map<String, String> pushParams = new HashMap<>();
        pushParams.put("deviceToken", refreshedToken);
        pushParams.put("imei", DeviceUtils.getImei(context));
        pushParams.put("imsi", DeviceUtils.getImsi());
        pushParams.put("platformId", String.valueOf(platformId));
        pushParams.put("appId", appId);
        pushParams.put("packageName", DeviceUtils.getPackageName(context));
        pushParams.put("androidid", DeviceUtils.getAndroidId(context));
        pushParams.put("idfa", DeviceUtils.getIdfa());
        pushParams.put("oaid", oaid);
        pushParams.put("serail", DeviceUtils.getSerail(context));
        pushParams.put("mac", DeviceUtils.getMac(context));
        pushParams.put("idfv", "");
        pushParams.put("uin", "");
        pushParams.put("osType", "android");
        pushParams.put("serverId", serverId);
        pushParams.put("language", language);
        pushParams.put("extInfo", extInfo);

        // If building the JSON or the encipher step throws, "Info" is left unset and the post
        // still goes out with an empty param bundle.
        Bundle paramPush = new Bundle();
        try {
            String json = new JSONObject(pushParams).toString();
            String result = RSAHelper.encipher(json);
            paramPush.putString("Info", result);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The path, the isNewApi flag and the param bundle are the keys the SDK's "post_async"
        // message is given for this request.
        Bundle bundlePush = new Bundle();
        bundlePush.putString("path", PUSH_NOTIFY_TOKEN);
        bundlePush.putBoolean("isNewApi", true);
        bundlePush.putBundle("param", paramPush);

        UnionGameSDK.sendMessage(context, "post_async", bundlePush);
    }

    /**
     * Broadcasts the token, which may be null, to other components under "receiveTokenFromFcm".
     */
    private void sendTokenToAf(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("token", refreshedToken);

        ComponentManager.getInstance().sendComponentMessage(
                context, "receiveTokenFromFcm", bundle);
    }
}
