/*
 * Drives a signed-in game through two recovery paths and checks each one by toasts, log lines and
 * the values the engine recorded. In the first, an analytics event that reports a failed
 * game-server login must bring a single retry. In the second, a pause and resume after entering
 * the world must start a fresh authentication and a reconnect. Awaited log lines are read only
 * after ShadowLog.clear, so output from the sign-in cannot satisfy them.
 */
package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.Tq.C3Engine.Cocos2dxHelper;
import com.Tq.C3Engine.EngineRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A lost server login is retried once; coming back to the foreground re-authenticates and reconnects. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginRetryTest {

    @Test
    public void aFailedGameServerLoginIsRetriedOnce() throws Exception {
        SigninHost.launch();
        SigninHost.signIn("retry_rider", "pass2");
        // Clearing here means the awaited retry line can only come from the failure event sent
        // below.
        ShadowLog.clear();
        // The login click and then the failure are reported through the analytics call the engine
        // uses; the retry is expected to follow from these two events alone.
        Cocos2dxHelper.analyticsCustomizeEvent("Login", "Click_Login", "", "");
        Cocos2dxHelper.analyticsCustomizeEvent("Login", "EVENT_FAIL_GAME_SERVER_LOGIN", "", "");
        GameHost.await(() -> ShadowToast.showedToast("Connection interrupted. Retrying once…"));
        GameHost.await(() -> SigninHost.logged("AshveilLoginRetry", "Native reconnect started"));
    }

    @Test
    public void returningToTheForegroundSignsInAgainAndReconnects() throws Exception {
        ActivityController<CQ2ClientActivity> game = SigninHost.launch();
        SigninHost.signIn("night_owl", "pass3");
        // The proof from the first sign-in is kept so the foreground path can be shown to hand
        // over a new one.
        String proof = EngineRecord.loginAge();
        Cocos2dxHelper.doSendUserInfo("1", "Ember", "7", "owl", "10", "1", "0");
        // The pause below must come after the entered-world snapshot is logged, so the foreground
        // path runs for a player already in the world.
        GameHost.await(() -> SigninHost.logged("AshveilForeground", "Entered-world snapshot: 1"));
        ShadowLog.clear();
        game.pause().resume();
        GameHost.await(() -> SigninHost.logged("AshveilForeground", "Foreground reconnect started"));
        // No wait is needed: once the reconnect line is logged, the authentication line is
        // expected to be there already.
        assertTrue(SigninHost.logged("AshveilForeground", "Foreground authentication started"));
        // The engine was told the account again, with a fresh proof.
        assertEquals("night_owl", EngineRecord.loginUserId());
        assertNotEquals(proof, EngineRecord.loginAge());
    }
}
