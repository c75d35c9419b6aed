/*
 * Adds a confirmation step to a payment dialog, but only for charges on channels in
 * wechatChannels, which holds only "wechat_scan". When such a dialog is dismissed for any reason,
 * a non-cancelable prompt appears. Its OK button reports Paying with -3 and its Cancel button
 * reports Cancel with -2, both through InnerPay.onComplete. Null arguments and any other channel
 * leave the dialog unchanged.
 */
package com.nd.paysdk.webpay.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.nd.paysdk.core.InnerPay;
import com.nd.union.util.LanguageUtil;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;

import java.util.Arrays;
import java.util.List;

public class PayDialogHelper {

    private static final List<String> wechatChannels = Arrays.asList(new String[]{"wechat_scan"});

    public static void bindVerifyPaidListener(Context context, Dialog dialog, ChargeInfo chargeInfo) {
        if (chargeInfo != null && dialog != null && wechatChannels.contains(chargeInfo.getChannel())) {
            Log.d("ndpaysdk", "VerifyPaidListen=" + chargeInfo.getChannel());
            // setOnDismissListener replaces any dismiss listener already set on the dialog.
            dialog.setOnDismissListener(dialog1 -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
                final String ok = LanguageUtil.getString(context, Res.string.nd_pay_ok);
                final String cancel = LanguageUtil.getString(context, Res.string.nd_pay_cancel);

                builder.setTitle(LanguageUtil.getString(context, Res.string.nd_pay_result_confirm));
                builder.setMessage(LanguageUtil.getString(context, Res.string.nd_pay_result_operate, ok));
                builder.setPositiveButton(ok, (dialog2, which) -> InnerPay.onComplete(PayState.Paying, -3, "", ""));
                builder.setNegativeButton(cancel, (dialog2, which) -> InnerPay.onComplete(PayState.Cancel, -2, "", ""));
                builder.show();
            });
        }
    }
}
