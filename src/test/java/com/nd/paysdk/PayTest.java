/*
 * Drives the pay SDK through Pay.initSdk, doPay and extraAction on a Robolectric activity. Orders
 * come from posting to the server's /paysdk/charge route through the http helper, and setUp starts
 * StandInServer and waits for a debug init before every test. Pay outcomes arrive through Result,
 * a PayCallBack whose await() pumps the main looper until onComplete has run. Web-pay tests reach
 * into the WebDialog's WebView and drive its client, download listener and JavaScript interface by
 * hand. Tests that change shared state (Res.raw.pay_channels, Pay.destroy, LocalOrderDao) restore
 * it or call setUp again.
 */
package com.nd.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.nd.paysdk.googlepay.db.LocalOrder;
import com.nd.paysdk.googlepay.db.LocalOrderDao;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;
import com.nd.paysdk.webpay.mvp.view.WebDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.PayRoutes;
import standin.server.StandInServer;

/**
 * The pay SDK through its own entries (Pay.initSdk / doPay / extraAction), as the account SDK's
 * PayManager calls them, against the stand-in pay server.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Base URL that charge() posts to and that page URLs are checked against; StandInServer is
     * expected to listen here.
     */
    private static final String SERVER = "http://127.0.0.1:18080";
    /**
     * Built fresh in setUp; calling setUp again inside a test replaces it.
     */
    private Activity activity;

    /** What a PayCallBack was given. */
    static class Result implements PayCallBack {
        /**
         * Starts at 1, so a count still at 1 is how a test shows no result has arrived yet.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Copies of the onComplete arguments, read by the asserts once await() returns.
         */
        ChargeInfo info;
        PayState state;
        int code;
        String msg;

        @Override
        public void onComplete(ChargeInfo chargeInfo, PayState payState, int errorCode, String errorMsg) {
            info = chargeInfo;
            state = payState;
            code = errorCode;
            msg = errorMsg;
            // Counted down last, so a thread released by the latch sees all four fields already
            // set.
            done.countDown();
        }

        /**
         * Up to 200 rounds of 50 ms, about 10 seconds, then fails with "no pay result" if
         * onComplete never ran.
         */
        Result await() throws InterruptedException {
            for (int i = 0; i < 200 && done.getCount() > 0; i++) {
                // Runs whatever the SDK posted to the main thread; without this, a callback queued
                // there could not reach onComplete while the test thread waits.
                shadowOf(Looper.getMainLooper()).idle();
                done.await(50, TimeUnit.MILLISECONDS);
            }
            assertEquals("no pay result", 0, done.getCount());
            return this;
        }
    }

    /**
     * Returns the Location header on a 302 and the body otherwise; a non-null form turns the
     * request into one with a UTF-8 body. A 4xx or 5xx status makes getInputStream throw, failing
     * the test.
     */
    static String http(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Without this the connection would follow the 302 itself, and webPayResultSignIsChecked
        // could not capture the result URL.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() == 302) {
            return c.getHeaderField("Location");
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The order the account server makes for a pay: the stand-in answers the charge JSON. */
    static String charge(String channel, String extra) throws Exception {
        // The extra text is appended raw, so it must start with "&", as "&urlType=CustomTabs"
        // does. An empty channel sends "channel=" with no value. The fixed amount=600 is what the
        // tamper pass rewrites.
        return http("POST", SERVER + "/paysdk/charge", "channel=" + channel
                + "&amount=600&subject=Gold&productId=gold_600&accountId=acc1" + extra);
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A latch and a one-slot array because the lambda cannot assign local variables.
        CountDownLatch init = new CountDownLatch(1);
        boolean[] ok = new boolean[1];
        Bundle extra = new Bundle();
        extra.putBoolean("isDebug", true);
        // The three-argument form passes isDebug; init must succeed within 10 seconds or every
        // test fails here.
        Pay.initSdk(activity, success -> {
            ok[0] = success;
            init.countDown();
        }, extra);
        assertTrue(init.await(10, TimeUnit.SECONDS));
        assertTrue("initSdk", ok[0]);
    }

    private WebDialog webDialog() {
        // Fails unless the most recently shown dialog is the SDK's WebDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog);
        return (WebDialog) dialog;
    }

    private static WebView mainWebView(WebDialog dialog) {
        // Relies on the page's WebView being the container's first child.
        return (WebView) ((ViewGroup) dialog.findViewById(Res.id.nd_pay_webview_container)).getChildAt(0);
    }

    /** initSdk, then doPay dispatches a web channel to the web pay dialog on the order's page. */
    @Test
    public void doPayDispatchesWebChannelToPayDialog() throws Exception {
        Result result = new Result();
        Pay.doPay(activity, charge("web_pay", ""), result);
        WebDialog dialog = webDialog();
        assertTrue(dialog.isShowing());
        String url = shadowOf(mainWebView(dialog)).getLastLoadedUrl();
        // The loaded page carries the order number, which starts with ND.
        assertTrue(url, url.startsWith(SERVER + "/paysdk/web/pay?nd_trade_no=ND"));
        // Still 1: the dialog is open, so no result has been sent yet.
        assertEquals(1, result.done.getCount());
        assertEquals("web_pay", Pay.getChargeInfo().getChannel());
    }

    /** A google_play charge runs the Play purchase flow; the unpaid billing ends it in failure. */
    @Test
    public void googlePlayPurchaseFailsOnUnpaidBilling() throws Exception {
        Result result = new Result();
        // await() pumps the looper until the Play flow reports back; the error code and channel
        // error code are pinned exactly.
        Pay.doPay(activity, charge("google_play", ""), result);
        result.await();
        assertEquals(PayState.Fail, result.state);
        assertEquals(6311006, result.code);
        assertEquals("google_play", result.info.getChannel());
        assertEquals("3", result.info.getChannelErrorCode());
        // The Play path must not open the web pay dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof WebDialog);
    }

    /** The web pay page ends on a signed result URL; a good sign passes, a changed one fails. */
    @Test
    public void webPayResultSignIsChecked() throws Exception {
        // The same flow runs twice, untampered and then tampered, each pass with a new order and
        // Result.
        for (boolean tamper : new boolean[]{false, true}) {
            Result result = new Result();
            Pay.doPay(activity, charge("web_pay", ""), result);
            WebDialog dialog = webDialog();
            WebView webView = mainWebView(dialog);
            String page = shadowOf(webView).getLastLoadedUrl();
            // Takes everything after "nd_trade_no=" (12 characters), so the page URL must end with
            // the order number; ".../pay?nd_trade_no=ND7" gives "ND7".
            String orderNo = page.substring(page.indexOf("nd_trade_no=") + 12);
            assertTrue(http("GET", page, null).contains("Order " + orderNo));
            // The user pays on the page: the server redirects to the result URL.
            String resultUrl = http("POST", SERVER + "/paysdk/web/submit", "nd_trade_no=" + orderNo + "&action=pay");
            if (tamper) {
                // Decodes the Base64 result, turns amount=600 into amount=6, and re-encodes it
                // with NO_WRAP and URL encoding. The URL is kept up to the parameter, and anything
                // after it is dropped.
                String b64 = Uri.parse(resultUrl).getQueryParameter("nd_trade_result");
                String changed = new String(Base64.decode(b64, Base64.DEFAULT), StandardCharsets.UTF_8).replace("amount=600", "amount=6");
                resultUrl = resultUrl.substring(0, resultUrl.indexOf("nd_trade_result=")) + "nd_trade_result="
                        + URLEncoder.encode(Base64.encodeToString(changed.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "UTF-8");
            }
            // Calls the SDK's WebViewClient directly, as the WebView would when the redirect
            // target starts loading.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, resultUrl, null);
            // The result page calls ndpaysdk.closeDialog().
            Object js = shadowOf(webView).getJavascriptInterface("ndpaysdk");
            // Found by reflection because the test does not know the interface's class;
            // setAccessible allows the call even if that class is not public.
            Method close = js.getClass().getMethod("closeDialog");
            close.setAccessible(true);
            close.invoke(js);
            result.await();
            if (tamper) {
                assertEquals(PayState.Fail, result.state);
                assertEquals(activity.getString(Res.string.nd_pay_result_failed_sign_invalid), result.msg);
            } else {
                assertEquals(PayState.Success, result.state);
                assertEquals(0, result.code);
                assertEquals(orderNo, result.info.getOrderNo());
            }
            // The dialog closes whether the sign passed or failed.
            assertFalse(dialog.isShowing());
        }
    }

    /** A CustomTabs charge hands the page to the browser and asks for the outcome; Cancel cancels. */
    @Test
    public void customTabPathOpensBrowserAndConfirms() throws Exception {
        Result result = new Result();
        Pay.doPay(activity, charge("web_pay", "&urlType=CustomTabs"), result);
        // The page goes to the browser as an ACTION_VIEW intent rather than to a WebDialog.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith(SERVER + "/paysdk/web/pay?nd_trade_no="));
        // The question about the outcome is the latest dialog; its negative button is the Cancel
        // that must give PayState.Cancel with -2.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        result.await();
        assertEquals(PayState.Cancel, result.state);
        assertEquals(-2, result.code);
    }

    /** Error paths: unreadable charge data gives -1 (with the server's message when it has one). */
    @Test
    public void badChargeDataFailsWithMinusOne() throws Exception {
        Result result = new Result();
        // Text that is not JSON fails before any channel is chosen.
        Pay.doPay(activity, "{not json", result);
        result.await();
        assertEquals(PayState.Fail, result.state);
        assertEquals(-1, result.code);
        assertEquals(activity.getString(Res.string.nd_pay_charge_data_invalid), result.msg);

        Result refused = new Result();
        // The server refuses an empty channel, and its message "no pay channel" is passed through
        // as the error message.
        Pay.doPay(activity, charge("", ""), refused);
        refused.await();
        assertEquals(-1, refused.code);
        assertEquals("no pay channel", refused.msg);
    }

    /** Error path: when the pay implementation can't be loaded, initSdk reports false and doPay gives -9 (and reports it). */
    @Test
    public void notLoadedFailsWithMinusNine() throws Exception {
        // Zeroing the resource id makes loading the pay implementation fail; the finally block
        // restores it, since the static field is shared by later tests.
        int channels = Res.raw.pay_channels;
        Res.raw.pay_channels = 0;
        try {
            CountDownLatch init = new CountDownLatch(1);
            // Starts true, so a false afterwards proves the callback really set it.
            boolean[] ok = {true};
            // The two-argument initSdk, without the debug Bundle.
            Pay.initSdk(activity, success -> {
                ok[0] = success;
                init.countDown();
            });
            assertTrue(init.await(10, TimeUnit.SECONDS));
            assertFalse(ok[0]);
            Result result = new Result();
            Pay.doPay(activity, charge("web_pay", ""), result);
            result.await();
            assertEquals(PayState.Fail, result.state);
            assertEquals(-9, result.code);
            // The failure was reported, signed, to the pay log server (the setting points it at the stand-in).
            Map<String, String> log = PayRoutes.PAY_LOGS.get(PayRoutes.PAY_LOGS.size() - 1);
            assertEquals("52", log.get("StepNum"));
            assertEquals(result.msg, log.get("ResultValue"));
        } finally {
            Res.raw.pay_channels = channels;
        }
    }

    /**
     * Extra actions sent before the SDK is loaded are queued and run after initSdk; the pay
     * notify listener hears the check server refuse a stored Play order (it sees no Play purchase).
     */
    @Test
    public void extraActionsRunAfterInit() throws Exception {
        // Unloads the SDK that setUp loaded, so the extra actions below are queued instead of run.
        Pay.destroy();
        List<Bundle> notified = new ArrayList<>();
        Map<String, Bundle> replies = new HashMap<>();
        File logDir = new File(activity.getFilesDir(), "paylog");
        // Rows of action, key and value; OperationMode goes in as an int, the others as strings.
        String[][] actions = {{"setLogPath", "logPath", logDir.getPath()}, {"setOperationMode", "OperationMode", "2"},
                {"setLanguage", "language", "fr"}, {"querySkuDetail", "skus", "gold_600,gold_1200"}};
        for (String[] a : actions) {
            Bundle b = new Bundle();
            b.putString("action", a[0]);
            if ("OperationMode".equals(a[1])) {
                b.putInt(a[1], Integer.parseInt(a[2]));
            } else {
                b.putString(a[1], a[2]);
            }
            // Each reply is stored under its action name, for the checks after init.
            Pay.extraAction(activity, b, reply -> replies.put(a[0], reply));
        }
        Bundle listen = new Bundle();
        listen.putString("action", "setOnPayNotifyListener");
        Pay.extraAction(activity, listen, notified::add);
        // No queued action has answered before init.
        assertTrue(replies.isEmpty());

        // A second init runs the queued actions.
        setUp();
        assertEquals(2, replies.get("setOperationMode").getInt("OperationMode"));
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The SKU query is answered with success false and an empty list.
        assertFalse(replies.get("querySkuDetail").getBoolean("success"));
        assertEquals("[]", replies.get("querySkuDetail").getString("data"));

        // A Play order stored by an earlier run is posted to its check URL when the app starts.
        LocalOrder order = postStoredPlayOrder(null, "{\"orderId\":\"game-1\"}");
        // Polls for up to about 5 seconds without pumping the looper.
        for (int i = 0; i < 100 && notified.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse(notified.get(0).getBoolean("success"));
        JSONObject refused = new JSONObject(notified.get(0).getString("data"));
        assertEquals("game-1", refused.getString("orderId"));
        // The refusal keeps the stored order: it is still found by its serial.
        assertEquals(0, refused.getInt("code"));
        assertNotNull(LocalOrderDao.findByOrderSerial(order.getOrderSerial()));
        // The log file lands in the directory set by setLogPath and records the postLocalPayOrder
        // action.
        String log = new String(Files.readAllBytes(new File(logDir, "ndpaysdk.log").toPath()));
        assertTrue(log, log.contains("extraAction action=postLocalPayOrder"));
    }

    /** A stored Play order whose extra info is plain text still tells the notify listener of the refusal. */
    @Test
    public void refusedOrderWithPlainExtraInfoIsNotified() throws Exception {
        List<Bundle> notified = new ArrayList<>();
        Bundle listen = new Bundle();
        listen.putString("action", "setOnPayNotifyListener");
        Pay.extraAction(activity, listen, notified::add);
        // The extra info here is the plain text "game-1", not JSON.
        postStoredPlayOrder("GPA.plain-1", "game-1");
        JSONObject refused = null;
        for (int i = 0; i < 100 && refused == null; i++) {
            Thread.sleep(50);
            // Loops over a copy of the list, and matches only failures carrying this gpOrderId,
            // since other notifications may also arrive.
            for (Bundle b : new ArrayList<>(notified)) {
                JSONObject d = new JSONObject(b.getString("data"));
                if (!b.getBoolean("success") && "GPA.plain-1".equals(d.optString("gpOrderId"))) {
                    refused = d;
                }
            }
        }
        assertNotNull("refusal notified", refused);
        assertEquals(0, refused.getInt("code"));
    }

    /** Stores the Play order of a new google_play charge, as an earlier run leaves it, and has the SDK post its stored orders. */
    private LocalOrder postStoredPlayOrder(String gpOrderId, String extraInfo) throws Exception {
        // A real google_play charge supplies the order number and the CheckUrl from its payParams
        // JSON.
        ChargeData data = new Gson().fromJson(charge("google_play", ""), ChargeData.class);
        LocalOrder order = new LocalOrder();
        order.setOrderSerial(data.getChargeInfo().getOrderNo());
        order.setCheckUrl(new JSONObject(data.getChargeInfo().getPayParams()).getString("CheckUrl"));
        order.setGpOrderId(gpOrderId);
        order.setExtraInfo(extraInfo);
        LocalOrderDao.save(order);
        Bundle post = new Bundle();
        post.putString("action", "postLocalPayOrder");
        post.putString("payChannel", "google_play");
        // The reply is ignored; the outcome reaches the test through the notify listener.
        Pay.extraAction(activity, post, reply -> { });
        return order;
    }

    /** A QR code image the pay page hands over as data:image is saved to the gallery. */
    @Test
    public void qrImageIsSavedToGallery() throws Exception {
        Pay.doPay(activity, charge("web_pay", ""), new Result());
        WebView webView = mainWebView(webDialog());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG, Base64-encoded into a data URL.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String data = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // Calls the download listener directly with the data URL as the address and image/png as
        // the type.
        shadowOf(webView).getDownloadListener().onDownloadStart(data, "", "", "image/png", data.length());
        // Sleeps and pumps the looper until an AlertDialog is shown, for at most 100 rounds.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(Res.string.nd_sava_qrcode_success_tips), shadowOf(saved).getMessage().toString());
    }
}
