package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Tq.C3Engine.C3DemoGLSurfaceView;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.LoginDialog;
import com.nd.overseas.mvp.view.RegisterDialog;
import com.nd.overseas.mvp.view.ThirdPlatformWebTokenDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.util.ClickGuard;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.ComponentManager;
import com.nd.union.internal.SdkManager;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.ChannelConfigManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part, shared by the start and the tests: launches the game's launcher activity from
 * the manifest under Robolectric and runs the main looper while other threads (the resource copy,
 * the render thread) post to it.
 */
public final class GameHost {
    private GameHost() {
    }

    /** Launches the manifest's launcher activity (created, started, resumed, visible). */
    public static ActivityController<CQ2ClientActivity> launch() throws ClassNotFoundException {
        return launch(null);
    }

    /** Launches it as a tapped link opens it (ACTION_VIEW, the link as data), or as launch() without one. */
    public static ActivityController<CQ2ClientActivity> launch(Uri link) throws ClassNotFoundException {
        SigninHost.prepare();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, link).setComponent(intent.getComponent());
        }
        Class<? extends CQ2ClientActivity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(CQ2ClientActivity.class);
        @SuppressWarnings("unchecked")
        ActivityController<CQ2ClientActivity> controller =
                (ActivityController<CQ2ClientActivity>) Robolectric.buildActivity(cls, intent);
        return controller.setup();
    }

    /** Launches and waits until the render thread has started the engine with the surface size. */
    public static ActivityController<CQ2ClientActivity> launchGame() throws Exception {
        ActivityController<CQ2ClientActivity> controller = launch();
        CQ2ClientActivity activity = controller.get();
        await(() -> glView(activity) != null && glView(activity).getWidth() > 0);
        idle(200);
        return controller;
    }

    /** Runs the main looper (advancing its clock) until the condition holds; fails after 20 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** Runs the main looper for about ms milliseconds of real time. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** Launches the game, lets the engine init the SDKs, and signs in as a guest from the login screen. */
    public static CQ2ClientActivity guestInGame() throws Exception {
        freshSdks();
        ChannelAdapter.m_nInitCode = 0;
        CQ2ClientActivity activity = launchGame().get();
        ChannelAdapter.ChannelInit();
        await(() -> ChannelAdapter.GetInitResult() == 1);
        signIn(activity, Res.id.nd_tv_guest_link_button);
        return activity;
    }

    /**
     * Forgets the SDKs' singletons (they outlive a test in Robolectric's shared sandbox), their
     * dialogs, and the clock of the register button's double-tap guard.
     */
    public static void freshSdks() throws Exception {
        for (Class<?> c : new Class<?>[]{SdkManager.class, ComponentManager.class, ChannelConfigManager.class, NdSdkFacade.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        DialogManager.clear();
        Field lastClick = ClickGuard.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    /** Starts the SDKs as a host without the engine does: onAppCreate, then init, and waits for its answer. */
    public static void initSdks(Activity activity) throws Exception {
        UnionGameSDK.onAppCreate(RuntimeEnvironment.getApplication());
        Object[] result = new Object[1];
        UnionGameSDK.init(activity, new UnionCallback<Void>() {
            @Override
            public void callback(int code, Void v) {
                result[0] = code;
            }
        });
        await(() -> result[0] != null);
    }

    /**
     * Opens the union SDK's login screen and signs in from it: as a guest (nd_tv_guest_link_button)
     * or as a new account registered there (nd_tv_fast_register_link). The login answers 0.
     */
    public static UnionUserInfo signIn(Activity activity, int link) throws Exception {
        List<Integer> codes = new ArrayList<>();
        UnionUserInfo[] info = new UnionUserInfo[1];
        UnionGameSDK.login(activity, new UnionCallback<UnionUserInfo>() {
            @Override
            public void callback(int code, UnionUserInfo user) {
                codes.add(code);
                info[0] = user;
            }
        });
        await(() -> DialogManager.getCurrent() instanceof LoginDialog);
        DialogManager.getCurrent().findViewById(link).performClick();
        if (link == Res.id.nd_tv_fast_register_link) {
            await(() -> DialogManager.getCurrent() instanceof RegisterDialog
                    && ((TextView) DialogManager.getCurrent().findViewById(Res.id.nd_et_username)).length() > 0);
            ((CheckBox) DialogManager.getCurrent().findViewById(Res.id.nd_cb_agreement)).setChecked(true);
            DialogManager.getCurrent().findViewById(Res.id.nd_tv_confirm_btn_confirm).performClick();
        }
        await(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(0), codes.get(0));
        return info[0];
    }

    /** Waits for the game's log line starting with prefix and gives the rest of the last such line. */
    public static String gameLog(String prefix) throws Exception {
        await(() -> ShadowLog.getLogsForTag("ConquerOnline").stream().anyMatch(l -> l.msg.startsWith(prefix)));
        return ShadowLog.getLogsForTag("ConquerOnline").stream().filter(l -> l.msg.startsWith(prefix))
                .reduce((a, b) -> b).get().msg.substring(prefix.length());
    }

    /** The player taps the page's Bind or Unbind; the page then goes to its result address. */
    public static void tapOnPage(String link) throws Exception {
        await(() -> DialogManager.getCurrent() instanceof ThirdPlatformWebTokenDialog);
        WebView web = ((ThirdPlatformWebTokenDialog) DialogManager.getCurrent()).getWebView();
        String page = shadowOf(web).getLastLoadedUrl();
        String html = get(page);
        int at = html.indexOf("id='" + link + "' href='") + link.length() + 12;
        String done = get(new URL(new URL(page), html.substring(at, html.indexOf('\'', at))).toString());
        at = done.indexOf("id='result' href='") + 18;
        ShadowToast.reset();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, done.substring(at, done.indexOf('\'', at)));
    }

    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static C3DemoGLSurfaceView glView(CQ2ClientActivity activity) {
        return find(activity.getWindow().getDecorView(), C3DemoGLSurfaceView.class);
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
