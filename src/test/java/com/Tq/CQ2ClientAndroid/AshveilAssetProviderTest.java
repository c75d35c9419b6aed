package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.SigninRoutes;

/**
 * The installer provider puts the login files into the resource folder and points the
 * resource endpoints at its loopback proxy, which forwards the engine's requests to the HTTPS origin.
 */
@RunWith(RobolectricTestRunner.class)
public class AshveilAssetProviderTest {

    @Test
    public void loginFilesInstalledAndResourceRequestsForwarded() throws Exception {
        // The first start's resource copy replaces the resource folder; the provider, created again
        // on the next start of the app before its activity, installs its files over that copy.
        SigninHost.launch();
        CQ2ClientActivity activity = SigninHost.launch().get();
        assertTrue(AshveilAssetProvider.endpointsReady());
        File res = new File(activity.getResPath());
        assertArrayEquals(activity.getAssets().open("ConquerRes/fgui/ui_dengru.fui").readAllBytes(),
                Files.readAllBytes(new File(res, "fgui/ui_dengru.fui").toPath()));
        String ini = new String(Files.readAllBytes(new File(res, "ini/autocheckc3.ini").toPath()), "UTF-8");
        Matcher verify = Pattern.compile("(?m)^Verify_URL=(http://127\\.0\\.0\\.1:\\d+/ydzf/android/zf/check/nextcheck)$").matcher(ini);
        assertTrue(ini, verify.find());

        // The engine's resource check, through the proxy named in the ini.
        HttpURLConnection head = (HttpURLConnection) new URL(verify.group(1) + "/version.dat").openConnection();
        head.setRequestMethod("HEAD");
        assertEquals(200, head.getResponseCode());
        HttpURLConnection get = (HttpURLConnection) new URL(verify.group(1) + "/version.dat").openConnection();
        get.setRequestProperty("Range", "bytes=10-");
        assertEquals(206, get.getResponseCode());
        byte[] origin = Files.readAllBytes(new File("stubs/data/signin/zf/check/nextcheck/version.dat").toPath());
        assertEquals(String.valueOf(origin.length), head.getHeaderField("Content-Length"));
        assertEquals(new String(origin, 10, origin.length - 10, "UTF-8"), new String(get.getInputStream().readAllBytes(), "UTF-8"));
        assertTrue(SigninRoutes.REQUESTS.contains("GET /ydzf/android/zf/check/nextcheck/version.dat bytes=10-"));
    }
}
