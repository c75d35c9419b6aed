package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.Tq.C3Engine.Cocos2dxHelper;
import com.Tq.C3Engine.EngineRecord;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.PaymentDialog;
import com.nd.overseas.mvp.view.adpter.CountryItem;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.paysdk.webpay.mvp.view.WebDialog;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's pay as the engine calls it (Cocos2dxHelper.doPayment), through the union
 * SDK's charge, the account SDK's PayManager and the pay SDK, against the stand-in servers; the engine
 * stand-in keeps the pay result it is handed. Name order: the cancel runs before any success.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GamePayTest {
    private CQ2ClientActivity activity;

    @Before
    public void freshSdks() throws Exception {
        // The SDKs' singletons outlive a test in Robolectric's shared sandbox; the requests an
        // earlier test left in flight answer first.
        GameHost.idle(1500);
        GameHost.freshSdks();
        ChannelAdapter.m_nInitCode = 0;
    }

    /** Launches the game (the app's channel config with one value set, if a key is given) and makes the engine's ChannelInit. */
    private void launch(String key, Object value) throws Exception {
        if (key != null) {
            File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("");
            JSONObject config;
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ChannelConfig.json")) {
                config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            config.put(key, value);
            try (FileOutputStream out = new FileOutputStream(new File(dir, "ChannelConfig.json"))) {
                out.write(config.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        activity = GameHost.launchGame().get();
        ChannelAdapter.ChannelInit();
        GameHost.await(() -> ChannelAdapter.GetInitResult() == 1);
    }

    /** A new account registered through the union SDK's login screen (a guest without e-mail may not pay). */
    private void accountLogin() throws Exception {
        UnionUserInfo info = GameHost.signIn(activity, Res.id.nd_tv_fast_register_link);
        // An account's info holds no password; the union's app id is kept apart from the device id the requests send.
        assertTrue(!new JSONObject(info.moreUserInfo).has("pwd"));
        NdAppInfo app = NdSdkFacade.getInstance().getAppInfo();
        String device = app.getUniDeviceId();
        NdOverseasSdk.extraAction(activity, new Intent("SET_UNIAPPID").putExtra("uniAppId", UnionGameSDK.getUniAppId()), null);
        assertEquals(UnionGameSDK.getUniAppId(), app.getUniAppId());
        assertEquals(device, app.getUniDeviceId());
    }

    private WebView payPage() throws Exception {
        GameHost.await(() -> ShadowDialog.getLatestDialog() instanceof WebDialog && ShadowDialog.getLatestDialog().isShowing());
        return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(
                com.nd.paysdk.r.Res.id.nd_pay_webview_container)).getChildAt(0);
    }

    /** The page's JS object: its Cancel, and the result page, call ndpaysdk.closeDialog(). */
    private static void closeFromPage(WebView page) throws Exception {
        Object js = shadowOf(page).getJavascriptInterface("ndpaysdk");
        Method close = js.getClass().getMethod("closeDialog");
        close.setAccessible(true);
        close.invoke(js);
    }

    /** The page's Cancel: the union SDK records a cancelled charge (-1); the engine hears no success. */
    @Test
    public void cancelledWebPayTellsTheEngineNothing() throws Exception {
        launch("payChannel", "webpay");
        accountLogin();
        Cocos2dxHelper.doPayment("gem_60", "60 gems", "7", 99, 1, 1);
        closeFromPage(payPage());
        GameHost.await(() -> ShadowLog.getLogsForTag("NdAnalyticsComponent").stream()
                .anyMatch(l -> l.msg.endsWith("eventCode=sdk_recharge_cancel")));
        GameHost.idle(300);
        assertEquals(0, EngineRecord.lastPayResult());
    }

    private static UnionPayInfo payInfo(String productId, String roleId) {
        UnionPayInfo info = new UnionPayInfo();
        info.productId = productId;
        info.productName = "60 gems";
        info.currency = "USD";
        info.price = 99;
        info.count = 1;
        info.amount = 99;
        info.roleId = roleId;
        info.serverId = "1";
        return info;
    }

    /** UnionGameSDK.charge as ChannelPayment calls it; the union callback's code and data. */
    private String charge(UnionPayInfo info) throws Exception {
        List<String> results = new ArrayList<>();
        UnionGameSDK.charge(activity, info, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                results.add(code + " " + data);
            }
        });
        GameHost.await(() -> !results.isEmpty());
        return results.get(0);
    }

    /** The app's own channel (google_play): the unpaid billing's failure reaches the union callback. */
    @Test
    public void googlePlayEndsUnpaid() throws Exception {
        launch(null, null);
        accountLogin();
        String r = charge(payInfo("gem_60", "7"));
        assertTrue(r, r.startsWith("-2 {"));
        JSONObject data = new JSONObject(r.substring(3));
        assertEquals("google_play", data.getString("payChannelName"));
        assertEquals(6311006, data.getInt("unionErrorCode"));
        assertTrue(data.getString("orderId").startsWith("U"));
    }

    /** Not logged in -5, no product -3, no role -6; no order is made. */
    @Test
    public void refusalsWithoutLoginPayInfoOrRole() throws Exception {
        launch(null, null);
        assertEquals("-5 null", charge(payInfo("gem_60", "7")));
        accountLogin();
        assertEquals("-3 null", charge(payInfo("", "7")));
        assertEquals("-6 null", charge(payInfo("gem_60", "")));
    }

    /**
     * The picker (the config shows the channels), web pay chosen, the user pays on the
     * stand-in's page, the signed result is accepted: the engine hears success (1).
     */
    @Test
    public void webPayCompletedTellsTheEngineSuccess() throws Exception {
        launch("showPaymentChannel", true);
        accountLogin();
        Cocos2dxHelper.doPayment("gem_60", "60 gems", "7", 99, 1, 1);
        GameHost.await(() -> DialogManager.getCurrent() instanceof PaymentDialog);
        RadioGroup channels = (RadioGroup) DialogManager.getCurrent().findViewById(Res.id.nd_rdgroup_payment);
        ((RadioButton) channels.findViewWithTag("webpay")).setChecked(true);
        // The channel's countries fill the picker after its placeholder.
        Spinner countries = (Spinner) ((ViewGroup) DialogManager.getCurrent().findViewById(Res.id.nd_layout_payment_more)).getChildAt(0);
        assertEquals(3, countries.getAdapter().getCount());
        assertEquals("Viet Nam", ((CountryItem) countries.getAdapter().getItem(2)).getName());
        DialogManager.getCurrent().findViewById(Res.id.nd_btn_payment_buy).performClick();
        WebView page = payPage();
        String url = shadowOf(page).getLastLoadedUrl();
        // The user pays on the page: the server redirects to the signed result URL.
        HttpURLConnection c = (HttpURLConnection) new URL(url.substring(0, url.indexOf("/paysdk/")) + "/paysdk/web/submit").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("nd_trade_no=" + Uri.parse(url).getQueryParameter("nd_trade_no") + "&action=pay").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, c.getResponseCode());
        shadowOf(page).getWebViewClient().onPageStarted(page, c.getHeaderField("Location"), null);
        closeFromPage(page);
        GameHost.await(() -> EngineRecord.lastPayResult() == 1);
    }
}
