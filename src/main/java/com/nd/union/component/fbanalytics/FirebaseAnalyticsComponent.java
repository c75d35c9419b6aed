/*
 * Routes string message ids from the component framework to Firebase Analytics event logging and
 * to the Crashlytics user id, custom keys and log lines. A single instance flag, set by the
 * "aysInit" message, gates every Firebase call, so any message that arrives before it is dropped
 * without effect. Analytics events can be filtered by a comma-separated scope carried inside their
 * own parameters. Each logged event is also echoed to other components as an "onLogEvent" message.
 * Exceptions in the Crashlytics paths are caught and printed rather than passed to the caller.
 */
package com.nd.union.component.fbanalytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nd.union.UnionCallback;
import com.nd.union.component.ComponentManager;
import com.nd.union.component.IComponent;
import com.nd.union.util.LogUtils;
import com.nd.union.util.UnionTool;

import java.util.Set;

public class FirebaseAnalyticsComponent implements IComponent {

    /**
     * Starts false and only ever becomes true. It is not persisted, so each new instance must
     * receive "aysInit" before anything is forwarded to Firebase.
     */
    private boolean isFirebaseInit = false;

    /**
     * Returns false for recognised and unknown ids alike, so the result cannot tell callers
     * whether a message was handled. The callback argument is never invoked here.
     */
    @Override
    public  <T> boolean sendMessage(Context content, String msgId, Bundle bundle, UnionCallback<T> callback) {

        if (TextUtils.isEmpty(msgId)) {
            return false;
        }
        switch (msgId) {
            case "trackEvent":
                trackEvent(content, bundle);
                break;
            case "setCrashlyticsUserID":
                setCrashlyticsUserID(bundle);
                break;
            case "setCrashlyticsCustomValue":
                setCrashlyticsCustomValue(bundle);
                break;
            case "setCrashlyticsLog":
                setCrashlyticsLog(bundle);
                break;
            case "aysInit":
                isFirebaseInit = true;
                break;
            // Unknown ids fall through and are ignored.
            default:
        }

        return false;
    }

    /**
     * Copies every entry of the bundle into Crashlytics as a string custom key. An entry that is
     * not a String makes getString return null, and that null is passed on as the value for its
     * key.
     */
    private void setCrashlyticsCustomValue(Bundle paramsBundle) {
        if(!isFirebaseInit) {
            return;
        }

        if (paramsBundle != null) {
            try {
                final Set<String> keySet = paramsBundle.keySet();
                String value = null;
                for(String key:keySet){
                    value = paramsBundle.getString(key);
                    FirebaseCrashlytics.getInstance().setCustomKey(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the "log" entry as one Crashlytics log line. A missing or empty value is skipped.
     */
    private void setCrashlyticsLog(Bundle paramsBundle) {
        if(!isFirebaseInit) {
            return;
        }

        if (paramsBundle != null) {
            try {
                String content = paramsBundle.getString("log");

                if (!TextUtils.isEmpty(content)) {
                    FirebaseCrashlytics.getInstance().log(content);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the Crashlytics user id from the "userId" entry. Empty or missing ids are ignored, so
     * an id set earlier stays in place.
     */
    private void setCrashlyticsUserID(Bundle paramsBundle) {
        if(!isFirebaseInit) {
            return;
        }

        if (paramsBundle != null) {
            try {
                String userId = paramsBundle.getString("userId");

                if (!TextUtils.isEmpty(userId)) {
                    FirebaseCrashlytics.getInstance().setUserId(userId);
                    Log.d("FirebaseCrash", "userI=" + userId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects "eventType" as the Firebase event name and an optional nested "eventParams" bundle.
     * The params bundle goes to Firebase unchanged, including its own trackEventScope entry.
     */
    private void trackEvent(Context content, Bundle paramsBundle) {
        if(!isFirebaseInit) {
            return;
        }

        final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(content);
        if(mFirebaseAnalytics == null) {
            return;
        }

        if (content != null) {

            if (paramsBundle != null) {
                final String eventType = paramsBundle.getString("eventType");

                if (TextUtils.isEmpty(eventType)) {
                    LogUtils.d("FirebaseAnalyticsComponent eventType is null");
                    return;
                }

                final Bundle nestedParams = paramsBundle.getBundle("eventParams");
                // Missing params become an empty bundle, so the scope lookup, logEvent and the
                // JSON conversion never receive null.
                final Bundle eventParams = nestedParams != null ? nestedParams : new Bundle();

                boolean isUpload = true;
                // An empty scope means the event is uploaded everywhere
                final String scopeStr = eventParams.getString("trackEventScope", "");
                // Example: the scope "Other,Firebase" splits into two entries and matches
                // "Firebase", so the event is logged. The scope "Other" alone clears isUpload and
                // the event is dropped. Matching is exact and case-sensitive, and spaces after
                // commas are kept, so " Firebase" does not match.
                final String[] analyticsScopeUpload = TextUtils.isEmpty(scopeStr) ? null : scopeStr.split(",");
                if (analyticsScopeUpload != null && analyticsScopeUpload.length > 0) {
                    isUpload = false;
                    for (String channel : analyticsScopeUpload) {
                        if ("Firebase".equals(channel) || "All".equals(channel)) {
                            isUpload = true;
                            break;
                        }
                    }
                }

                if(!isUpload) {
                    LogUtils.d("FirebaseAnalyticsComponent don't upload trackEvent:"+eventType);
                    return;
                }

                mFirebaseAnalytics.logEvent(eventType, eventParams);

                // The echoed message carries the event name as eventCode and the params serialised
                // to JSON as extra, so other components can record the same event.
                Bundle logEventParams = new Bundle();
                logEventParams.putString("category", "Firebase");
                logEventParams.putString("eventCode", eventType);
                logEventParams.putString("eventName", "GA自定义事件");
                logEventParams.putString("extra", UnionTool.bundleToJson(eventParams).toString());

                ComponentManager.getInstance().sendComponentMessage(
                        content, "onLogEvent", logEventParams);

                LogUtils.d("FirebaseAnalyticsComponent upload successt rackEvent:"+eventType);
            }

        }
    }
}
