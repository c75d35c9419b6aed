package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.widget.GridView;
import android.widget.TextView;

import com.Tq.C3Engine.Cocos2dxHelper;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.AccountCancellationWebTokenDialog;
import com.nd.overseas.mvp.view.BindThirdPlatformListDialog;
import com.nd.overseas.mvp.view.ThirdBindInfoDialog;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.r.Res;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * The account extras as the engine calls them from the launched game (ChannelAdapter,
 * CQ2ClientActivity, Cocos2dxHelper), through UnionGameSDK.extraAction to the account SDK's
 * screens and answers, for a guest, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExtrasTest {

    @Test
    public void accountExtrasFromTheGame() throws Exception {
        CQ2ClientActivity activity = GameHost.guestInGame();

        // Answers the engine is handed: the language is taken; a guest has no third-party login
        // type (-1) and no binds (the engine gets "").
        activity.SetNdSdkLang("en");
        GameHost.gameLog("SetNdSdkLang Succ");
        ChannelAdapter.doGetLoginTpy();
        assertEquals("-1", GameHost.gameLog("doGetLoginTpy Success data = "));
        ChannelAdapter.doThirdGetBinds();
        assertEquals("[]", GameHost.gameLog("doThirdGetBinds success:"));

        // A language the game picks is the account SDK's: its resources take it, and take it again when
        // the game comes back after the system has put its own locale back; an unknown name gives
        // the system's language.
        activity.SetNdSdkLang("ja");
        GameHost.await(() -> Locale.JAPANESE.equals(activity.getResources().getConfiguration().getLocales().get(0)));
        Configuration system = new Configuration(activity.getResources().getConfiguration());
        system.setLocale(Locale.getDefault());
        activity.getResources().updateConfiguration(system, activity.getResources().getDisplayMetrics());
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        assertEquals(Locale.JAPANESE, activity.getResources().getConfiguration().getLocales().get(0));
        activity.SetNdSdkLang("xx");
        GameHost.await(() -> Locale.getDefault().equals(activity.getResources().getConfiguration().getLocales().get(0)));

        // The bind list shows the platforms of the build (Google); its sign-in is not available
        // here, so the player is told and nothing is bound.
        ChannelAdapter.doThirdBind("7", 1, 1, false, 3, 1);
        GameHost.await(() -> DialogManager.getCurrent() instanceof BindThirdPlatformListDialog);
        GridView platforms = (GridView) DialogManager.getCurrent().findViewById(Res.id.nd_gv_third_login_list);
        GameHost.await(() -> platforms.getAdapter() != null && platforms.getAdapter().getCount() == 1);
        ShadowToast.reset();
        platforms.performItemClick(null, 0, 0);
        GameHost.await(() -> ShadowToast.getLatestToast() != null);
        TextView told = ShadowToast.getLatestToast().getView().findViewById(Res.id.nd_tv_toast_message);
        assertFalse(told.getText().toString().isEmpty());
        assertTrue(DialogManager.getCurrent() instanceof BindThirdPlatformListDialog);
        DialogManager.clear();

        // Verify: the game's activity is fetched from the union server, then the platform's bind
        // info opens; the guest has not bound Google, so it closes again.
        ChannelAdapter.doThirdVerify("7", 1, 1, false, 0, 3, 1);
        GameHost.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ThirdBindInfoDialog));
        GameHost.idle(300);
        assertFalse(DialogManager.getCurrent() instanceof ThirdBindInfoDialog);

        // Customer service and log-off open their pages with the account's web token.
        Cocos2dxHelper.openCustomService(ChannelAdapter.getCustomerUrl(false), ChannelAdapter.getGameParam("1", "7", 1, 1));
        GameHost.await(() -> DialogManager.getCurrent() instanceof WebTokenDialog);
        String page = shadowOf(((WebTokenDialog) DialogManager.getCurrent()).getWebView()).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://localhost/web/handlerclient/?token="));
        // The game logs only a failed answer.
        assertFalse(ShadowLog.getLogsForTag("ConquerOnline").stream().anyMatch(l -> l.msg.startsWith("OpenCustomService responseCode")));
        DialogManager.clear();
        ChannelAdapter.LogOff("https://localhost/web/account", "114", "104", "en");
        GameHost.await(() -> DialogManager.getCurrent() instanceof AccountCancellationWebTokenDialog);
        page = shadowOf(((AccountCancellationWebTokenDialog) DialogManager.getCurrent()).getWebView()).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://localhost/web/account?token=") && page.endsWith("&language=en&cooperation=114&gameType=104"));
        DialogManager.clear();
    }

    /** The SDK makes the device token at start (ChannelConfig deviceTokenAction); getTDDeviceToken answers 0 and it, the same after a new start. */
    @Test
    public void deviceTokenFromTheGame() throws Exception {
        String token = deviceToken(GameHost.guestInGame());
        assertTrue(token, token.matches("0 [a-z2-7]{26}"));
        assertEquals(token, deviceToken(GameHost.guestInGame()));
    }

    private static String deviceToken(CQ2ClientActivity activity) throws Exception {
        String[] answer = new String[1];
        UnionGameSDK.sendMessage(activity, "getTDDeviceToken", null, new UnionCallback<String>() {
            @Override
            public void callback(int code, String token) {
                answer[0] = code + " " + token;
            }
        });
        GameHost.await(() -> answer[0] != null);
        return answer[0];
    }
}
