/*
 * Drives the union SDK under Robolectric and checks what it answers and what reaches the analytics
 * server that StandInServer runs. Both tests start the SDK with onAppCreate and collect callback
 * answers in the shared results list. The first test initializes, sends a net echo probe and a
 * game event, then polls the server's report until both appear. The second asks for the emulator
 * check. The polling loops both idle the main looper and sleep, because answers can come from
 * other threads as well as from posted main-thread work.
 */
package com.nd.union.component.ndanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.nd.analytics.provider.NdAnalyticProvider;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * Component events reach com.nd.analytics and its server (ChannelConfig.json ndAnalyApiDomain):
 * the SDK's own events ("onEvent") and other components' log events ("onLogEvent").
 */
@RunWith(RobolectricTestRunner.class)
public class NdAnalyticsComponentTest {
    /**
     * Each callback made through record() appends "code data", so code 0 with null data becomes "0
     * null". The assertions compare the list's toString. JUnit 4 builds a new instance for each
     * test, so every test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    private <T> UnionCallback<T> record() {
        return new UnionCallback<T>() {
            @Override
            public void callback(int code, T data) {
                results.add(code + " " + data);
            }
        };
    }

    /**
     * Reads the server's report for appId cq2android as UTF-8 text. The polling loop below fetches
     * it again after every idle, because events reach the server asynchronously.
     */
    private static String serverReport() throws Exception {
        try (InputStream in = new URL("https://localhost/ndanaly/report?appId=cq2android").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void componentEventsAreReported() throws Exception {
        StandInServer.ensureStarted();
        // Sets up NdAnalyticProvider through Robolectric before the SDK starts, so the provider
        // already exists when init runs.
        Robolectric.setupContentProvider(NdAnalyticProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        UnionGameSDK.onAppCreate(app);
        // Init starts the analytics component (initNdAnalytics) with the channel's settings.
        UnionGameSDK.init(Robolectric.buildActivity(Activity.class).setup().get(), record());
        // Init answers asynchronously. The loop runs up to 200 rounds of idle plus a 25 ms sleep
        // (about 5 s) and stops as soon as the first callback is recorded.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("[0 null]", results.toString());
        // Clears init's answer, so the next assertion sees only what onEvent answers.
        results.clear();

        // A net echo probe of the stand-in server: its HTTP timing goes up as sdk_net_curl.
        Bundle echo = new Bundle();
        // The one probe URL points at StandInServer's HTTP port. No callback is passed, so the
        // probe's outcome can only be seen in the server report, as an sdk_net_curl entry carrying
        // httpCode.
        echo.putStringArrayList("echoUrlList", new java.util.ArrayList<>(java.util.Arrays.asList(
                "http://127.0.0.1:" + StandInServer.HTTP_PORT + "/netecho/probe")));
        UnionGameSDK.sendMessage(app, "onNetEchoEvent", echo);

        Bundle event = new Bundle();
        event.putString("category", "game");
        event.putString("eventCode", "open_forge");
        event.putString("eventName", "Forge");
        event.putString("extra", "{\"roleId\":\"r-88\"}");
        event.putBoolean("immediately", true);
        UnionGameSDK.sendMessage(app, "onEvent", event, record());
        // No looper idle comes between sendMessage and this check, so onEvent must answer "0 null"
        // within the call itself.
        assertEquals("[0 null]", results.toString());

        String report = "";
        // Keeps polling (200 rounds, 25 ms apart) until the report contains both open_forge and
        // sdk_net_curl. The asserts below pass the last report as their failure message.
        for (int i = 0; i < 200 && !(report.contains("open_forge") && report.contains("sdk_net_curl")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            report = serverReport();
        }
        assertTrue(report, report.contains("\"target\":\"open_forge\"") && report.contains("r-88"));
        assertTrue(report, report.contains("\"target\":\"sdk_net_curl\"") && report.contains("httpCode"));
        // AppsFlyer's start (onAppCreate -> initAppsflyer) is logged through "onLogEvent".
        assertTrue(report, report.contains("\"target\":\"af_init_success\""));
    }

    @Test
    public void emulatorCheckAnswersForThisDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UnionGameSDK.onAppCreate(app);
        // The check is sent with a null bundle and needs no StandInServer.
        UnionGameSDK.sendMessage(app, "checkEmulator", null, record());
        // Up to 100 rounds of a 10 ms sleep followed by an idle, stopping at the first answer.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On the Robolectric device the check answers code 0 with data false.
        assertEquals("[0 false]", results.toString());
    }
}
