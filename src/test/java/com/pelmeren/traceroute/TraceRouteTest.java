/*
 * Runs TraceRoute against the loopback address twice in a row. The first run must succeed with hop
 * 1 at 127.0.0.1. The second, coming within the repeat limit set before each run, must fail with
 * CODE_LIMITED.
 */
package com.pelmeren.traceroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TraceRouteTest {
    /**
     * Holds at most four results. Each trace adds either "ok <data>" on success or "failed <code>"
     * on failure.
     */
    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);

    /**
     * Starts a trace and blocks up to 60 s for its result. On timeout it returns null, which then
     * fails the assertions.
     */
    private String trace(String url) throws InterruptedException {
        TraceRoute.getInstance().setLimitRepeatTime(30).trace(RuntimeEnvironment.getApplication(),
                new TracerParam(url, 1, true, new TraceRouteCallback() {
                    public void onSuccess(TraceRouteResult result) {
                        results.add("ok " + result.getData());
                    }

                    public void onUpdate(String log) {
                    }

                    public void onFailed(int code, String reason) {
                        results.add("failed " + code);
                    }

                    public void onCancel() {
                    }
                }));
        return results.poll(60, TimeUnit.SECONDS);
    }

    @Test
    public void traceReachesLoopbackThenRepeatIsLimited() throws Exception {
        String first = trace("http://127.0.0.1/");
        assertTrue(first, first.startsWith("ok 1  127.0.0.1  "));
        // Both calls set the same repeat limit, so the immediate second trace of the same URL is
        // refused.
        assertEquals("failed " + TraceRoute.CODE_LIMITED, trace("http://127.0.0.1/"));
    }
}
