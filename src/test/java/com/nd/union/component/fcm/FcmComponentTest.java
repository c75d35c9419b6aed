/*
 * Tests the FCM component by starting MyFirebaseMessagingService through Robolectric with intents
 * built by hand. setUp starts the local server, resets three SDK singletons and runs onAppCreate.
 * One test inits the SDK, passes appId and platformId with setFcmParam and delivers a NEW_TOKEN
 * intent, then polls the server's token list. The other tests deliver MESSAGING_EVENT intents
 * built by push() and check the posted notifications.
 */
package com.nd.union.component.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.ComponentManager;
import com.nd.union.internal.SdkManager;
import com.nd.union.util.ChannelConfigManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages reach the manifest's FCM service (MyFirebaseMessagingService) and become notifications. */
@RunWith(RobolectricTestRunner.class)
public class FcmComponentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        standin.server.StandInServer.ensureStarted();
        // The SDK's singletons outlive a test in Robolectric's shared sandbox; the app starts anew.
        for (Class<?> c : new Class<?>[]{SdkManager.class, ComponentManager.class, ChannelConfigManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        UnionGameSDK.onAppCreate(app);
    }

    /**
     * Reads the tokens the server holds for app 100001, the id that getAppId returns under this
     * config.
     */
    private static String tokensOnServer() throws Exception {
        try (InputStream in = new URL("https://localhost/jsdk/notifypush/tokens?appId=100001").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void newTokenIsPostedWithTheAppsRegistration() throws Exception {
        final List<Integer> init = new ArrayList<>();
        UnionGameSDK.init(Robolectric.buildActivity(android.app.Activity.class).setup().get(), new UnionCallback<Void>() {
            @Override
            public void callback(int code, Void data) {
                init.add(code);
            }
        });
        // Waits up to about 5 seconds for init without asserting its code; the parameters below
        // read getAppId and getPlatformId after it.
        for (int i = 0; i < 200 && init.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Bundle param = new Bundle();
        param.putString("appId", UnionGameSDK.getAppId());
        // platformId is sent as an int parsed from the string getter, so "1090" becomes 1090; the
        // server's list then shows it as the string "1090".
        param.putInt("platformId", Integer.parseInt(UnionGameSDK.getPlatformId()));
        UnionGameSDK.sendMessage(app, "setFcmParam", param);
        // startCommand on the created service delivers the intent, which carries the token in its
        // extras.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-7f21c9"))
                .create().startCommand(0, 1);
        String tokens = "";
        // The token is posted in the background, so the list is fetched again each round, for up
        // to about 5 seconds.
        for (int i = 0; i < 200 && !tokens.contains("fcm-7f21c9"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            tokens = tokensOnServer();
        }
        assertTrue(tokens, tokens.contains("\"deviceToken\":\"fcm-7f21c9\"") && tokens.contains("\"platformId\":\"1090\""));
    }

    /**
     * kv alternates keys and values and must hold an even count; with an odd count, reading the
     * last key's value throws ArrayIndexOutOfBoundsException.
     */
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
        // One idle lets work posted to the main looper finish before the notifications are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Siege tonight", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gates open at 20:00", n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent exposes the intent inside the PendingIntent, which shows that the eventId
        // extra is carried through to a tap.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("siege-12", open.getStringExtra("eventId"));
    }

    @Test
    public void uninstallTrackingPushShowsNothing() {
        // A message carrying af-uinstall-tracking produces no notification, even when a title is
        // present.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                push("af-uinstall-tracking", "true", "gcm.notification.title", "x"))
                .create().startCommand(0, 1);
        assertEquals(0, notifications().size());
    }
}
