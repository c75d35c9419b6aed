/*
 * Runs NetEcho probes against loopback under Robolectric and checks the text each probe hands its
 * callback. probe() starts an asynchronous probe whose callback stores "ok <content>" or "failed
 * <error>" in a map keyed by the URL it reports. It then polls that map while draining the main
 * looper, because the callback can be posted there. The tests parse the JSON that follows the
 * prefix, or compare the whole string.
 */
package com.nd.netecho.nativelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetEchoTest {
    /**
     * Keyed by the URL the callback passes back, while lookups use the caller's URL, so the two
     * must match or probe() returns null after timing out; JUnit makes a fresh instance for each
     * test, so each test starts with an empty map.
     */
    private final Map<String, String> results = new HashMap<>();

    private String probe(String url) throws InterruptedException {
        return probe(url, NetEcho.NetEchoProbeOption.HTTP);
    }

    private String probe(String url, NetEcho.NetEchoProbeOption option) throws InterruptedException {
        // A single-option set with no compression, so each call runs exactly one kind of probe.
        NetEcho.probe(url, EnumSet.of(option), NetEcho.CompressionFlag.NONE, new NetEcho.ProbeCallback() {
            public void onSuccess(String u, NetEcho.NetEchoProbeOption o, String content) {
                results.put(u, "ok " + content);
            }

            public void onFailed(String u, NetEcho.NetEchoProbeOption o, String error) {
                results.put(u, "failed " + error);
            }
        });
        // Up to 200 rounds of 50 ms, about 10 s, ending as soon as an entry for this URL appears;
        // on timeout the result is null.
        for (int i = 0; i < 200 && !results.containsKey(url); i++) {
            Thread.sleep(50);
            // Runs whatever is queued on the paused main looper, where a callback posted to the
            // main thread waits until it is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(url);
    }

    @Test
    public void httpProbeTimesARealRequest() throws Exception {
        // The HTTP server must be listening before the probe, or the request fails instead of
        // returning 200.
        StandInServer.ensureStarted();
        String result = probe("http://127.0.0.1:" + StandInServer.HTTP_PORT + "/netecho/probe");
        assertTrue(result, result.startsWith("ok "));
        // substring(3) drops the "ok " prefix and leaves the JSON log.
        JSONObject log = new JSONObject(result.substring(3));
        assertEquals(0, log.getInt("curlCode"));
        assertEquals(200, log.getInt("httpCode"));
        assertEquals("127.0.0.1", log.getString("clientIp"));
        assertTrue(log.getString("totalTime").endsWith("ms"));
    }

    @Test
    public void httpProbeOfAClosedPortFailsWithCurlCode() throws Exception {
        String result = probe("http://127.0.0.1:1/");
        assertTrue(result, result.startsWith("failed "));
        // Port 1 on loopback is expected to be closed, so the probe fails; substring(7) drops
        // "failed " before the JSON is parsed.
        assertEquals(7, new JSONObject(result.substring(7)).getInt("curlCode"));
    }

    @Test
    public void pingProbeOfAUrlWithoutHostFails() throws Exception {
        assertEquals("failed url has no host", probe("127.0.0.1", NetEcho.NetEchoProbeOption.PING));
    }

    @Test
    public void traceRouteProbeReachesLoopback() throws Exception {
        String result = probe("http://127.0.0.1:2/", NetEcho.NetEchoProbeOption.TRACEROUTE);
        // The first hop line is "1", two spaces, the address, then two more spaces before the
        // timings.
        assertTrue(result, result.startsWith("ok 1  127.0.0.1  "));
    }
}
