package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.BindThirdPlatformListDialog;
import com.nd.overseas.mvp.view.ThirdBindInfoDialog;
import com.nd.overseas.r.Res;
import com.nd.union.UnionGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


/**
 * Binding Google to the game account from the launched game (doThirdBind), its bind page,
 * the engine told the binds, and verifying and unbinding from the platform info (doThirdVerify),
 * with their refusals; the Google sign-in stand-in hands back the account the test sets, as the
 * player would pick it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdBindTest {

    @Test
    public void googleBindAndUnbindFromTheGame() throws Exception {
        CQ2ClientActivity activity = GameHost.guestInGame();
        Auth.setStandInAccount(new GoogleSignInAccount("104857600", "google-id-token-1"));

        // Backing out of Google's screen is told, and nothing is bound.
        ChannelAdapter.doThirdBind("7", 1, 1, false, 3, 1);
        GameHost.await(() -> DialogManager.getCurrent() instanceof BindThirdPlatformListDialog);
        GridView platforms = (GridView) DialogManager.getCurrent().findViewById(Res.id.nd_gv_third_login_list);
        GameHost.await(() -> platforms.getAdapter() != null && platforms.getAdapter().getCount() == 1);
        platforms.performItemClick(null, 0, 0);
        signInScreen(activity, null);
        GameHost.await(() -> activity.getString(Res.string.nd_error_cancel).equals(toast()));
        assertTrue(DialogManager.getCurrent() instanceof BindThirdPlatformListDialog);

        // Picking the account opens the bind page; its Bind ends in the game's success, and the
        // engine is handed the bound type (Google is 0).
        platforms.performItemClick(null, 0, 0);
        signInScreen(activity, new Intent());
        GameHost.tapOnPage("bind");
        GameHost.gameLog("doThirdBind BIND Success");
        assertEquals("0,", GameHost.gameLog("doThirdGetBinds strBinds:"));

        // The platform info shows the bound account; verifying signs in to Google again, and the
        // server knows that account.
        ChannelAdapter.doThirdVerify("7", 1, 1, false, 0, 3, 1);
        GameHost.await(() -> DialogManager.getCurrent() instanceof ThirdBindInfoDialog);
        String nick = ((TextView) DialogManager.getCurrent().findViewById(Res.id.nd_tv_third_login_name)).getText().toString();
        assertTrue(nick, nick.startsWith("user"));
        DialogManager.getCurrent().findViewById(Res.id.nd_tv_confirm_btn_confirm).performClick();
        signInScreen(activity, new Intent());
        GameHost.gameLog("doThirdVerify Verity Success");

        // Its unbind goes through Google and the unbind page, which refuses: it is the guest's only
        // way to log in.
        ChannelAdapter.doThirdVerify("7", 1, 1, false, 0, 3, 1);
        GameHost.await(() -> DialogManager.getCurrent() instanceof ThirdBindInfoDialog);
        DialogManager.getCurrent().findViewById(Res.id.nd_tv_confirm_btn_cancel).performClick();
        signInScreen(activity, new Intent());
        GameHost.tapOnPage("unbind");
        GameHost.await(() -> "the last way to log in cannot be unbound".equals(toast()));
        ChannelAdapter.doThirdGetBinds();
        GameHost.idle(500);
        assertEquals("0,", GameHost.gameLog("doThirdGetBinds strBinds:"));
        DialogManager.clear();

        // Another player (an account registered on the login screen) can't bind the same Google
        // account: the page refuses it, and the engine is not told.
        UnionGameSDK.logout(activity);
        GameHost.signIn(activity, Res.id.nd_tv_fast_register_link);
        long told = ShadowLog.getLogsForTag("ConquerOnline").stream().filter(l -> l.msg.startsWith("doThirdBind BIND")).count();
        ChannelAdapter.doThirdBind("7", 1, 1, false, 3, 1);
        GameHost.await(() -> DialogManager.getCurrent() instanceof BindThirdPlatformListDialog);
        GridView list = (GridView) DialogManager.getCurrent().findViewById(Res.id.nd_gv_third_login_list);
        GameHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        signInScreen(activity, new Intent());
        GameHost.tapOnPage("bind");
        GameHost.await(() -> "this account is already bound to another user".equals(toast()));
        GameHost.idle(500);
        assertTrue(String.valueOf(DialogManager.getCurrent()), DialogManager.getCurrent() instanceof BindThirdPlatformListDialog);
        assertEquals(told, ShadowLog.getLogsForTag("ConquerOnline").stream().filter(l -> l.msg.startsWith("doThirdBind BIND")).count());

        // With a Google account of its own it binds, and, not being a guest, unbinds it again: the
        // SDK's unbind answer (104) reaches the game as 6.
        Auth.setStandInAccount(new GoogleSignInAccount("104857601", "google-id-token-3"));
        list.performItemClick(null, 0, 0);
        signInScreen(activity, new Intent());
        GameHost.tapOnPage("bind");
        GameHost.await(() -> ShadowLog.getLogsForTag("ConquerOnline").stream().filter(l -> l.msg.startsWith("doThirdBind BIND")).count() > told);
        ChannelAdapter.doThirdVerify("7", 1, 1, false, 0, 3, 1);
        GameHost.await(() -> DialogManager.getCurrent() instanceof ThirdBindInfoDialog);
        DialogManager.getCurrent().findViewById(Res.id.nd_tv_confirm_btn_cancel).performClick();
        signInScreen(activity, new Intent());
        GameHost.tapOnPage("unbind");
        GameHost.gameLog("doThirdVerify unbind faild");
    }

    /** Google's sign-in screen, started for a result: the player picks the account, or backs out (null). */
    private static void signInScreen(Activity activity, Intent picked) throws Exception {
        GameHost.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? null
                : ((TextView) toast.getView().findViewById(Res.id.nd_tv_toast_message)).getText().toString();
    }
}
