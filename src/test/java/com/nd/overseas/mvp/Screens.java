package com.nd.overseas.mvp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdUserInfo;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * What the screen tests share: the account SDK started as the union implementation starts it
 * (NdOverseasSdk.init with the channel config's values, the stand-in server behind it), and the
 * user's hands on the top screen (type, tap, read the toast).
 */
final class Screens {
    private Screens() {
    }

    /** A new activity, the SDK initialised once per process, no user and no screen open. */
    static Activity start() throws Exception {
        StandInServer.ensureStarted();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (NdSdkFacade.getInstance().getAppInfo() == null) {
            JSONObject config = new JSONObject(new String(Files.readAllBytes(
                    new File("src/main/assets/ChannelConfig.json").toPath()), "UTF-8"));
            NdAppInfo appInfo = new NdAppInfo();
            appInfo.setAppId(Integer.parseInt(config.getString("ndAppId")));
            appInfo.setAppKey(config.getString("ndAppKey"));
            appInfo.setApiHost(config.getString("nd_sdk_api_host"));
            appInfo.setShowGuestLogin(true);
            assertTrue(NdOverseasSdk.init(activity, appInfo));
        }
        session(activity);
        NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
        appInfo.setDefaultGuestLogin(false);
        appInfo.setShowFastLoginList(false);
        appInfo.setMainLoginType(MainLoginType.ACCOUNT);
        appInfo.setShowScreenshot(false);
        // The app has been up a while: the screens' "not too often" clocks (ClickGuard, toast
        // pacing) start from the last test's taps otherwise.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        java.lang.reflect.Field lastClick = com.nd.overseas.util.ClickGuard.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        idle(300);
        DialogManager.clear();
        NdSdkFacade.getInstance().setSilenceGuestLoginResult(null);
        NdSdkFacade.getInstance().setUserInfo(null);
        return activity;
    }

    /**
     * After a test: no screen left, and the account SDK's facade and kept accounts dropped, so the
     * next test (in Robolectric's shared sandbox) starts it afresh as the app does.
     */
    static final class Reset extends ExternalResource {
        @Override
        protected void after() {
            // Requests still under way answer first.
            idle(1500);
            DialogManager.clear();
            try {
                java.lang.reflect.Field instance = NdSdkFacade.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
                // The kept accounts too (the store is read from its file once per process).
                java.lang.reflect.Field store = com.nd.overseas.account.AccountManager.class.getDeclaredField("store");
                store.setAccessible(true);
                store.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A session with the server, as login() opens one first. */
    private static void session(Activity activity) {
        final boolean[] session = {false};
        RequestFacade.loginOnceAsync(activity, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void v) {
                session[0] = true;
            }
        });
        waitFor(() -> session[0]);
    }

    /** A login callback that keeps what it was told. */
    static final class Answer extends NdCallbackListener<NdUserInfo> {
        Integer code;
        NdUserInfo user;

        @Override
        public void callback(int code, NdUserInfo user) {
            this.code = code;
            this.user = user;
        }
    }

    /** Registers a new account from the login screen, then logs it out; returns its name and password. */
    static String[] registerAndLogOut(Activity activity) {
        Answer first = new Answer();
        NdOverseasSdk.login(activity, first);
        waitFor(() -> top() instanceof com.nd.overseas.mvp.view.LoginDialog);
        tap(Res.id.nd_tv_fast_register_link);
        waitFor(() -> top() instanceof com.nd.overseas.mvp.view.RegisterDialog && text(Res.id.nd_et_username).length() > 0);
        String[] account = {text(Res.id.nd_et_username), text(Res.id.nd_et_pwd)};
        ((android.widget.CheckBox) view(Res.id.nd_cb_agreement)).setChecked(true);
        tap(Res.id.nd_tv_confirm_btn_confirm);
        waitFor(() -> first.code != null);
        NdOverseasSdk.logout(activity);
        return account;
    }

    static BaseDialog top() {
        return DialogManager.getCurrent();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(int id) {
        BaseDialog dialog = top();
        assertTrue("no screen open", dialog != null);
        View view = dialog.findViewById(id);
        assertTrue("no view " + id + " on " + dialog, view != null);
        return (T) view;
    }

    static void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    static void tap(int id) {
        view(id).performClick();
        idle(100);
    }

    /** The text of the SDK's last toast (its own layout), or null. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(Res.id.nd_tv_toast_message)).getText().toString();
    }

    static String string(int id) {
        return NdSdkFacade.getInstance().getAppInfo() != null
                ? org.robolectric.RuntimeEnvironment.getApplication().getString(id) : null;
    }

    /** Runs the main looper (50 ms a step) until the condition holds; requests answer from workers. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step();
        }
    }

    static void idle(int ms) {
        for (int i = 0; i < ms / 50; i++) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
