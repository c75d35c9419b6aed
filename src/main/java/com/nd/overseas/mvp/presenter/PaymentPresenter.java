/*
 * Validates the user's payment choices whenever onTick fires and, if they pass, starts a channel
 * payment through PayManager with an extra-info string built from the view. The PaymentView
 * supplies the selected channel, payway code, country and email, while the NdPayInfo and outer
 * PayCallBack come from the constructor. Each completion is forwarded to the outer callback first
 * and then logged as success or failure. A start listener logs that the payment page was shown.
 * The tracking helpers catch every exception, so a failure while building or sending an event
 * never reaches the caller.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.PayManager;
import com.nd.overseas.mvp.presenter.ipresenter.TimerPresenter;
import com.nd.overseas.mvp.view.iview.PaymentView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.constant.ApiHostConfig;
import com.nd.overseas.request.entity.PaymentChannel;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.util.InputHelper;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.widget.NdToast;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

import org.json.JSONObject;

public class PaymentPresenter extends BasePresenter2 implements TimerPresenter {

    private PaymentView view;
    private NdPayInfo payInfo;
    private PayCallBack payCallBack;

    public PaymentPresenter(PaymentView paymentView, NdPayInfo payInfo, final PayCallBack payCallBack) {
        this.view = paymentView;
        this.payInfo = payInfo;
        this.payCallBack = payCallBack;
    }

    /**
     * The payload is JSON with paywayCode and payChannel, read from the view when the event fires,
     * not when the payment started.
     */
    private void trackPaymentShow() {
        try {
            JSONObject eventExt = new JSONObject();
            eventExt.put("paywayCode", view.getPaywayCode());
            eventExt.put("payChannel", view.getCurrentPayment());
            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_payment_channel_show", "显示渠道支付页面", eventExt.toString(), "支付");
        } catch (Exception e) {
        }
    }

    private void trackPaymentSuccess() {
        try {
            JSONObject eventExt = new JSONObject();
            eventExt.put("paywayCode", view.getPaywayCode());
            eventExt.put("payChannel", view.getCurrentPayment());
            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_payment_success", "渠道支付成功", eventExt.toString(), "支付");
        } catch (Exception e) {
        }
    }

    /**
     * Same payload as the other events plus errorMsg, which onTick's proxy builds as
     * resultCode#desc.
     */
    private void trackPaymentFail(String errorMsg) {
		try {
			JSONObject eventExt = new JSONObject();
			eventExt.put("paywayCode", view.getPaywayCode());
			eventExt.put("payChannel", view.getCurrentPayment());
			eventExt.put("errorMsg", errorMsg);
			AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_payment_fail",
					"渠道支付失败",
					eventExt.toString(), "支付");
		} catch (Exception e) {
		}
    }

    /**
     * Checks run in this order: a channel is selected; for country-bound channels, a country and
     * then a payway code; for adyen_web, a non-blank and then a valid email. The first check that
     * fails shows a toast and returns without paying.
     */
    @Override
    public void onTick() {
        if (!TextUtils.isEmpty(view.getCurrentPayment())) {
            PaymentChannel paymentChannelBean = view.getPayChannelBean(view.getCurrentPayment());
            if (ApiHostConfig.PaymentValidator.needsCountry(paymentChannelBean)) {//需要选择country才能进行支付
                if (TextUtils.isEmpty(view.getCountryCode())) {//请选择国家地区
                    NdToast.showToast(view.getActivityContext(), LanguageUtils.getString(view.getActivityContext(), Res.string.nd_payment_select_country_tips));
                    return;
                }
                if (TextUtils.isEmpty(view.getPaywayCode())) {//请选择付款方式
                    NdToast.showToast(view.getActivityContext(), LanguageUtils.getString(view.getActivityContext(), Res.string.nd_payment_select_payment_way_tips));
                    return;
                }
            }
            if ("adyen_web".equals(view.getCurrentPayment())) {
                if (TextUtils.isEmpty(view.getEmail().trim())) {
                    NdToast.showToast(view.getActivityContext(), LanguageUtils.getString(view.getActivityContext(), Res.string.nd_payment_input_email_tips));
                    return;
                }
                if (!InputHelper.isValidEmail(view.getEmail())) {
                    NdToast.showToast(view.getActivityContext(), LanguageUtils.getString(view.getActivityContext(), Res.string.nd_payment_input_valid_email_tips));
                    return;
                }
            }
            // The outer callback is always notified before tracking. Cancel counts as neither
            // success nor failure; other non-success states log, for example, code 3 with desc
            // "timeout" as "3#timeout".
            PayCallBack payCallBackProxy = new PayCallBack() {
                @Override
                public void onComplete(ChargeInfo chargeInfo, PayState state, int resultCode, String desc) {
                    payCallBack.onComplete(chargeInfo, state, resultCode, desc);
                    if (state == PayState.Success) {
                        trackPaymentSuccess();
                    } else if(state != PayState.Cancel){
						trackPaymentFail(resultCode+"#"+desc);
					}
                }
            };
            // Only status 0 from the payment start is tracked; other statuses are ignored.
            NdCallbackListener payListener = new NdCallbackListener<String>() {
                @Override
                public void callback(int status, String data) {
                    if (status == 0) {
                        trackPaymentShow();
                    }
                }
            };
            // The dialog is closed before PayManager is called, so it is already gone whether or
            // not the payment starts.
            view.closeDialog();
            PayManager.payWithChannel(view.getActivityContext(),
                    view.getCurrentPayment(),
                    buildExtInfo(paymentChannelBean),
                    payInfo,
                    payCallBackProxy, payListener);
        } else {
            NdToast.showToast(view.getActivityContext(), LanguageUtils.getString(view.getActivityContext(), Res.string.nd_payment_select_method_tips));
        }
    }

    /**
     * Builds key|value pairs joined by semicolons. adyen_web yields only email|<trimmed email>. A
     * country-bound channel with country US and payway card yields country|US;paymethod|card, and
     * when the payway code equals the channel id the paymethod value is left empty, giving
     * paymethod|.
     */
    private String buildExtInfo(PaymentChannel paymentChannel) {
        StringBuilder extInfo = new StringBuilder();
        String channelId = view.getCurrentPayment();
        if ("adyen_web".equals(channelId)) {//adyen_web、需要email
            extInfo.append("email|").append(view.getEmail().trim());
        } else {
            if (ApiHostConfig.PaymentValidator.needsCountry(paymentChannel)) {
                extInfo.append("country|").append(view.getCountryCode()).append(";");
            }
            extInfo.append("paymethod|").append(TextUtils.equals(view.getCurrentPayment(), view.getPaywayCode()) ? "" : view.getPaywayCode());
        }
        Log.d("pay", "extInfo=" + extInfo.toString());
        return extInfo.toString();
    }
}
