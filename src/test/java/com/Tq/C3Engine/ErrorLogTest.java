/*
 * Checks that SendErrorLogToHttp delivers text to the error-log endpoint, by polling that
 * endpoint's kept log until the line appears.
 */
package com.Tq.C3Engine;

import static org.junit.Assert.assertTrue;

import com.Tq.CQ2ClientAndroid.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.server.StandInServer;

/** The engine's error log goes to the error-log endpoint, which keeps it. */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

    private static String serverLog() throws Exception {
        // Reads the whole errorlog body as UTF-8 on each poll; try-with-resources closes the
        // stream every time.
        try (InputStream in = new URL("https://localhost/errorlog").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void errorLogReachesTheServer() throws Exception {
        StandInServer.ensureStarted();
        GameHost.launchGame();
        // nanoTime makes the line unique, so entries kept from earlier runs cannot satisfy the
        // check.
        String text = "render failed at frame " + System.nanoTime();
        Cocos2dxHelper.SendErrorLogToHttp(text);
        GameHost.await(() -> {
            try {
                // The kept entry is expected to carry a [1.0] prefix before the text.
                return serverLog().contains("[1.0] " + text);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
