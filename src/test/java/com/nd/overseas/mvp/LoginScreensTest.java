/*
 * Drives the account SDK's login screens the way a user would: register, log in with an account,
 * use the history and fast-login lists, third-party logins, and "find account". Each test opens a
 * screen with NdOverseasSdk.login or guestLogin and waits for a dialog type with top(). It types
 * and taps through Screens helpers and checks toasts, field text and the Answer callback. The
 * Reset rule clears state between tests. App settings such as the main login type and the
 * fast-login list are set on NdSdkFacade's app info before the login call that reads them.
 */
package com.nd.overseas.mvp;

import static com.nd.overseas.mvp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.nd.overseas.account.Account;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.GuestLoginWithAccountDialog;
import com.nd.overseas.mvp.view.LoginDialog;
import com.nd.overseas.mvp.view.RegisterDialog;
import com.nd.overseas.mvp.view.ThirdLoginDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's login screens from NdOverseasSdk.login, against the stand-in account server:
 * typed into and tapped as a user would, read back from the screen, its toasts and the login
 * callback.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    @Rule
    public final Screens.Reset reset = new Screens.Reset();

    /** Register from the account login screen (name and password the server proposes), log out, log in again. */
    @Test
    public void registerThenAccountLogin() throws Exception {
        Activity activity = start();
        Answer first = new Answer();
        NdOverseasSdk.login(activity, first);
        waitFor(() -> top() instanceof LoginDialog);
        // An empty account is refused on the client, so the toast is there right away without
        // waiting.
        tap(Res.id.nd_btn_login);
        assertEquals("Please enter your account.", toast());

        tap(Res.id.nd_tv_fast_register_link);
        // The register screen fills the name from a server proposal, so the wait lasts until the
        // field is non-empty.
        waitFor(() -> top() instanceof RegisterDialog && text(Res.id.nd_et_username).length() > 0);
        String name = text(Res.id.nd_et_username);
        String password = text(Res.id.nd_et_pwd);
        tap(Res.id.nd_tv_confirm_btn_confirm);
        // Confirming is blocked until the agreement box is checked.
        assertEquals("Please accept the user agreement first.", toast());
        ((CheckBox) view(Res.id.nd_cb_agreement)).setChecked(true);
        idle(1000);
        tap(Res.id.nd_tv_confirm_btn_confirm);
        waitFor(() -> first.code != null);
        assertEquals(Integer.valueOf(0), first.code);
        assertEquals(name, first.user.getUserName());
        // A successful login leaves no SDK dialog open.
        assertNull(top());

        NdOverseasSdk.logout(activity);
        Answer again = new Answer();
        NdOverseasSdk.login(activity, again);
        waitFor(() -> top() instanceof LoginDialog);
        type(Res.id.nd_et_login_account, name);
        // An extra "x" makes the password wrong; the server refuses it and the screen stays.
        type(Res.id.nd_et_login_password, password + "x");
        tap(Res.id.nd_btn_login);
        waitFor(() -> "account or password incorrect".equals(toast()));
        assertTrue(top() instanceof LoginDialog);
        // After the failure the password field is emptied, so the correct password is typed again.
        assertEquals("", text(Res.id.nd_et_login_password));
        type(Res.id.nd_et_login_password, password);
        tap(Res.id.nd_btn_login);
        waitFor(() -> again.code != null);
        assertEquals(Integer.valueOf(0), again.code);
        assertEquals(name, again.user.getUserName());
        // The SDK's current user is the account that just logged in.
        assertEquals(name, NdOverseasSdk.getUserInfo().getUserName());
    }

    /** A login without a callback: the guest link on the account login screen still logs in. */
    @Test
    public void loginWithoutCallback() throws Exception {
        Activity activity = start();
        // A null callback must not stop the login from completing.
        NdOverseasSdk.login(activity, null);
        waitFor(() -> top() instanceof LoginDialog);
        tap(Res.id.nd_tv_guest_link_button);
        // With no callback to wait on, success is seen as the dialog gone and user info present.
        waitFor(() -> top() == null && NdOverseasSdk.getUserInfo() != null);
        assertTrue(NdOverseasSdk.getUserInfo().isGuest());
    }

    /** A login is kept: the next login's history and then its fast-login list offer the account, and tapping it logs in. */
    @Test
    public void historyAndFastLoginList() throws Exception {
        Activity activity = start();
        // registerAndLogOut returns the name and then the password; only the name is used here.
        String name = registerAndLogOut(activity)[0];

        Answer history = new Answer();
        NdOverseasSdk.login(activity, history);
        waitFor(() -> top() instanceof LoginDialog);
        tap(Res.id.nd_iv_pull_down);
        ListView list = view(Res.id.nd_lv_login_history);
        assertEquals(name, ((Account) list.getAdapter().getItem(0)).getName());
        // Picking the first history row fills in a masked password, and logging in uses the stored
        // credential.
        list.performItemClick(null, 0, 0);
        assertEquals("********", text(Res.id.nd_et_login_password));
        tap(Res.id.nd_btn_login);
        waitFor(() -> history.code != null);
        assertEquals(Integer.valueOf(0), history.code);
        NdOverseasSdk.logout(activity);

        // With the fast-login list enabled, the next login opens FastLoginListDialog showing the
        // saved account.
        NdSdkFacade.getInstance().getAppInfo().setShowFastLoginList(true);
        Answer fast = new Answer();
        NdOverseasSdk.login(activity, fast);
        waitFor(() -> top() instanceof FastLoginListDialog);
        assertEquals(name, text(Res.id.nd_tv_nick));
        tap(Res.id.nd_btn_login);
        waitFor(() -> fast.code != null);
        assertEquals(Integer.valueOf(0), fast.code);
        assertEquals(name, fast.user.getUserName());
    }

    /** Third-party main login: the list with the server's platforms; Google refused, the guest row logs in. */
    @Test
    public void thirdLoginListGuest() throws Exception {
        Activity activity = start();
        // Both settings must be set before login so that it opens the third-party list.
        NdSdkFacade.getInstance().getAppInfo().setMainLoginType(MainLoginType.THIRD_LOGIN);
        NdSdkFacade.getInstance().getAppInfo().setShowThirdLogin(true);
        Answer answer = new Answer();
        NdOverseasSdk.login(activity, answer);
        waitFor(() -> top() instanceof ThirdLoginDialog);
        GridView list = view(Res.id.nd_gv_third_login_list);
        int guest = -1;
        int google = -1;
        // Rows are found by content, the guest one by type and Google by platform, because their
        // positions follow the server's list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ThirdLoginInfo item = (ThirdLoginInfo) list.getAdapter().getItem(i);
            if ("guest".equals(item.getType())) {
                guest = i;
            } else if (item.getPlatform() == Platform.GOOGLE) {
                google = i;
            }
        }
        assertTrue(guest >= 0 && google >= 0);
        // Google's sign-in is not available here: its message shows and the list stays.
        list.performItemClick(null, google, google);
        waitFor(() -> toast() != null);
        // Waits a little longer after the toast so that a late screen change would show before the
        // list is checked.
        idle(1500);
        assertTrue(top() instanceof ThirdLoginDialog);
        assertNull(answer.code);

        list.performItemClick(null, guest, guest);
        waitFor(() -> answer.code != null);
        assertEquals(Integer.valueOf(0), answer.code);
        assertTrue(answer.user.isGuest());
    }

    /** From the third-party list, "find account" logs in to an account: empty and wrong password refused. */
    @Test
    public void guestWithAccount() throws Exception {
        Activity activity = start();
        Answer guest = new Answer();
        NdOverseasSdk.guestLogin(activity, guest);
        waitFor(() -> guest.code != null);
        // On failure, the callback's result text is reported as the assertion message.
        assertEquals(guest.getResult(), Integer.valueOf(0), guest.code);
        String name = guest.user.getUserName();
        String password = guest.user.getPwd();
        NdOverseasSdk.logout(activity);

        NdSdkFacade.getInstance().getAppInfo().setMainLoginType(MainLoginType.THIRD_LOGIN);
        Answer answer = new Answer();
        NdOverseasSdk.login(activity, answer);
        waitFor(() -> top() instanceof ThirdLoginDialog);
        // The link opens the account dialog at once, so no wait is needed.
        tap(Res.id.nd_user_login);
        assertTrue(top() instanceof GuestLoginWithAccountDialog);
        type(Res.id.nd_et_username, name);
        tap(Res.id.nd_tv_confirm_btn_confirm);
        // An empty password is refused on the client at once, while the wrong one below needs the
        // server and so is awaited.
        assertEquals("Please enter your password.", toast());
        type(Res.id.nd_et_pwd, "not-" + password);
        tap(Res.id.nd_tv_confirm_btn_confirm);
        waitFor(() -> "account or password incorrect".equals(toast()));
        type(Res.id.nd_et_pwd, password);
        tap(Res.id.nd_tv_confirm_btn_confirm);
        waitFor(() -> answer.code != null);
        assertEquals(Integer.valueOf(0), answer.code);
        assertEquals(name, answer.user.getUserName());
    }
}
