/*
 * Sends each extraAction to the SDKs through UnionGameSDK.extraAction in one ordered test and
 * compares the callback's "code data" text. The order is load-bearing: the refusals run before
 * signIn, the second redeem follows the first, and each dialog is awaited through the matching
 * DialogManager and cleared before the next opens. Dialog actions use start() and then a tap.
 * Plain actions use act(), which waits for the answer. The pay listener is registered before
 * charge so that it hears the outcome, and an unknown action is checked last for silence.
 */
package com.nd.overseas.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.AlertDialog;
import com.nd.overseas.mvp.view.BindEmailWebTokenDialog;
import com.nd.overseas.mvp.view.BindPhoneWebTokenDialog;
import com.nd.overseas.mvp.view.ConfirmDialog;
import com.nd.overseas.mvp.view.PaymentDialog;
import com.nd.overseas.mvp.view.UserCenterDialog;
import com.nd.overseas.r.Res;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.mvp.view.CustomerServiceDialog;

import com.Tq.CQ2ClientAndroid.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * The extraAction bus as the game calls it (UnionGameSDK.extraAction), through the union SDK to
 * the account SDK's handlers, against the stand-in servers: each handled action answers its
 * callback, the refusals answer theirs, an unknown action gets no answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtraActionTest {
    /**
     * Set in actionsAnswer before any action is started; start() passes it to every extraAction
     * call.
     */
    private Activity activity;

    /** Starts the action; the holder gets "code data" once the callback answers. */
    private String[] start(String action, String... extras) {
        // The action name becomes the intent action; extras come as flat key/value pairs read two
        // at a time, so their count must be even or extras[k + 1] runs past the array.
        Intent intent = new Intent(action);
        for (int k = 0; k < extras.length; k += 2) {
            intent.putExtra(extras[k], extras[k + 1]);
        }
        // A one-slot holder lets the anonymous callback publish its answer; it stays null until
        // the callback runs, and null data prints as "null", e.g. code -2 with no data gives "-2
        // null".
        String[] answer = new String[1];
        UnionGameSDK.extraAction(activity, intent, new UnionCallback<Object>() {
            @Override
            public void callback(int code, Object data) {
                answer[0] = code + " " + data;
            }
        });
        return answer;
    }

    private String act(String action, String... extras) throws InterruptedException {
        String[] answer = start(action, extras);
        // The answer can arrive after background work, so act() waits on the holder rather than
        // reading it right away.
        GameHost.await(() -> answer[0] != null);
        return answer[0];
    }

    private String tap(String[] answer, int id) throws InterruptedException {
        // Clicks a view in the dialog that is current now; the id must belong to that dialog, and
        // the answer is awaited because the click's result can be deferred.
        DialogManager.getCurrent().findViewById(id).performClick();
        GameHost.await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void actionsAnswer() throws Exception {
        standin.server.StandInServer.ensureStarted();
        // Resets the SDKs before the activity is built; initSdks then needs that activity, so
        // these three steps keep this order.
        GameHost.freshSdks();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameHost.initSdks(activity);

        // Refused without a login: the role list and the bound platforms.
        assertEquals("-2 null", act("GET_USER_ROLE_LIST"));
        // Both run before signIn, so no account is logged in and both are refused with -2.
        assertEquals("-2 null", act("GET_HAS_BIND_THIRD_PLATFORM_LIST"));

        // A new account (a guest without e-mail may not pay).
        GameHost.signIn(activity, Res.id.nd_tv_fast_register_link);

        // The language is sent as "en" and returned as "EN"; the GET that follows reads back the
        // stored value.
        assertEquals("0 EN", act("SET_LANGUAGE", "lan", "en"));
        assertEquals("0 EN", act("GET_LANGUAGE"));
        assertEquals("0 null", act("SET_USER_ROLE_INFO", "roleInfo", "{\"RoleId\":7,\"ServerId\":1,\"RoleName\":\"Hero\"}"));
        // The role list echoes the role set just above, wrapped in a JSON array.
        assertEquals("0 [{\"RoleId\":7,\"ServerId\":1,\"RoleName\":\"Hero\"}]", act("GET_USER_ROLE_LIST"));
        assertEquals("0 null", act("REDEEN_EXCHANGE", "customData", "WELCOME2026", "serverId", "1", "wareType", "1"));
        // Reusing the code that was just accepted is refused, with the server's message carried as
        // the data.
        assertEquals("-2 code already used(code 4030)", act("REDEEN_EXCHANGE", "customData", "WELCOME2026", "serverId", "1", "wareType", "1"));
        // The GM lists need the GM service component, which this build has not.
        assertEquals("-2 ", act("GET_ONLINE_AND_SERVER_LIST"));
        // The billing stand-in knows no products.
        assertEquals("0 {}", act("GET_PRODUCT_DETAILS", "productIds", "gem_60"));
        // A platform the account has not bound cannot be unbound.
        assertEquals("-2 null", act("UNBIND_THIRD_PLATFORM", "thirdPlatformType", "0"));

        // Dialogs answer the player's choice: cancel (-1), confirm (0), OK (0).
        String[] confirm = start("SHOW_CONFIRM_DIALOG", "title", "Leave?", "content", "Sure?", "confirmText", "Yes", "cancelText", "No");
        GameHost.await(() -> DialogManager.getCurrent() instanceof ConfirmDialog);
        assertEquals("-1 null", tap(confirm, Res.id.nd_tv_confirm_btn_cancel));
        // Each dialog answers once and the cancel closed it, so a new one is opened to test
        // confirm.
        confirm = start("SHOW_CONFIRM_DIALOG", "title", "Leave?", "content", "Sure?", "confirmText", "Yes", "cancelText", "No");
        GameHost.await(() -> DialogManager.getCurrent() instanceof ConfirmDialog);
        assertEquals("0 null", tap(confirm, Res.id.nd_tv_confirm_btn_confirm));
        String[] alert = start("SHOW_ALERT_DIALOG", "title", "Note", "content", "Done", "confirmText", "OK");
        GameHost.await(() -> DialogManager.getCurrent() instanceof AlertDialog);
        assertEquals("0 null", tap(alert, Res.id.nd_tv_confirm_btn_confirm));

        // The customer center's data from the union server opens its page with the account's token.
        start("OPEN_CUSTOMER_SERVICE_CENTER_V2");
        GameHost.await(() -> DialogManager.getCurrent() instanceof BindEmailWebTokenDialog);
        // The token is in the URL the web view last loaded, read back from its shadow.
        String page = shadowOf(((BindEmailWebTokenDialog) DialogManager.getCurrent()).getWebView()).getLastLoadedUrl();
        assertTrue(page, page.contains("token="));
        // Clearing makes the next await see the new dialog and not this one.
        DialogManager.clear();
        start("OPEN_BIND_PHONE", "url", "https://localhost/web/phone");
        GameHost.await(() -> DialogManager.getCurrent() instanceof BindPhoneWebTokenDialog);
        DialogManager.clear();
        start("OPEN_USER_CENTER");
        GameHost.await(() -> DialogManager.getCurrent() instanceof UserCenterDialog);
        DialogManager.clear();
        // The customer service page refuses a page whose certificate fails, also on the prompt's Ok.
        start("OPEN_CUSTOMER_SERVICE_CENTER", "url", "https://localhost/web/service", "gameParam", "role=7");
        // This dialog lives in the union package's own DialogManager, not the overseas one awaited
        // above.
        GameHost.await(() -> com.nd.union.mvp.manager.DialogManager.getCurrent() instanceof CustomerServiceDialog);
        // The WebView is found by position: the third child of the first child of the content
        // root, so a layout change breaks this cast.
        WebView service = (WebView) ((ViewGroup) ((ViewGroup) com.nd.union.mvp.manager.DialogManager.getCurrent()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        String[] outcome = new String[1];
        // Calls the page's WebViewClient directly with a handler that only records whether proceed
        // or cancel was chosen.
        shadowOf(service).getWebViewClient().onReceivedSslError(service, new SslErrorHandler() {
            @Override
            public void proceed() {
                outcome[0] = "proceed";
            }

            @Override
            public void cancel() {
                outcome[0] = "cancel";
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://localhost/web/service"));
        // Presses the prompt's positive button and drains the looper; the recorded choice must
        // still be cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", outcome[0]);
        com.nd.union.mvp.manager.DialogManager.clear();

        // The pay listener hears of each payment finished through the channel picker: Google
        // Play's unpaid one fails (1003).
        String[] paid = start("SET_PAY_SUCCESS_LISTENER");
        // With the channels shown, charge opens the PaymentDialog picker instead of paying
        // directly.
        NdSdkFacade.getInstance().getAppInfo().setShowPaymentChannel(true);
        UnionPayInfo pay = new UnionPayInfo();
        pay.productId = "gem_60";
        pay.productName = "60 gems";
        pay.currency = "USD";
        pay.price = 99;
        pay.count = 1;
        // With price 99 and count 1, the amount is also 99.
        pay.amount = 99;
        pay.roleId = "7";
        pay.serverId = "1";
        String[] charged = new String[1];
        UnionGameSDK.charge(activity, pay, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                charged[0] = code + " " + data;
            }
        });
        GameHost.await(() -> DialogManager.getCurrent() instanceof PaymentDialog);
        DialogManager.getCurrent().findViewById(Res.id.nd_btn_payment_buy).performClick();
        // Both the listener registered earlier and the charge callback must answer before either
        // is checked.
        GameHost.await(() -> paid[0] != null && charged[0] != null);
        assertTrue(paid[0], paid[0].startsWith("1003 {\"channel\":\"google_play\""));
        assertTrue(charged[0], charged[0].startsWith("-2 "));

        String[] unknown = start("NO_SUCH_ACTION");
        // An unknown action gets no answer at all, so the test waits a second and then expects the
        // holder to be empty.
        GameHost.idle(1000);
        assertNull(unknown[0]);
    }
}
