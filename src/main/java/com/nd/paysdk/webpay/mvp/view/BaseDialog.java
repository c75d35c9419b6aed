/*
 * Dialog base that fixes the theme to the SDK's nd_pay_dialog_default style, so subclasses only
 * pass a context.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.app.Dialog;
import android.content.Context;

import com.nd.paysdk.r.Res;

/**
 * 支付对话框基类，使用支付sdk的默认对话框样式
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, Res.style.nd_pay_dialog_default);
    }
}
