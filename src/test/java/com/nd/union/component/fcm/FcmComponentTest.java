package com.nd.union.component.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nd.union.UnionGameSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** U9: push messages reach the manifest's FCM service (MyFirebaseMessagingService) and become notifications. */
@RunWith(RobolectricTestRunner.class)
public class FcmComponentTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UnionGameSDK.onAppCreate(app);
    }

    private static Intent push(String... kv) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < kv.length; i += 2) {
            intent.putExtra(kv[i], kv[i + 1]);
        }
        return intent;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void pushWithNotificationIsShownAndOpensTheGame() {
        Robolectric.buildService(MyFirebaseMessagingService.class,
                push("gcm.notification.title", "Siege tonight", "gcm.notification.body", "Gates open at 20:00", "eventId", "siege-12"))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Siege tonight", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gates open at 20:00", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("siege-12", open.getStringExtra("eventId"));
    }

    @Test
    public void uninstallTrackingPushShowsNothing() {
        Robolectric.buildService(MyFirebaseMessagingService.class,
                push("af-uinstall-tracking", "true", "gcm.notification.title", "x"))
                .create().startCommand(0, 1);
        assertEquals(0, notifications().size());
    }
}
