package androidx.core.app;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for androidx NotificationCompat: the Builder members the code calls, handed on to the
 * framework's Notification.Builder (API 26+, with the channel id).
 */
public class NotificationCompat {
    public static final int PRIORITY_DEFAULT = 0;

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Priority is a channel setting from API 26 on; the framework builder keeps it for older ones. */
        @SuppressWarnings("deprecation")
        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        // members FCM notifications use (area union-components), handed on the same way
        @SuppressWarnings("deprecation")
        public Builder setSound(android.net.Uri sound) { builder.setSound(sound); return this; }
        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        public Builder setContentIntent(android.app.PendingIntent intent) { builder.setContentIntent(intent); return this; }
        @SuppressWarnings("deprecation")
        public Builder setContentInfo(CharSequence info) { builder.setContentInfo(info); return this; }
        @SuppressWarnings("deprecation")
        public Builder setLights(int argb, int onMs, int offMs) { builder.setLights(argb, onMs, offMs); return this; }
        @SuppressWarnings("deprecation")
        public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }
        public Builder setNumber(int number) { builder.setNumber(number); return this; }

        public Notification build() {
            return builder.build();
        }
    }
}
