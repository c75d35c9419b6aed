/*
 * One test launches the game and drives the activity's pause, resume, stop and destroy. It checks
 * the AshveilForeground log joined in order after each step, so any missing, extra or reordered
 * line fails the test.
 */
package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

/** Once the engine runs, the activity's lifecycle reaches ChannelAdapter (here seen in AccountForeground). */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    private static String foregroundLog() {
        return ShadowLog.getLogsForTag("AshveilForeground").stream().map(l -> l.msg).collect(Collectors.joining(","));
    }

    @Test
    public void pauseAndResumeReachTheChannel() throws Exception {
        ActivityController<CQ2ClientActivity> controller = GameHost.launchGame();
        // The launch's own lifecycle lines are cleared, so only the steps below are counted.
        ShadowLog.clear();
        controller.pause();
        assertEquals("Activity paused", foregroundLog());
        controller.resume();
        assertEquals("Activity paused,Activity resumed", foregroundLog());
        controller.pause().stop().destroy();
        // Two more paused lines follow, so stop or destroy also reports paused.
        assertEquals("Activity paused,Activity resumed,Activity paused,Activity paused", foregroundLog());
    }
}
