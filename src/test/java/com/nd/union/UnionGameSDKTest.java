/*
 * Drives UnionGameSDK end to end under Robolectric, against the server that
 * StandInServer.ensureStarted brings up. Before each test, fresh() resets the SDK singletons,
 * builds an activity and calls onAppCreate, so every init starts from the same state. Answers
 * reach the test through callbacks from record(), which push "code data" strings into a shared
 * queue. next() and dialog() pump the main looper until an answer or a dialog of the wanted type
 * appears. configCopy writes a changed ChannelConfig.json into external files and clears the
 * config singleton, and dropConfigCopy deletes that file after each test.
 */
package com.nd.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import com.nd.union.component.ComponentManager;
import com.nd.union.internal.SdkManager;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.ChannelConfigManager;
import com.nd.union.util.SdkPreferences;
import com.nd.union.view.AlertDialog;
import com.nd.union.view.RetryDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The union SDK's jobs as the game calls them through UnionGameSDK, against the stand-in union
 * server (ChannelConfig.json nd_sdk_api_host). Run in name order: the first successful init starts
 * the analytics SDK once per JVM, which u1u8 checks, so it comes before the other inits.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnionGameSDKTest {
    /**
     * Holds each callback as "code data"; for example, code 0 with null data becomes "0 null".
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private Application app;
    private Activity activity;

    @Before
    public void fresh() throws Exception {
        standin.server.StandInServer.ensureStarted();
        // The SDK's singletons outlive a test in Robolectric's shared sandbox.
        for (Class<?> c : new Class<?>[]{SdkManager.class, ComponentManager.class, ChannelConfigManager.class}) {
            // Each listed class must keep its singleton in a static field named instance, or
            // getDeclaredField throws NoSuchFieldException and every test fails in setup.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onAppCreate comes before any other SDK call the tests make.
        UnionGameSDK.onAppCreate(app);
    }

    @After
    public void dropConfigCopy() {
        // Deleting the copy keeps a changed config out of the next test; when no copy was written,
        // delete just returns false.
        new File(app.getExternalFilesDir(""), "ChannelConfig.json").delete();
    }

    /**
     * Generic so that one helper fits callbacks of any data type; string concatenation turns null
     * data into the text "null".
     */
    private <T> UnionCallback<T> record() {
        return new UnionCallback<T>() {
            @Override
            public void callback(int code, T data) {
                results.add(code + " " + data);
            }
        };
    }

    /** Runs the main looper until a result arrives (callbacks come through it). */
    private String next() throws InterruptedException {
        // Up to 400 rounds of an idle plus a 50 ms poll, about 20 seconds in all, before giving up
        // with null; idling first lets callbacks posted to the main looper run.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String r = results.poll(50, TimeUnit.MILLISECONDS);
            if (r != null) {
                return r;
            }
        }
        // A null here makes the caller's assertEquals fail with the expected text shown.
        return null;
    }

    /** Runs the main looper until the latest dialog is of the type (or time runs out). */
    private Dialog dialog(Class<?> type) throws InterruptedException {
        // Uses the same 400 by 50 ms budget as next(); only a dialog that is still showing counts,
        // so one already dismissed is skipped.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (type.isInstance(d) && d.isShowing()) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The app's ChannelConfig with one value changed, as an external copy the SDK reads first. */
    private void configCopy(String key, String value) throws Exception {
        // Starts from the bundled asset, so only the one key differs from the shipped config.
        JSONObject config = new JSONObject(new String(readAsset("ChannelConfig.json"), StandardCharsets.UTF_8));
        config.put(key, value);
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(""), "ChannelConfig.json"))) {
            out.write(config.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The config singleton is cleared after the write, so a config object loaded before the
        // copy existed is dropped.
        Field f = ChannelConfigManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private byte[] readAsset(String name) throws Exception {
        return app.getAssets().open(name).readAllBytes();
    }

    @Test
    public void u1u8_initThenGettersAndTrackEvent() throws Exception {
        // On success init answers "0 null"; the getters below assert the values that this config
        // yields.
        UnionGameSDK.init(activity, record());
        assertEquals("0 null", next());
        assertTrue(UnionGameSDK.isV3Api());
        assertFalse(UnionGameSDK.getDsid().isEmpty());
        assertEquals("100001", UnionGameSDK.getAppId());
        assertEquals("900001", UnionGameSDK.getUniAppId());
        assertEquals("1090", UnionGameSDK.getPlatformId());
        assertEquals("3.6.0.26051401.26051401", UnionGameSDK.getSdkVersion(activity));
        UnionGameSDK.getUniDeviceId(activity, record());
        String id = next();
        // The id must be exactly 32 lowercase hex digits after the code 0.
        assertTrue(id, id.matches("0 [0-9a-f]{32}"));

        // trackEvent reaches the analytics server the config names (ChannelConfig ndAnalyApiDomain).
        Bundle role = new Bundle();
        role.putString("roleId", "77");
        UnionGameSDK.trackEvent(activity, "enter_game", role);
        String report = "";
        // The event is sent in the background, so the server's report for this app is read up to
        // 100 times, 50 ms apart; the event arrives named with an sdk_ prefix.
        for (int i = 0; i < 100 && !report.contains("\"sdk_enter_game\""); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            // A new connection is opened each round because a response body can be read only once.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    "http://127.0.0.1:18080/ndanaly/report?appId=cq2android").openConnection();
            report = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(report, report.contains("\"sdk_enter_game\""));
    }

    @Test
    public void u4_exitAnswersTheGamesQuestion() throws Exception {
        UnionGameSDK.init(activity, record());
        assertEquals("0 null", next());
        UnionGameSDK.exitGame(activity, record());
        assertEquals("0 false", next());
    }

    @Test
    public void u3_logoutClearsTheUser() throws Exception {
        UnionGameSDK.init(activity, record());
        assertEquals("0 null", next());
        UnionUserInfo user = new UnionUserInfo();
        user.accountId = "acc1";
        user.token = "t";
        // A user is saved first so that logout has something to clear; afterwards the preference
        // reads back as an empty string, not null.
        SdkPreferences.setUnionUserInfo(app, user);
        UnionGameSDK.logout(activity, record());
        assertEquals("0 null", next());
        assertNull(UnionGameSDK.getUserInfo());
        assertEquals("", SdkPreferences.getUnionUserInfo(app));
    }

    @Test
    public void refusals_configLoad() throws Exception {
        // An app key other than the server's: the config's checksum fails; the alert ends the app.
        configCopy("uniAppKey", "00000000000000000000000000000000");
        // With a failed checksum init does not call back; the alert is the only outcome.
        UnionGameSDK.init(activity, record());
        AlertDialog alert = (AlertDialog) dialog(AlertDialog.class);
        assertEquals(app.getString(com.Tq.CQ2ClientAndroid.R.string.nd_union_load_config_checksum_invalid), alert.getContent());
        // poll() returns at once, and null shows that no callback arrived by the time the alert
        // was showing.
        assertNull(results.poll());

        // An app the server does not know: its error code and message, with a retry.
        fresh();
        configCopy("uniAppId", "123");
        UnionGameSDK.init(activity, record());
        RetryDialog retry = (RetryDialog) dialog(RetryDialog.class);
        assertTrue(retry.getMessage(), retry.getMessage().startsWith("unknown app 123"));

        // No server reachable: the network error, with a retry.
        fresh();
        // Port 9 on the loopback address is expected to have no listener, which yields the network
        // error text as the start of the message.
        configCopy("nd_sdk_api_host", "http://127.0.0.1:9");
        UnionGameSDK.init(activity, record());
        retry = (RetryDialog) dialog(RetryDialog.class);
        assertTrue(retry.getMessage(), retry.getMessage().startsWith(app.getString(com.Tq.CQ2ClientAndroid.R.string.nd_union_net_error)));
    }

    @Test
    public void u7_sendMessageReachesTheRegisteredTracerouteComponent() throws Exception {
        Bundle args = new Bundle();
        args.putString("url", "http://127.0.0.1/");
        // No init is done first: the tracerRoute component answers from sendMessage alone.
        UnionGameSDK.sendMessage(app, "tracerRoute", args, record());
        String r = next();
        assertTrue(r, r.startsWith("0 {"));
        // substring(2) drops the code 0 and the space before the JSON.
        JSONObject json = new JSONObject(r.substring(2));
        assertEquals("http://127.0.0.1/", json.getString("url"));
        assertEquals("Success", json.getString("message"));
    }
}
