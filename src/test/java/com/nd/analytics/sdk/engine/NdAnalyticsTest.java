/*
 * Tests the analytics SDK end to end, from the manifest provider through init, sessions, custom
 * events and crash reports, against an HTTPS server on localhost. setUp resets the static flags
 * that would otherwise carry over from an earlier test, and config() builds the settings each init
 * uses. init() blocks until the SDK's listener answers, while serverReport() fetches what the
 * server has recorded for the app id, so a test can call the SDK and then read back its upload.
 */
package com.nd.analytics.sdk.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.provider.NdAnalyticProvider;
import com.nd.analytics.sdk.NdAnalytics;
import com.nd.analytics.sdk.NdAnalyticsListener;
import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.analytics.sdk.config.PostPolicy;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** A1-A4: the analytics SDK from its manifest provider and NdAnalytics, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NdAnalyticsTest {
    /**
     * The Robolectric application, shared by every SDK call in a test.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Brought up first so the provider's start-up and every later upload find the server
        // running.
        StandInServer.ensureStarted();
        // Android creates manifest providers before any activity; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(NdAnalyticProvider.class);
        context = RuntimeEnvironment.getApplication();
        // Each test starts as a new process would: no session, not initialized (statics outlive a test here).
        AnalyticsController.initialized = false;
        // Cleared so initOpensSession can only pass if init itself creates the session.
        ConstantParam.sessionId = null;
    }

    /** The settings NdAnalyticsComponent hands over (channel JSON ndAnalyApiDomain points at the stand-in). */
    private static AnalyConfig config() {
        AnalyConfig config = new AnalyConfig();
        config.setEnv(1);
        // Host and path only; serverReport reads back from the same host and path.
        config.setApiDomain("localhost/ndanaly");
        config.setPolicy(PostPolicy.INTERVAL);
        return config;
    }

    /** Runs init and waits for its listener, letting the main looper run meanwhile. */
    private String[] init(AnalyConfig config) throws Exception {
        // A one-element array, so the anonymous listener can write the answer the polling loop
        // reads.
        final String[] result = new String[1];
        NdAnalytics.init(context, config, new NdAnalyticsListener() {
            @Override
            public void onSuccess(String message) {
                result[0] = "ok";
            }

            @Override
            public void onFailure(int code, String message) {
                // Failures are encoded as code and message; for example code -4 with "MD5 Invalid"
                // becomes "-4:MD5 Invalid".
                result[0] = code + ":" + message;
            }
        });
        // Up to 400 rounds of 25 ms, about 10 s; idling the main looper each round lets listener
        // calls posted there run. On timeout the slot stays null and the caller's assertion fails.
        for (int i = 0; i < 400 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return result;
    }

    private static String serverReport() throws Exception {
        // The whole response body is read as UTF-8, and the stream is closed by
        // try-with-resources.
        try (InputStream in = new URL("https://localhost/ndanaly/report?appId=cq2android").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void providerBootstrapReadsManifestConfig() {
        // A non-null result shows the provider's authority is registered from the manifest; the
        // values below were read by that provider at creation.
        assertNotNull(context.getPackageManager().resolveContentProvider("com.Tq.CQ2ClientAndroid.NdAnalyticProvider", 0));
        assertTrue(NdAnalytics.isCheck());
        assertEquals("cq2android", ConstantParam.app_id);
        assertEquals("tqnd", ConstantParam.channel);
    }

    @Test
    public void initRefusedWhenChecksumDoesNotMatchAppKey() throws Exception {
        // Saved and restored in finally, in case init copies the config's key into this shared
        // static field that later tests read.
        String appKey = ConstantParam.app_key;
        AnalyConfig config = config();
        config.setAppKey("not-the-shipped-key");
        try {
            assertEquals("-4:MD5 Invalid", init(config)[0]);
        } finally {
            ConstantParam.app_key = appKey;
        }
    }

    @Test
    public void initOpensSession() throws Exception {
        assertEquals("ok", init(config())[0]);
        assertTrue(ConstantParam.sessionId.length() > 0);
    }

    @Test
    public void eventIsStoredAndReported() throws Exception {
        assertEquals("ok", init(config())[0]);
        NdAnalytics.customiseEvent(context, "open_shop", "Shop", "zone-3", "{\"gold\":5}", "game", true);
        String report = "";
        // Uploads happen asynchronously, so the report is polled every 25 ms for up to about 5 s
        // until the event shows.
        for (int i = 0; i < 200 && !report.contains("open_shop"); i++) {
            Thread.sleep(25);
            report = serverReport();
        }
        assertTrue(report, report.contains("\"target\":\"open_shop\"") && report.contains("\"eventName\":\"Shop\""));
    }

    @Test
    public void crashIsReported() throws Exception {
        assertEquals("ok", init(config())[0]);
        // Calls whatever default handler is installed, which after init must be the SDK's; the
        // report is read only once, with no polling, so the crash has to reach the server before
        // this call returns.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("crash-7431"));
        assertTrue(serverReport().contains("crash-7431"));
    }
}
