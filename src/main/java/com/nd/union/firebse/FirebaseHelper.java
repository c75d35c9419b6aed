/*
 * Starts Firebase only through reflection, so the SDK runs whether or not Firebase classes are on
 * the classpath. init first confirms that FirebaseApp can be loaded, then reads
 * google-services.json from assets. createHashMap picks the client entry whose Android package
 * name equals the app's package and maps each option value under its FirebaseOptions.Builder
 * setter suffix. init calls set plus key for each entry, builds the options and passes them to
 * FirebaseApp.initializeApp. isSuccess records whether that whole sequence finished without an
 * exception.
 */
package com.nd.union.firebse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.union.util.UnionTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseHelper {
    private static final String TAG = "NdFirebaseHelper";
    private static final String FIREBASE_APP_CLASS_NAME = "com.google.firebase.FirebaseApp";
    private static final String FIREBASE_OPTIONS_CLASS_NAME = "com.google.firebase.FirebaseOptions";

    /**
     * Stays false until one init call gets through initializeApp; nothing resets it.
     */
    private static boolean isSuccess = false;

    public static boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Starts Firebase from the app's config in assets (google-services.json) when Firebase is
     * present: the matching client's options are set on a FirebaseOptions.Builder by name.
     */
    public static void init(Context context) {
        if (!checkFirebaseClass()) {
            return;
        }
        try {
            Map<String, String> map = createHashMap(context, UnionTool.readAssets(context, "google-services.json"));
            // Only a missing matching client returns null. The empty map returned for an empty
            // package name passes this check, so the options are built with no setters called.
            if (map == null) {
                Log.w(TAG, "no firebase client for " + context.getPackageName());
                return;
            }
            Class<?> builderClass = Class.forName(FIREBASE_OPTIONS_CLASS_NAME + "$Builder");
            Object builder = builderClass.newInstance();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // The key names the setter: "ApiKey" calls setApiKey(String). A key with no
                // matching setter throws NoSuchMethodException, which the catch below logs, and
                // isSuccess stays false.
                builderClass.getMethod("set" + entry.getKey(), String.class).invoke(builder, entry.getValue());
            }
            Object options = builderClass.getMethod("build").invoke(builder);
            // initializeApp is static, so invoke gets a null receiver.
            Class.forName(FIREBASE_APP_CLASS_NAME).getMethod("initializeApp", Context.class,
                    Class.forName(FIREBASE_OPTIONS_CLASS_NAME)).invoke(null, context, options);
            isSuccess = true;
        } catch (Exception e) {
            Log.w(TAG, "firebase init fail: " + e);
        }
    }

    private static boolean checkFirebaseClass() {
        try {
            Class.forName(FIREBASE_APP_CLASS_NAME);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * getJSONObject and getJSONArray throw if project_info or client is absent. The exception
     * propagates to init's catch.
     */
    private static Map<String, String> createHashMap(Context context, String jsonString) throws Exception {
        String packageName = context.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return new HashMap<String, String>();
        }
        //gms 字段解析
        JSONObject jsonObject = new JSONObject(jsonString);
        //打印结构 {"client":[],"configuration_version":"1","project_info":{}}
        JSONObject project = jsonObject.getJSONObject("project_info");
        JSONArray client = jsonObject.getJSONArray("client");
        JSONObject clientInfo = null;

        if (client != null && client.length() > 0) {
            // The first client whose package name matches wins; later duplicates are ignored.
            for (int i = 0; i < client.length(); i++) {
                JSONObject mapTemp = client.getJSONObject(i);
                String temp = getPackageNameFromClientInfo(mapTemp.getJSONObject("client_info"));
                if (packageName.equals(temp)) {
                    clientInfo = mapTemp;
                    break;
                }
            }
        }

        if (clientInfo == null) {
            return null;
        }

        String GoogleAppId = clientInfo.getJSONObject("client_info").optString("mobilesdk_app_id");
        JSONArray jsonArray = clientInfo.getJSONArray("api_key");
        // Only the first api_key entry is used; an empty array throws here.
        JSONObject apiKey = jsonArray.getJSONObject(0);
        String GoogleApiKey = apiKey.optString("current_key");
        String DatabaseUrl = project.optString("firebase_url");
        String GcmSenderId = project.optString("project_number");
        String StorageBucket = project.optString("storage_bucket");
        String ProjectId = project.optString("project_id");
        // Always empty, yet still passed through setGaTrackingId.
        String GaTrackingId = "";

        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("ProjectId", ProjectId);
        stringMap.put("GaTrackingId", GaTrackingId);
        stringMap.put("ApiKey", GoogleApiKey);
        stringMap.put("ApplicationId", GoogleAppId);
        stringMap.put("DatabaseUrl", DatabaseUrl);
        stringMap.put("GcmSenderId", GcmSenderId);
        stringMap.put("StorageBucket", StorageBucket);

        return stringMap;

    }

    /**
     * A client without android_client_info yields an empty string, which cannot equal the
     * non-empty package name checked earlier, so that client is skipped.
     */
    private static String getPackageNameFromClientInfo(JSONObject client_info) {
        String package_name = "";
        try {
            JSONObject android_client_info = client_info.getJSONObject("android_client_info");
            package_name = android_client_info.optString("package_name", "");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return package_name;
    }

}
