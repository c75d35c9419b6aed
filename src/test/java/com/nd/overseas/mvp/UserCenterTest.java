/*
 * Drives the user center and the account web pages through NdOverseasSdk for a logged-in guest,
 * against the server StandInServer starts. Each test begins from Screens.start and reads the top
 * dialog through DialogManager, typing, tapping and reading toasts as a user would. The Google
 * tests return the sign-in screen's result by hand: bindGoogle opens the center, taps the single
 * platform, confirms if asked and passes the started activity's request code to onActivityResult.
 * The web page tests fetch the loaded URL with GameHost.get and call the page's JavaScript bridge
 * by reflection. Screens.Reset clears dialogs, the facade and the kept accounts after each test.
 */
package com.nd.overseas.mvp;

import static com.nd.overseas.mvp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.Tq.CQ2ClientAndroid.GameHost;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.AccountCancellationWebTokenDialog;
import com.nd.overseas.mvp.view.BindConfirmDialog;
import com.nd.overseas.mvp.view.BindEmailNewDialog;
import com.nd.overseas.mvp.view.ConfirmDialog;
import com.nd.overseas.mvp.view.LoginDialog;
import com.nd.overseas.mvp.view.ThirdLoginDialog;
import com.nd.overseas.mvp.view.UserCenterDialog;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The user center and the account's web pages, from NdOverseasSdk (openUserCenter,
 * extraAction) for a logged-in guest, against the stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * After each test the rule waits 1.5 s for pending requests, then clears dialogs and nulls the
     * facade and the account store.
     */
    @Rule
    public final Screens.Reset reset = new Screens.Reset();

    /** The user center shows the guest; binding an e-mail refuses a bad address and a wrong code. */
    @Test
    public void userCenterBindEmail() throws Exception {
        // start gives a new activity with the SDK initialised, account login as the main type, no
        // user and no dialog open.
        Activity activity = start();
        Answer guest = new Answer();
        NdOverseasSdk.guestLogin(activity, guest);
        waitFor(() -> guest.code != null);
        // New e-mail binding is switched on after the guest login and before the center opens; the
        // row tapped below must then open BindEmailNewDialog.
        NdSdkFacade.getInstance().getAppInfo().setUseNewEmailBind(true);
        Answer center = new Answer();
        NdOverseasSdk.openUserCenter(activity, null, center);
        waitFor(() -> top() instanceof UserCenterDialog);
        assertEquals("Guest account", text(Res.id.nd_uc_tv_username));
        assertTrue(view(Res.id.nd_uc_tv_email_bind_now).isShown());

        tap(Res.id.nd_uc_layout_bind_email_info);
        assertTrue(top() instanceof BindEmailNewDialog);
        type(Res.id.nd_et_bind_mail, "not-mail");
        // The bad address is refused without a server answer: the toast is read right after tap's
        // 100 ms idle, with no waitFor.
        tap(Res.id.nd_btn_send_mail_verify_code);
        assertEquals("That e-mail address is not valid.", toast());
        type(Res.id.nd_et_bind_mail, "player@example.com");
        tap(Res.id.nd_btn_send_mail_verify_code);
        waitFor(() -> "Code sent.".equals(toast()));
        // Once the code has gone out, the send button stays disabled.
        assertFalse(view(Res.id.nd_btn_send_mail_verify_code).isEnabled());
        type(Res.id.nd_et_mail_verify_code, "000000");
        type(Res.id.nd_et_pwd, "secret 12");
        // The password field drops the space: "secret 12" reads back as "secret12".
        assertEquals("secret12", text(Res.id.nd_et_pwd));
        type(Res.id.nd_et_pwd, "secret12");
        type(Res.id.nd_et_pwd_again, "secret12");
        ((CheckBox) view(Res.id.nd_cb_agreement)).setChecked(true);
        // The server refuses the code 000000 with its own message, and the bind screen stays open.
        tap(Res.id.nd_btn_bind_mail);
        waitFor(() -> "verify code incorrect".equals(toast()));
        assertTrue(top() instanceof BindEmailNewDialog);

        // Back on the bind screen returns to the user center under it once 200 ms have passed.
        top().onBack();
        idle(200);
        assertTrue(top() instanceof UserCenterDialog);
        // Confirm closes the center and answers its listener with 0 and the same guest's user
        // name.
        tap(Res.id.nd_uc_btn_confirm);
        assertNull(top());
        assertEquals(Integer.valueOf(0), center.code);
        assertEquals(guest.user.getUserName(), center.user.getUserName());
    }

    /**
     * The user center binds Google to the guest (the sign-in stand-in hands back the account the
     * test sets, the host hands the screen's result to the SDK); the unbind page keeps the guest's
     * only way to log in, Google logs in to that account, and another account can't bind it.
     */
    @Test
    public void userCenterBindGoogle() throws Exception {
        Activity activity = start();
        // Every Google sign-in in this test hands back this account until it is cleared at the
        // end.
        Auth.setStandInAccount(new GoogleSignInAccount("209715200", "google-id-token-2"));
        // The second account is made first; other holds its name and password, used at the end to
        // bind the same Google account a second time.
        String[] other = registerAndLogOut(activity);
        Answer guest = new Answer();
        NdOverseasSdk.guestLogin(activity, guest);
        waitFor(() -> guest.code != null);
        String guestUin = guest.user.getUin();
        bindGoogle(activity, null);
        // After the success toast the center closes by itself.
        waitFor(() -> string(Res.string.nd_success_bind_third_platform).equals(toast()));
        waitFor(() -> top() == null);
        assertEquals(0, NdSdkFacade.getInstance().getUserInfo().getHasBindPlatformList().get(0).getThirdType());

        // With the game's unbind page, tapping the bound Google asks, signs in again and opens the
        // page; its Unbind refuses the guest's only way to log in.
        NdSdkFacade.getInstance().getAppInfo().setShowUnBindInUs(true);
        // These params go to openUserCenter: the page URL and the game's JSON with a role id. With
        // ShowUnBindInUs on, tapping the bound Google confirms, signs in and then opens this page.
        Map<String, String> unbindPage = new HashMap<>();
        unbindPage.put("url", "https://localhost/web/handlerclient/");
        unbindPage.put("gameParam", "{\"RoleId\":\"7\"}");
        bindGoogle(activity, unbindPage);
        GameHost.tapOnPage("unbind");
        waitFor(() -> "the last way to log in cannot be unbound".equals(toast()));
        // clear drops the page and the center without their back handling, so no listener is
        // answered.
        DialogManager.clear();

        // Google on the login screen's third-party list logs in to the account it is bound to.
        NdOverseasSdk.logout(activity);
        // THIRD_LOGIN with the third-party list shown makes login open ThirdLoginDialog instead of
        // LoginDialog.
        NdSdkFacade.getInstance().getAppInfo().setMainLoginType(MainLoginType.THIRD_LOGIN);
        NdSdkFacade.getInstance().getAppInfo().setShowThirdLogin(true);
        Answer google = new Answer();
        NdOverseasSdk.login(activity, google);
        waitFor(() -> top() instanceof ThirdLoginDialog);
        GridView list = view(Res.id.nd_gv_third_login_list);
        // The Google item is found by its platform rather than by position; performItemClick gets
        // a null view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ThirdLoginInfo) list.getAdapter().getItem(i)).getPlatform() == Platform.GOOGLE) {
                list.performItemClick(null, i, i);
            }
        }
        // The sign-in starts an activity for result; the test answers it with RESULT_OK and an
        // empty Intent, and the account comes from the one set on Auth.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        NdOverseasSdk.onActivityResult(activity, signIn.requestCode, Activity.RESULT_OK, new Intent());
        waitFor(() -> google.code != null);
        // Same uin as the guest: the Google login reached the account the bind attached it to.
        assertEquals(guestUin, google.user.getUin());
        // ACCOUNT is restored so the next login opens LoginDialog.
        NdSdkFacade.getInstance().getAppInfo().setMainLoginType(MainLoginType.ACCOUNT);

        NdOverseasSdk.logout(activity);
        Answer login = new Answer();
        NdOverseasSdk.login(activity, login);
        waitFor(() -> top() instanceof LoginDialog);
        type(Res.id.nd_et_login_account, other[0]);
        type(Res.id.nd_et_login_password, other[1]);
        tap(Res.id.nd_btn_login);
        waitFor(() -> login.code != null);
        bindGoogle(activity, null);
        // Binding the Google account that the guest already holds is refused for the other
        // account.
        waitFor(() -> "this account is already bound to another user".equals(toast()));
        idle(500);
        // After 500 ms the center is still on top; the dialog's string is the failure message.
        assertTrue(String.valueOf(top()), top() instanceof UserCenterDialog);
        // Cleared so that later tests in the shared sandbox get no Google account from this one.
        Auth.setStandInAccount(null);
    }

    /** Taps Google in the user center's platforms, confirms, and picks the account on Google's screen. */
    private static void bindGoogle(Activity activity, Map<String, String> params) {
        // The listener is thrown away; callers wait for toasts or for top() instead of the
        // center's answer.
        NdOverseasSdk.openUserCenter(activity, params, new Answer());
        waitFor(() -> top() instanceof UserCenterDialog);
        GridView platforms = view(Res.id.nd_uc_gv_third_platform);
        // The grid fills in later, so the test waits for exactly one item and taps it at position
        // 0.
        waitFor(() -> platforms.getAdapter() != null && platforms.getAdapter().getCount() == 1);
        platforms.performItemClick(null, 0, 0);
        // A confirm screen is on top only in some flows; both kinds use the same confirm button
        // id. With neither on top, the tap leads straight to sign-in.
        if (top() instanceof BindConfirmDialog || top() instanceof ConfirmDialog) {
            tap(Res.id.nd_tv_confirm_btn_confirm);
        }
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The helper returns once the sign-in result is handed back; the bind's outcome comes
        // later as a toast.
        NdOverseasSdk.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, new Intent());
    }

    /** The log-off page opens with the account's web token; its script's answer reaches the game. */
    @Test
    public void accountCancellationPage() throws Exception {
        Activity activity = start();
        Answer guest = new Answer();
        NdOverseasSdk.guestLogin(activity, guest);
        waitFor(() -> guest.code != null);
        final Object[] answer = new Object[2];
        // The Intent action OPEN_ACCOUNT_CANCELLATION makes extraAction open the log-off page.
        NdOverseasSdk.extraAction(activity, new Intent("OPEN_ACCOUNT_CANCELLATION"), new NdCallbackListener<String>() {
            @Override
            public void callback(int code, String data) {
                answer[0] = code;
                answer[1] = data;
            }
        });
        waitFor(() -> top() instanceof AccountCancellationWebTokenDialog);
        ShadowWebView page = shadowOf(((AccountCancellationWebTokenDialog) top()).getWebView());
        String pageUrl = page.getLastLoadedUrl();
        assertTrue(pageUrl, pageUrl.contains("token="));

        // The user taps "Delete account"; the page it leads to calls the bridge.
        String html = GameHost.get(pageUrl);
        // The link is the text between the first "href='" (skipped by adding its 6 characters) and
        // "'>Delete".
        String link = html.substring(html.indexOf("href='") + 6, html.indexOf("'>Delete"));
        // The link is resolved against the page URL, so a relative href works.
        String done = GameHost.get(new URL(new URL(pageUrl), link).toString());
        // The argument starts after "cancellationSuccess('", whose 21 characters are skipped, and
        // ends at the first "');".
        String data = done.substring(done.indexOf("cancellationSuccess('") + 21, done.indexOf("');"));
        Object bridge = page.getJavascriptInterface("ndsdk");
        // The bridge registered as "ndsdk" is called by reflection, as the page's script would
        // call it.
        bridge.getClass().getMethod("cancellationSuccess", String.class).invoke(bridge, data);
        waitFor(() -> answer[0] != null);
        // The game's callback gets code 111 and data that holds the deleted guest's uin.
        assertEquals(111, answer[0]);
        assertTrue(String.valueOf(answer[1]), String.valueOf(answer[1]).contains(guest.user.getUin()));
        // The game logs the deleted account out; the player goes on as a new guest.
        NdOverseasSdk.logout(activity);
        idle(1000); // the log-out request ends before the next start
        // start runs again within the same test, so init is skipped; it opens a new session and
        // leaves no user set.
        Activity again = start();
        Answer next = new Answer();
        NdOverseasSdk.guestLogin(again, next);
        waitFor(() -> next.code != null);
        assertEquals(Integer.valueOf(0), next.code);
    }

    /** The customer center page opens with the account's web token and its own navigation. */
    @Test
    public void customerCenterPage() throws Exception {
        Activity activity = start();
        Answer guest = new Answer();
        NdOverseasSdk.guestLogin(activity, guest);
        waitFor(() -> guest.code != null);
        final Object[] answer = new Object[1];
        // The URL and the facade's session id are passed in; the listener answers 0 once the
        // dialog has opened.
        NdOverseasSdk.openWebTokenDialog(activity, "https://localhost/web/account", NdSdkFacade.getInstance().getSessionId(),
                new NdCallbackListener<String>() {
                    @Override
                    public void callback(int code, String data) {
                        answer[0] = code;
                    }
                });
        waitFor(() -> top() instanceof WebTokenDialog);
        assertEquals(0, answer[0]);
        String pageUrl = shadowOf(((WebTokenDialog) top()).getWebView()).getLastLoadedUrl();
        // The token is added to the given URL as its query.
        assertTrue(pageUrl, pageUrl.startsWith("https://localhost/web/account?token="));
        // The fetched page names the guest, so the token in the URL identifies the account.
        assertTrue(GameHost.get(pageUrl).contains(guest.user.getUserName()));
        // On the first page the web back button is disabled.
        assertFalse(view(Res.id.nd_webview_back).isEnabled());
        // onBack closes the dialog outright instead of going back a page.
        top().onBack();
        assertNull(top());
    }
}
