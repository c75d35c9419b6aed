/*
 * Sends the union message "uploadLogWithOss" twice against StandInServer. The first send names a
 * log directory that does not exist and expects code -1 with the component's message. The second
 * names a real directory holding client.log, takes the object URL from the callback, and polls
 * that URL until a GET answers 200. It then unzips the stored bytes and compares the log's text.
 */
package com.nd.union.component.oss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.ComponentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.server.StandInServer;

/**
 * The union message "uploadLogWithOss" reaches the OSS upload component, which zips the log
 * directory, gets a token from the stand-in and uploads the zip there; a failure answers -1 and its reason.
 */
@RunWith(RobolectricTestRunner.class)
public class OssUploadComponentTest {

    @Test
    public void logsArriveAtTheStandInStore() throws Exception {
        StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        File logDir = new File(app.getFilesDir(), "gamelogs");
        logDir.mkdirs();
        Files.write(new File(logDir, "client.log").toPath(), "line 1\nline 2\n".getBytes(StandardCharsets.UTF_8));
        // ComponentManager must be initialized with the application before checkComponent can find
        // the OSS upload component.
        ComponentManager.getInstance().init(app);
        assertTrue(ComponentManager.getInstance().checkComponent(OssUploadComponent.class.getName()));

        // A log directory that isn't there: -1, and the upload's reason as the message.
        String[] url = new String[1];
        Bundle bundle = new Bundle();
        bundle.putString("logPath", new File(logDir, "none").getPath());
        bundle.putString("logSuffix", "log");
        UnionGameSDK.sendMessage(app, "uploadLogWithOss", bundle, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String data) {
                // Records the result code together with the callback's getMessage(), which carries
                // the failure reason.
                url[0] = resultCode + " " + getMessage();
            }
        });
        // One idle is enough here, because the missing directory is answered without any network
        // call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-1 log dir is no exists", url[0]);
        url[0] = null;
        // Reuses the bundle, so logSuffix stays "log" and only the path changes.
        bundle.putString("logPath", logDir.getPath());
        UnionGameSDK.sendMessage(app, "uploadLogWithOss", bundle, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String data) {
                url[0] = data;
            }
        });
        byte[] stored = null;
        // Polls up to 200 times, 50 ms apart. Once the callback has given a URL, each round tries
        // a GET. Any status other than 200 (for example, the upload not finished yet) just leads
        // to another round.
        for (int i = 0; i < 200 && stored == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            if (url[0] != null) {
                HttpURLConnection c = (HttpURLConnection) new URL(url[0]).openConnection();
                if (c.getResponseCode() == 200) {
                    try (InputStream in = c.getInputStream()) {
                        stored = in.readAllBytes();
                    }
                }
            }
        }
        assertTrue("no object at " + url[0], stored != null);
        // The stored object's URL sits on port 18080 under bucket nd-client-logs, with a key
        // starting with logs/.
        assertTrue(url[0], url[0].startsWith("http://127.0.0.1:18080/oss/nd-client-logs/logs/"));
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(stored))) {
            // Only the first zip entry is checked. Its name ends with client.log and its content
            // is the two lines written above.
            ZipEntry entry = zip.getNextEntry();
            assertTrue(entry.getName().endsWith("client.log"));
            assertEquals("line 1\nline 2\n", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
