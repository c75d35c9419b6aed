/*
 * Receives Firebase Cloud Messaging callbacks for the app. A new token is forwarded to other
 * components as a "setFcmToken" message. Each received message that has a notification part is
 * shown as a system notification, and tapping it opens the app's launch activity with the message
 * data as extras. After every received message except those carrying the uninstall-tracking key,
 * it also sends "updateFcmTokenAgain" so the token is re-read and registered again.
 */
package com.nd.union.component.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nd.union.component.ComponentManager;
import com.nd.union.util.LogUtils;

import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Counts notifications shown by this service instance and is used as the badge number. It
     * starts again from zero when the service is recreated.
     */
    private int numMessages = 0;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        Log.d("FcmComponent", "sendRegistrationToServer's token=" + token);

        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        // FcmComponent handles this id by storing the token and uploading it.
        ComponentManager.getInstance().sendComponentMessage(
                getApplicationContext(), "setFcmToken", bundle);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if(remoteMessage == null){
            return;
        }

        Map<String, String> data = remoteMessage.getData();

        // appsflyer uninstall
        if (data.containsKey("af-uinstall-tracking")) {
            return;
        }

        LogUtils.d("FcmComponent onMessageReceived "+data.toString());
        // Data-only messages have no notification part, so they produce no visible notification
        // here.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if(notification != null){
            sendNotification(notification, data);
        }

        ComponentManager.getInstance().sendComponentMessage(
                getApplicationContext(), "updateFcmTokenAgain", new Bundle());
    }

    private void sendNotification(RemoteMessage.Notification notification,
                                  Map<String, String> data) {

        Context context = getBaseContext();

        Bundle bundle = new Bundle();
        if(data != null && !data.isEmpty()) {

            Set<String> ketSet = data.keySet();
            if(ketSet != null && !ketSet.isEmpty()) {
                for(String key:ketSet) {
                    bundle.putString(key,data.get(key));
                }
            }
        }

        // Launch intent of this package. Every data entry is attached as a string extra, so the
        // opened activity can read the push payload.
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
        intent.putExtras(bundle);

        Random ra = new Random();
        // Gives a request code from 1000 to 1000000 in steps of 1000: nextInt(1000) yields 0 to
        // 999, so 0 becomes 1000 and 999 becomes 1000000. Different codes give separate
        // PendingIntents, so the extras of an earlier notification are not reused.
        int randomInt = (ra.nextInt(1000) + 1) * 1000;

        PendingIntent pendingIntent = PendingIntent.getActivity(this, randomInt, intent,
                PendingIntent.FLAG_IMMUTABLE);

        // Looks up a drawable named ic_notification at run time. getIdentifier returns 0 when the
        // app does not define it.
        int icon = context.getResources().getIdentifier("ic_notification", "drawable",context.getPackageName());

        // The channel id "default" matches the channel created below on Android O and later.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "default")
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)
                        .setContentInfo("Hello")
                        .setLights(Color.RED, 1000, 300)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setNumber(++numMessages)
                        .setSmallIcon(icon);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "FCM";
            String channelId = "default";
            String channelDescription = "Firebase Cloud Messaging";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Creating a channel whose id already exists does not reset it. The system keeps the
            // user's existing settings for that channel.
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.setDescription(channelDescription);
            mChannel.setShowBadge(true);
            mChannel.canShowBadge();
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Draws a fresh random id, so each message normally gets its own notification instead of
        // replacing the previous one.
        randomInt = (ra.nextInt(1000) + 1) * 1000;
        mNotificationManager.notify(randomInt, notificationBuilder.build());
    }

    private void handleMessage(Map<String, String> data) {
        handleMoreTypeMsg(data);
    }

    private void handleMoreTypeMsg(Map<String, String> data) {
    }

    @Override
    public void handleIntent(Intent intent) {
        try {
            super.handleIntent(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
