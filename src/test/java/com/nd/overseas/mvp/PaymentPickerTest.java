/*
 * Opens the SDK's payment pickers through NdOverseasSdk.pay for a freshly logged-in account, with
 * the channels shown. pay() logs in, turns on the channel picker, and starts a payment whose
 * completion writes its state and message into result. Each test picks a picker through app
 * settings (the old dialog, the new one, or a theme's), waits for it, checks the listed channels,
 * then buys or cancels and checks result. The theme test reloads theme resources through
 * reflection before each pass.
 */
package com.nd.overseas.mvp;

import static com.nd.overseas.mvp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.view.PaymentDialog;
import com.nd.overseas.mvp.view.PaymentLandScreenDialog;
import com.nd.overseas.mvp.view.PaymentNewDialog;
import com.nd.overseas.mvp.view.PaymentVertScreenDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * The payment pickers NdOverseasSdk.pay opens when the app shows the channels, with the
 * channels the stand-in server offers, for a logged-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentPickerTest {
    @Rule
    public final Screens.Reset reset = new Screens.Reset();
    /**
     * Slot 0 holds the PayState and slot 1 the message, written by the pay callback; the theme
     * loop clears slot 0 before each payment.
     */
    private final Object[] result = new Object[2];

    private void pay(Activity activity) {
        // MIN_VALUE marks "not answered yet", since 0 means success and other codes are possible.
        final int[] login = {Integer.MIN_VALUE};
        RequestFacade.loginWithCredentials(activity, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void v) {
                login[0] = code;
            }
        }, "payer" + System.nanoTime() % 1000000, "secret12", -2, false, true);
        waitFor(() -> login[0] != Integer.MIN_VALUE);
        assertEquals(0, login[0]);
        NdSdkFacade.getInstance().getAppInfo().setShowPaymentChannel(true);
        NdPayInfo info = new NdPayInfo();
        info.setProductId("gem_60");
        info.setProductName("60 gems");
        info.setCurrency("USD");
        // A price of 99 shows as "USD$0.99" on the picker.
        info.setProductPrice(99);
        info.setProductCount(1);
        // Each order gets its own serial from nanoTime.
        info.setCooOrderSerial("coo-" + System.nanoTime());
        info.setServerId("1");
        info.setRoleId("7");
        NdOverseasSdk.pay(activity, info, new PayCallBack() {
            @Override
            public void onComplete(ChargeInfo chargeInfo, PayState state, int code, String message) {
                result[0] = state;
                result[1] = message;
            }
        });
    }

    /** The picker lists the server's channels; Google Play (checked first) ends unpaid on the billing stand-in. */
    @Test
    public void pickerPaysWithChosenChannel() throws Exception {
        Activity activity = start();
        // Selects the older PaymentDialog picker.
        NdSdkFacade.getInstance().getAppInfo().setUseSDKPaymentNew(false);
        pay(activity);
        waitFor(() -> top() instanceof PaymentDialog);
        assertEquals("USD$0.99", text(Res.id.nd_tv_payment_amount));
        RadioGroup channels = view(Res.id.nd_rdgroup_payment);
        RadioButton first = (RadioButton) channels.getChildAt(0);
        // The tag holds the channel code; the first channel is checked by default.
        assertEquals("google_play", first.getTag());
        assertTrue(first.isChecked());
        assertEquals("Web pay", ((RadioButton) channels.getChildAt(2)).getText().toString());

        tap(Res.id.nd_btn_payment_buy);
        // Up to 30 rounds: the main looper's clock moves 2 s ahead so that delayed status
        // re-checks fire, then things settle for 200 ms.
        for (int i = 0; i < 30 && result[0] == null; i++) {
            // The order status is asked again after a while before the answer.
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            idle(200);
        }
        assertEquals(PayState.Unpay, result[0]);
        assertEquals("Not paid.", result[1]);
    }

    /** The new picker (app setting usePaymentNew) shows the order and the first country's channels; cancel ends the payment. */
    @Test
    public void newPickerCancel() throws Exception {
        Activity activity = start();
        NdSdkFacade.getInstance().getAppInfo().setUseSDKPaymentNew(true);
        pay(activity);
        waitFor(() -> top() instanceof PaymentNewDialog);
        assertEquals("60 gems", text(Res.id.nd_tv_payment_product_title));
        assertEquals("USD$0.99", text(Res.id.nd_tv_payment_amount));
        AbsListView methods = view(Res.id.nd_lv_payment_list);
        // The channel list fills in asynchronously, so the wait lasts until it has at least one
        // row.
        waitFor(() -> methods.getAdapter() != null && methods.getAdapter().getCount() > 0);
        JSONObject first = (JSONObject) methods.getAdapter().getItem(0);
        assertEquals("Google Play", first.getString("name"));
        assertEquals("google_play", first.getString("PayChannelCode"));
        tap(Res.id.nd_tv_payment_cancel);
        // Cancel closes the picker and answers Cancel at once, with no wait.
        assertNull(top());
        assertEquals(PayState.Cancel, result[0]);
        assertEquals("Cancelled.", result[1]);
    }

    /** The cop themes' pickers (landscape for "cop", portrait for "cop_u3d") list the server's methods; cancel ends the payment. */
    @Test
    public void copThemePickersCancel() throws Exception {
        Activity activity = start();
        NdSdkFacade.getInstance().getAppInfo().setUseSDKPaymentNew(true);
        // The SDK's init loads the theme's resources once per process: load them again per theme.
        java.lang.reflect.Field loaded = ThemeRes.class.getDeclaredField("initialized");
        loaded.setAccessible(true);
        for (String theme : new String[]{"cop", "cop_u3d", null}) {
            NdSdkFacade.getInstance().getAppInfo().setTheme(theme);
            loaded.setBoolean(null, false);
            // Zeroes every static field of ThemeRes's nested classes so that the ids are looked up
            // again for the new theme; setInt requires each of those fields to be an int.
            for (Class<?> type : ThemeRes.class.getDeclaredClasses()) {
                for (java.lang.reflect.Field id : type.getDeclaredFields()) {
                    id.setInt(null, 0);
                }
            }
            ThemeRes.init(activity, theme);
            // The null pass only reloads the default theme's resources for the code that follows
            // and starts no payment.
            if (theme == null) {
                break;
            }
            // Clears the previous theme's Cancel so that this pass's answer is the one checked.
            result[0] = null;
            pay(activity);
            // "cop" gets the landscape picker; the other theme, "cop_u3d", gets the portrait one.
            Class<?> picker = "cop".equals(theme) ? PaymentLandScreenDialog.class : PaymentVertScreenDialog.class;
            waitFor(() -> picker.isInstance(top()));
            AbsListView methods = view(Res.id.nd_lv_payment_channel_list);
            waitFor(() -> methods.getAdapter() != null && methods.getAdapter().getCount() > 0);
            JSONObject first = (JSONObject) methods.getAdapter().getItem(0);
            assertEquals("Google Play", first.getString("name"));
            assertEquals("google_play", first.getString("PayChannelCode"));
            tap(Res.id.nd_tv_payment_cancel);
            assertNull(top());
            assertEquals(PayState.Cancel, result[0]);
        }
    }
}
