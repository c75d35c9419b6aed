/*
 * Checks both parts of the login overlay across one sign-in. The particle view sits in the
 * activity's content while the sign-in dialog is open. The banner becomes visible only after the
 * dialog closes, and both go once doSendUserInfo reports entering the world.
 */
package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.Tq.C3Engine.Cocos2dxHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login overlay (banner and particles) shows over the game while signing in, and goes on entering the world. */
@RunWith(RobolectricTestRunner.class)
public class AshveilBrandingTest {

    @Test
    public void overlayShowsForLoginAndGoesOnEnteringTheWorld() throws Exception {
        CQ2ClientActivity activity = SigninHost.launch().get();
        View content = activity.findViewById(android.R.id.content);
        SigninHost.existingAccount("banner_bearer", "pass4");
        Cocos2dxHelper.doLogin();
        Dialog form = SigninHost.awaitDialog(null);
        // Particles are already present while the banner is still hidden.
        assertNotNull(GameHost.find(content, AshveilLoginParticles.class));
        assertFalse(AshveilBranding.isLoginVisible());
        SigninHost.submit(form, "banner_bearer", "pass4");
        GameHost.await(() -> !form.isShowing());
        // The banner appears only after a successful submit has closed the form.
        assertTrue(AshveilBranding.isLoginVisible());
        // Entering the world is the event that takes the overlay down; the arguments follow the
        // engine's call.
        Cocos2dxHelper.doSendUserInfo("1", "Ember", "9", "bearer", "10", "1", "0");
        GameHost.await(() -> !AshveilBranding.isLoginVisible());
        assertNull(GameHost.find(content, AshveilLoginParticles.class));
    }
}
