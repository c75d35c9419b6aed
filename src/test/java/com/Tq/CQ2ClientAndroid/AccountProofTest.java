package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.Tq.C3Engine.Cocos2dxHelper;
import com.Tq.C3Engine.EngineRecord;
import com.Tq.C3Engine.RelayNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Union token: the engine's doGetUnionToken asks the sign-in server for a fresh proof. */
@RunWith(RobolectricTestRunner.class)
public class AccountProofTest {

    @Test
    public void unionTokenIsAFreshProofOfTheSignedInAccount() throws Exception {
        SigninHost.launch();
        SigninHost.signIn("token_bearer", "pass1");
        String signInProof = EngineRecord.loginAge();
        ShadowLog.clear();
        Cocos2dxHelper.doGetUnionToken();
        GameHost.await(() -> SigninHost.logged("AshveilLoginRetry", "Fresh proof accepted"));
        // The engine's token is the server's new 16-hex proof, not the one given at sign-in.
        GameHost.await(() -> EngineRecord.unionToken().matches("[0-9a-f]{16}"));
        assertNotEquals(signInProof, EngineRecord.unionToken());
    }

    @Test
    public void anAnswerThatIsNoProofOfTheAccountIsRefused() throws Exception {
        SigninHost.launch();
        // A new process has no signed-in account: the token request fails and the engine gets "".
        AccountProof.setActiveCredentials("", "");
        RelayNative.nativeSetUnionToken("an earlier token");
        Cocos2dxHelper.doGetUnionToken();
        GameHost.await(() -> ShadowToast.showedToast("Cannot verify your login. Please sign in again."));
        GameHost.await(() -> EngineRecord.unionToken().isEmpty());
        assertNull(AccountProof.parseProof("bearer", "err Wrong account name or password."));
        assertNull(AccountProof.parseProof("bearer", "ok someone_else 0123456789abcdef"));
        assertNull(AccountProof.parseProof("bearer", "ok bearer 0123456789ABCDEF"));
        assertNull(AccountProof.parseProof("bearer", "ok bearer 0123456789abcde"));
        assertEquals("0123456789abcdef", AccountProof.parseProof("bearer", "ok bearer 0123456789abcdef"));
    }
}
