/*
 * Covers the game's own account dialogs as the engine opens them. The flows are sign-in with an
 * existing account, renewal while the banner shows, switching to a saved account, registration
 * with refusal of a taken name, and refusal of empty or wrong credentials. Each flow opens a
 * dialog through Cocos2dxHelper and fills it via SigninHost. It then checks what EngineRecord
 * captured and what SavedAccounts holds. Dialogs are chained: each awaitDialog call is given the
 * dialog shown before it, or null for the first one.
 */
package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.Tq.C3Engine.Cocos2dxHelper;
import com.Tq.C3Engine.EngineRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;

/** Sign-in and switch, registration: the engine's doLogin / doSDKSwitchAccount open the game's own dialog. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void signInIsSavedRenewedAndOfferedOnSwitch() throws Exception {
        CQ2ClientActivity activity = SigninHost.launch().get();
        // The account is created before the dialog opens, so the submit below names an account
        // that exists.
        SigninHost.existingAccount("ember_knight", "s3cret");
        Cocos2dxHelper.doLogin();
        Dialog form = SigninHost.awaitDialog(null);
        SigninHost.submit(form, "ember_knight", "s3cret");
        GameHost.await(() -> !form.isShowing());
        // The success must not appear under the channel SDK's login callback name.
        assertFalse(SigninHost.logged("AccountLogin", "nativeChannelCommonSdkOnLogin"));
        // The engine got success, the account, the app id and the server's 16-hex proof.
        assertEquals(1, EngineRecord.loginResult());
        assertEquals("ember_knight", EngineRecord.loginUserId());
        // The user-name slot carries the app id, not the account name.
        assertEquals(ChannelAdapter.GetAppId(), EngineRecord.loginUserName());
        String proof = EngineRecord.loginAge();
        // The proof is passed as the failure message so a mismatch shows its value; the pattern
        // needs exactly 16 lowercase hex digits, e.g. 0123456789abcdef.
        assertTrue(proof, proof.matches("[0-9a-f]{16}"));
        assertEquals(Collections.singletonList("ember_knight"), new SavedAccounts(activity).names());
        // While the login banner shows, the sign-in is renewed every 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        GameHost.await(() -> SigninHost.logged("AccountLogin", "Login authorization renewed"));

        Cocos2dxHelper.doSDKSwitchAccount();
        Dialog picker = SigninHost.awaitDialog(form);
        // Saved rows are found by tag, and each row's tag is its account name; the one saved
        // account is row 0.
        ViewGroup rows = picker.getWindow().getDecorView().findViewWithTag("ashveil.account.savedRows");
        assertEquals("ember_knight", rows.getChildAt(0).getTag());
        SigninHost.view(picker, "nd_tv_confirm_btn_confirm").performClick();
        GameHost.await(() -> !picker.isShowing());
        assertFalse(SigninHost.logged("AccountLogin", "nativeChannelCommonSdkOnSwitchAccount"));
        // The switch tells the engine the saved account with a fresh proof.
        assertEquals(1, EngineRecord.switchResult());
        assertEquals("ember_knight", EngineRecord.switchUserId());
        assertTrue(EngineRecord.switchAge().matches("[0-9a-f]{16}"));
        // A switch obtains a new proof, so it differs from the one given at sign-in.
        assertNotEquals(proof, EngineRecord.switchAge());
    }

    @Test
    public void registrationCreatesTheAccountAndRefusesATakenName() throws Exception {
        CQ2ClientActivity activity = SigninHost.launch().get();
        Cocos2dxHelper.doLogin();
        Dialog form = SigninHost.awaitDialog(null);
        // The fast-register link opens the registration dialog on top of the sign-in form.
        SigninHost.view(form, "nd_tv_fast_register_link").performClick();
        Dialog register = SigninHost.awaitDialog(form);
        // Email and confirmation are set directly; submit fills the name and the password, which
        // matches the confirmation here.
        AshveilAccountUi.registrationField(register, AshveilAccountUi.EMAIL).setText("ash@example.com");
        AshveilAccountUi.registrationField(register, AshveilAccountUi.CONFIRM).setText("cinder9");
        SigninHost.submit(register, "ash_walker", "cinder9");
        GameHost.await(() -> !register.isShowing());
        // Registration saves the new name, and it is the only saved entry.
        assertEquals(Collections.singletonList("ash_walker"), new SavedAccounts(activity).names());
        assertEquals("ash_walker", EngineRecord.loginUserId());

        Cocos2dxHelper.doSDKSwitchAccount();
        Dialog picker = SigninHost.awaitDialog(register);
        // The other-account link leads back to a sign-in form, and from there registration is
        // opened again.
        SigninHost.view(picker, "nd_other_account_login").performClick();
        Dialog again = SigninHost.awaitDialog(picker);
        SigninHost.view(again, "nd_tv_fast_register_link").performClick();
        Dialog taken = SigninHost.awaitDialog(again);
        AshveilAccountUi.registrationField(taken, AshveilAccountUi.EMAIL).setText("other@example.com");
        AshveilAccountUi.registrationField(taken, AshveilAccountUi.CONFIRM).setText("other1");
        SigninHost.submit(taken, "ash_walker", "other1");
        // The taken-name answer arrives later, so it is awaited; the dialog stays open for a
        // correction.
        assertEquals("This account name is already taken.", SigninHost.awaitMessage(taken));
        assertTrue(taken.isShowing());
        taken.dismiss();
        // Runs the main-looper work queued by the dismissal before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefusedInTheDialog() throws Exception {
        SigninHost.launch();
        SigninHost.existingAccount("cinder_mage", "right1");
        Cocos2dxHelper.doLogin();
        Dialog form = SigninHost.awaitDialog(null);
        // An empty password is refused at once, so the message is read without waiting.
        SigninHost.submit(form, "cinder_mage", "");
        assertEquals("Enter your account and password.", SigninHost.message(form));
        // The log is cleared before the server-checked attempt with a wrong password.
        ShadowLog.clear();
        SigninHost.submit(form, "cinder_mage", "wrong1");
        assertEquals("Wrong account name or password.", SigninHost.awaitMessage(form));
        assertTrue(form.isShowing());
        // The refused sign-in must not reach the engine as this account.
        assertNotEquals("cinder_mage", EngineRecord.loginUserId());
        form.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
