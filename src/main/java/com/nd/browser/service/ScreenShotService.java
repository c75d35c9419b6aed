/*
 * Runs as a foreground service and hands bound clients a binder that opens the system
 * screen-capture consent screen. onStartCommand creates the notification channel, builds the
 * notification, moves the service to the foreground and asks to be restarted if the system kills
 * it. ScreenShotBinder.startScreenShot launches the consent intent from the Activity it is given,
 * using request code 0x1001. The user's answer comes back through that Activity's
 * onActivityResult, not through this service. No capture is taken inside this service.
 */
package com.nd.browser.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.Tq.CQ2ClientAndroid.R;

public class ScreenShotService extends Service {
    /**
     * Every start reuses id 1, so repeated starts replace the same notification instead of adding
     * new ones.
     */
    private final int NOTIFICATION_ID = 1;
    private final String CHANNEL_ID = "screenshot_channel";
    private ScreenShotBinder myBinder = new ScreenShotBinder();

    public ScreenShotService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and later a notification must name an existing channel, so the channel is
        // created before the notification is built; creating it again with the same id does not
        // add a second channel.
        createNotificationChannel();
        Notification notification = createNotification();
        startForeground(NOTIFICATION_ID, notification);
        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // onStartCommand may be called again with a null intent.
        return START_STICKY;
    }

    private Notification createNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.nd_bw_webview_refresh_normal)
                .setContentTitle("ScreenShot Service")
                .setContentText("ScreenShot Service in foreground")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        return builder.build();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26, so older versions skip this and use the
        // builder's priority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "ScreenShot Service",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public class ScreenShotBinder extends Binder {
        public void startScreenShot(Activity context) {
            // MediaProjectionManager exists only from API 21; on older versions this method does
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaProjectionManager mProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                if (mProjectionManager != null) {
                    // The consent result reaches the caller's onActivityResult under request code
                    // 0x1001, so whatever handles it must check for that same code.
                    context.startActivityForResult(mProjectionManager.createScreenCaptureIntent(), 0x1001);
                }
            }
        }
    }
}
