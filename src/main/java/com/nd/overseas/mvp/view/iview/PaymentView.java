/*
 * Payment screen contract: it resolves a PaymentChannel by channel id and exposes the user's
 * email, current payment, payway code and country code.
 */
package com.nd.overseas.mvp.view.iview;

import com.nd.overseas.request.entity.PaymentChannel;

public interface PaymentView extends ActivityView {
    PaymentChannel getPayChannelBean (String channelId);

    /**
     * 获取用户填的邮箱。
     */
    String getEmail();
    /**
     * 得到当前支付方式。
     */
    String getCurrentPayment();

    /**
     * 得到paywayCode。
     */
    String getPaywayCode();


    /**
     * 得到用户选择的国家码。
     */
    String getCountryCode();
}
