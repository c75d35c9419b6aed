package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an FCM message: the data pairs and the notification part of the intent extras it
 * arrived in ("gcm.notification.title" / "gcm.notification.body", other keys are data).
 */
public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            // Only the gcm. and google. prefixes are skipped here; Firebase also leaves out from,
            // message_type and collapse_key, and keeps only String values.
            if (!key.startsWith("gcm.") && !key.startsWith("google.")) {
                Object v = extras.get(key);
                data.put(key, v == null ? null : String.valueOf(v));
            }
        }
        return data;
    }

    public Notification getNotification() {
        if (!extras.containsKey("gcm.notification.title") && !extras.containsKey("gcm.notification.body")) {
            return null;
        }
        return new Notification(extras.getString("gcm.notification.title"), extras.getString("gcm.notification.body"));
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
