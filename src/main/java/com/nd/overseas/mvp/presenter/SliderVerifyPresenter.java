/*
 * Drives a web-based slider verification for the login flow. getSliderVerifyTicket fetches a
 * ticket for the given url and passes it to the page's captchaInit script. Once the page yields a
 * sign, verifySliderVerifyTicket submits it, and only success closes the dialog and calls the
 * listener with 0. A failure of either request keeps the dialog open, toasts any server message
 * and logs an analytics event.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.view.iview.WebPageView;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.widget.NdToast;

import org.json.JSONObject;

/**
 * 滑块验证Presenter
 */
public class SliderVerifyPresenter extends BaseVerifyPresenter {
    /**
     * Told only of success; failures are never forwarded to it.
     */
    private NdCallbackListener<Void> mListener;

    public SliderVerifyPresenter(WebPageView view, NdCallbackListener<Void> listener) {
        super(view);
        mListener = listener;
    }

    private void submitTicket(final String ticket) {

        // WebView calls belong on the UI thread, and nothing here assumes the request callback
        // arrives on it.
        mView.getActivityContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 以JS字符串字面量传入，避免票据内容被当作脚本执行
                mView.getWebView().loadUrl(String.format("javascript:captchaInit(%s)", JSONObject.quote(ticket)));
            }
        });
    }

    public void getSliderVerifyTicket(final String url) {
        // Requests with "login" and the page url; on success the returned string is the ticket
        // injected into the page.
        RequestFacade.requestPhoneCode(mView.getActivityContext(), "login", url, new NdCallbackListener<String>() {
            @Override
            public void callback(int what, String result) {
                if (what == 0) {
                    submitTicket(result);

                    AnalyticsHelper.customEvent(mView.getActivityContext(),
                            "get_slider_verify_ticket_success",
                            "获取滑块验证码票据成功",
                            "{}",
                            "登录");
                } else {
                    // The toast is skipped when the listener holds no message, but the failure is
                    // logged either way.
                    if (!TextUtils.isEmpty(getResult())) {
                        NdToast.showToast(mView.getActivityContext(), getResult());
                    }


                    AnalyticsHelper.customEvent(mView.getActivityContext(),
                            "get_slider_verify_ticket_fail",
                            "获取滑块验证码票据失败",
                            "{\"errorCode\":\"" + what +
                                    "\",\"" + getResult() +
                                    "\"}",
                            "登录");
                }
            }
        });
    }

    public void verifySliderVerifyTicket(final String sign) {
        // Loading is shown before the request and hidden first in the reply, whatever its code.
        mView.showLoading();
        RequestFacade.submitFeedback(mView.getActivityContext(), "login", sign, new NdCallbackListener<Void>() {
            @Override
            public void callback(int what, Void aVoid) {
                mView.hideLoading();

                if (what == 0) {
                    LogDebug.d("", "verifySliderVerifyTicket success", mView.getActivityContext());
                    mView.closeDialog();
                    mListener.callback(0, null);

                    AnalyticsHelper.customEvent(mView.getActivityContext(),
                            "verify_slider_verify_ticket_success",
                            "验证图形验证码的滑块成功",
                            "{}",
                            "登录");
                } else {
                    // A failed check leaves the dialog open and mListener uncalled.
                    if (!TextUtils.isEmpty(getResult())) {
                        NdToast.showToast(mView.getActivityContext(), getResult());
                    }

                    AnalyticsHelper.customEvent(mView.getActivityContext(),
                            "verify_slider_verify_ticket_fail",
                            "验证图形验证码的滑块失败",
                            "{\"errorCode\":\"" + what +
                                    "\",\"" + getResult() +
                                    "\"}",
                            "登录");
                }
            }
        });
    }
}
