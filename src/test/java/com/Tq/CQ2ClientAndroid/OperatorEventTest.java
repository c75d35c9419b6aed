/*
 * One test sends an account-server socket failure through the activity and a failed game-server
 * login through the engine's analytics call. It expects exactly one AshveilLoginRetry line per
 * event.
 */
package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertEquals;

import com.Tq.C3Engine.Cocos2dxHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

/** Operator and analytics events reach the login-retry handler. */
@RunWith(RobolectricTestRunner.class)
public class OperatorEventTest {

    @Test
    public void operatorAndAnalyticsEventsReachTheirHandler() throws Exception {
        CQ2ClientActivity activity = GameHost.launchGame().get();
        // The launch's log lines are cleared, so only the two events below count.
        ShadowLog.clear();
        activity.SendOperatorEvent("EVENT_ACCOUNT_SERVER_FAIL_INIT_SOCKET");
        Cocos2dxHelper.analyticsCustomizeEvent("Login", "EVENT_FAIL_GAME_SERVER_LOGIN", "login failed", "{}");
        // Exactly two equal lines: a dropped or doubled delivery changes the joined string.
        assertEquals("Native transport failure observed,Native transport failure observed",
                ShadowLog.getLogsForTag("AshveilLoginRetry").stream().map(l -> l.msg).collect(Collectors.joining(",")));
    }
}
