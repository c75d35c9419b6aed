package com.nd.overseas.mvp;

import static com.nd.overseas.mvp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.nd.overseas.mvp.view.GraphicsVerifyDialog;
import com.nd.overseas.mvp.view.LoginDialog;
import com.nd.overseas.mvp.view.RegisterDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdOverseasSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Captcha: three wrong passwords make the server ask for the picture verification; its page
 * (from the stand-in) talks to the SDK through the JS bridge "ndsdk"; a ticket the server didn't
 * give is refused, and a solved slider lets the login through.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaTest {
    @Rule
    public final Screens.Reset reset = new Screens.Reset();

    @Test
    public void pictureVerifyAfterWrongPasswords() throws Exception {
        Activity activity = start();
        String[] account = registerAndLogOut(activity);
        String name = account[0];
        String password = account[1];

        Answer answer = new Answer();
        NdOverseasSdk.login(activity, answer);
        waitFor(() -> top() instanceof LoginDialog);
        type(Res.id.nd_et_login_account, name);
        for (int i = 0; i < 3; i++) {
            type(Res.id.nd_et_login_password, "wrong" + i);
            tap(Res.id.nd_btn_login);
            idle(1500);
        }
        type(Res.id.nd_et_login_password, password);
        tap(Res.id.nd_btn_login);
        waitFor(() -> top() instanceof GraphicsVerifyDialog);
        ShadowWebView page = shadowOf(((GraphicsVerifyDialog) top()).getWebView());
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("?language=en_us"));

        // The page's script asks for a ticket, the SDK hands it back through captchaInit; the
        // solved slider sends it as the sign.
        Object bridge = page.getJavascriptInterface("ndsdk");
        bridge.getClass().getMethod("getGraphicVerificationCodeInitData", String.class).invoke(bridge, page.getLastLoadedUrl());
        waitFor(() -> page.getLastLoadedUrl().startsWith("javascript:captchaInit("));
        String js = page.getLastLoadedUrl();
        String ticket = js.substring(js.indexOf("(\"") + 2, js.lastIndexOf("\")"));
        // A ticket the server didn't give is refused; the picture stays for another try.
        bridge.getClass().getMethod("verifyGraphicVerificationCodeCallback", String.class).invoke(bridge, "not-" + ticket);
        waitFor(() -> "verification failed".equals(toast()));
        assertTrue(top() instanceof GraphicsVerifyDialog);
        assertNull(answer.code);
        bridge.getClass().getMethod("verifyGraphicVerificationCodeCallback", String.class).invoke(bridge, ticket);
        waitFor(() -> answer.code != null);
        assertEquals(Integer.valueOf(0), answer.code);
        assertEquals(name, answer.user.getUserName());
    }
}
