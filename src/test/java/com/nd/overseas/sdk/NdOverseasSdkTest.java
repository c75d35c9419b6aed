/*
 * Drives NdOverseasSdk as the union implementation does, against the server StandInServer starts.
 * setUp initialises the facade only for the first test, with the channel config's values, default
 * guest login and token login turned on. Every setUp then waits until the silent guest login has a
 * user and has finished. Each test that logs out logs a guest back in before it ends, so the next
 * setUp's wait can end. SDK events reach the static events list through the Events listener set
 * before init; tests clear the list before the action they check. tearDownClass drops the facade
 * for the next class in the JVM.
 */
package com.nd.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.LoginDialog;
import com.nd.overseas.mvp.view.UserCenterDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.request.util.NdErrorCode;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The account SDK as the union implementation drives it (NdOverseasSdk), against the stand-in
 * account server: init and silent guest login, logout/switch, heartbeat and session
 * refresh, and the refusals they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NdOverseasSdkTest {
    /** The facade is a process-wide singleton: init runs once, with the first test's app info. */
    private static NdAppInfo appInfo;
    /**
     * The list is static because the listener is set once for the process while JUnit makes a new
     * instance for each test.
     */
    private static final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // appInfo is null only before this class's first test and after tearDownClass; later tests
        // edit this object's fields directly.
        if (appInfo == null) {
            // Another test class of this JVM may have set the SDK up already: start from a fresh one.
            resetFacade();
            // The values NdUnionSdkImpl.initNdSdk reads from the channel config.
            JSONObject config = new JSONObject(new String(Files.readAllBytes(new File("src/main/assets/ChannelConfig.json").toPath()), "UTF-8"));
            appInfo = new NdAppInfo();
            appInfo.setAppId(Integer.parseInt(config.getString("ndAppId")));
            appInfo.setAppKey(config.getString("ndAppKey"));
            appInfo.setApiHost(config.getString("nd_sdk_api_host"));
            appInfo.setShowGuestLogin(true);
            // With default guest login on, init logs a guest in silently. Token login is needed by
            // tokenLoginRefreshesSession.
            appInfo.setDefaultGuestLogin(true);
            appInfo.setSupportTokenLogin(true);
            // Set before init so the events that init causes are recorded.
            NdOverseasSdk.setSdkCallbackListener(new Events());
            assertTrue(NdOverseasSdk.init(activity, appInfo));
        }
        // init's silent guest login: the session, then a guest account from the server; the
        // facade holds further logins back until it has ended.
        waitFor(() -> NdOverseasSdk.getUserInfo() != null && !silentLoginRunning());
    }

    @Test
    public void initGetsSessionAndSilentGuestLogin() {
        NdUserInfo user = NdOverseasSdk.getUserInfo();
        assertTrue(user.isGuest());
        assertTrue(user.getUserName().startsWith("guest"));
        assertTrue(!TextUtils.isEmpty(NdSdkFacade.getInstance().getSessionId()));
    }

    @Test
    public void logoutClearsUserAndSwitchOpensLogin() {
        // MIN_VALUE marks "no answer yet", since 0 means success and other codes are possible.
        int[] code = {Integer.MIN_VALUE};
        NdOverseasSdk.logout(activity, new NdCallbackListener<Void>() {
            @Override
            public void callback(int c, Void v) {
                code[0] = c;
            }
        });
        waitFor(() -> code[0] != Integer.MIN_VALUE);
        assertEquals(0, code[0]);
        assertEquals(null, NdOverseasSdk.getUserInfo());

        // Switching account opens the SDK's login screen (no saved accounts: the account login).
        NdOverseasSdk.switchAccount(activity, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int c, NdUserInfo u) {
            }
        });
        waitFor(() -> DialogManager.getCurrent() instanceof LoginDialog);
        // clear closes the login screen without a cancel callback.
        DialogManager.clear();

        // A guest is logged in again so the next test's setUp wait can end.
        guestLogin();
        assertTrue(NdOverseasSdk.getUserInfo().isGuest());
    }

    /**
     * A guest login through the SDK, not the silent one's kept result (it opens the heartbeat and
     * keeps the user for token login).
     */
    private void guestLogin() {
        // Clearing the kept silent result makes guestLogin send a real request, not hand back the
        // kept one.
        NdSdkFacade.getInstance().setSilenceGuestLoginResult(null);
        int[] code = {Integer.MIN_VALUE};
        NdOverseasSdk.guestLogin(activity, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int c, NdUserInfo u) {
                code[0] = c;
            }
        });
        waitFor(() -> code[0] != Integer.MIN_VALUE);
        assertEquals(0, code[0]);
    }

    @Test
    public void userCenterSwitchLogsOutAndOpensLogin() {
        events.clear();
        NdOverseasSdk.openUserCenter(activity, null, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int c, NdUserInfo u) {
            }
        });
        waitFor(() -> DialogManager.getCurrent() instanceof UserCenterDialog);
        DialogManager.getCurrent().findViewById(Res.id.nd_uc_tv_switch_account).performClick();
        // The test needs both the logout event and the login screen on top before it goes on.
        waitFor(() -> events.contains("logout") && DialogManager.getCurrent() instanceof LoginDialog);
        assertEquals(null, NdOverseasSdk.getUserInfo());
        DialogManager.clear();
        // A guest is put back for the next setUp.
        guestLogin();
    }

    @Test
    public void heartbeatOnExpiredSessionReportsSessionInvalid() {
        guestLogin();
        events.clear();
        String session = NdOverseasSdk.getUserInfo().getSessionId();
        // The session id becomes "expired" so the next heartbeat is refused; the real id is
        // restored afterwards for later tests.
        NdOverseasSdk.getUserInfo().setSessionId("expired");
        // The heartbeat's 30 minutes pass.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.MINUTES);
        // Events record only the session-invalid callback, not the heartbeat itself.
        waitFor(() -> events.contains("sessionInvalid"));
        NdOverseasSdk.getUserInfo().setSessionId(session);
    }

    @Test
    public void tokenLoginRefreshesSession() {
        guestLogin();
        events.clear();
        String before = NdSdkFacade.getInstance().getSessionId();
        // With the user dropped, freeLogin has to log in again from the token kept by guestLogin.
        NdSdkFacade.getInstance().setUserInfo(null);
        int[] code = {Integer.MIN_VALUE};
        NdOverseasSdk.freeLogin(activity, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int c, NdUserInfo u) {
                code[0] = c;
            }
        });
        // The wait is on the refresh event; by then the login callback must already have answered
        // with 0.
        waitFor(() -> events.contains("sessionIdRefresh:true"));
        assertEquals(0, code[0]);
        assertTrue(!before.equals(NdSdkFacade.getInstance().getSessionId()));
    }

    @Test
    public void serverRefusalsAreMapped() {
        int[] code = {Integer.MIN_VALUE};
        String[] msg = {null};
        NdCallbackListener<Void> listener = new NdCallbackListener<Void>() {
            @Override
            public void callback(int c, Void v) {
                code[0] = c;
                msg[0] = getResult();
            }
        };
        // The current guest's name with a wrong password and the flags as passed is refused with
        // 20001, and the listener's getResult gives the message.
        RequestFacade.loginWithCredentials(activity, listener, NdOverseasSdk.getUserInfo().getUserName(), "wrong", -2, false, false);
        waitFor(() -> code[0] != Integer.MIN_VALUE);
        assertEquals(20001, code[0]);
        assertEquals("account or password incorrect", msg[0]);

        String key = appInfo.getAppKey();
        // The key gets an extra "x" so the server's data check fails. It is restored before the
        // assert, so a failed assert leaves the key as it was.
        appInfo.setAppKey(key + "x");
        code[0] = Integer.MIN_VALUE;
        RequestFacade.queryAccountInfo(activity, listener);
        waitFor(() -> code[0] != Integer.MIN_VALUE);
        appInfo.setAppKey(key);
        assertEquals(NdErrorCode.ND_COM_PLATFORM_FAIL_CHECK_DATA, code[0]);

        String host = appInfo.getApiHost();
        // An API host the request cannot reach, which maps to the network failure code.
        appInfo.setApiHost("http://127.0.0.1:9/ndsdk");
        code[0] = Integer.MIN_VALUE;
        RequestFacade.queryAccountInfo(activity, listener);
        waitFor(() -> code[0] != Integer.MIN_VALUE);
        appInfo.setApiHost(host);
        assertEquals(NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_FAIL, code[0]);
    }

    @AfterClass
    public static void tearDownClass() {
        // The facade is dropped and appInfo cleared so that another class, or a new run of this
        // one, initialises afresh.
        resetFacade();
        appInfo = null;
    }

    private static void resetFacade() {
        try {
            java.lang.reflect.Field f = NdSdkFacade.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        DialogManager.clear();
    }

    /**
     * Reads the facade's private flag by reflection, so setUp waits for the silent login to end
     * and not just for a user.
     */
    private static boolean silentLoginRunning() {
        try {
            java.lang.reflect.Field f = NdSdkFacade.class.getDeclaredField("silenceLoginRunning");
            f.setAccessible(true);
            return f.getBoolean(NdSdkFacade.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper (its clock 50 ms a step, for the SDK's short delays) until the condition
     * holds; requests answer from worker threads.
     */
    private static void waitFor(BooleanSupplier condition) {
        // The limit of 20 s is in wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                // The real 20 ms sleep gives worker threads time to deliver answers to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Records each lifecycle callback by name; the log callbacks record nothing.
     */
    private static class Events implements SdkCallbackListener {
        @Override
        public void onLoginCancel() {
            events.add("loginCancel");
        }

        @Override
        public void logOnLoginCancel(String tip, String source) {
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }

        @Override
        public void onRegister() {
            events.add("register");
        }

        @Override
        public void onSessionInvalid() {
            events.add("sessionInvalid");
        }

        @Override
        public void onSwitch(NdUserInfo userInfo) {
            events.add("switch");
        }

        @Override
        public void onUploadLogRequestTime(String url) {
        }

        @Override
        public void logOnLoginFail(int errorCode, String variation, String result, String method) {
        }

        @Override
        public void onSessionIdRefresh(boolean success) {
            // The success flag is part of the event, so a wait for "sessionIdRefresh:true" fails
            // on a failed refresh.
            events.add("sessionIdRefresh:" + success);
        }
    }
}
