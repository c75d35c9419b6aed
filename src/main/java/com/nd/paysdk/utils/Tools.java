/*
 * Reports a payment step to a logging server as a signed form POST, unless closeReport has
 * switched reporting off. uploadLog puts the step fields and fixed action and pay-type codes into
 * a map. It adds an MD5 signature over those values and KEY_MD5, and sends the map through
 * HttpRequest.postAsync.
 */
package com.nd.paysdk.utils;

import android.content.Context;

import com.nd.paysdk.log.Logger;
import com.nd.paysdk.r.Res;

import java.util.HashMap;
import java.util.Map;

public class Tools {
    private static final String KEY_MD5 = "YOUR_SIGN_KEY";
    private static final String URL_LOG_SERVER = "http://127.0.0.1:9528/sdp/paysdk/Api/comServer.ashx";
    private static final String PARAM_ACTION_ID = "ActionID";
    private static final String PARAM_ORDER_ID = "OuterOrderCode";
    private static final String PARAM_CHANNEL = "Channel";
    private static final String PARAM_PAY_TYPE = "PayType";
    private static final String PARAM_STEP = "StepNum";
    private static final String PARAM_INPUT_DATA = "InputData";
    private static final String PARAM_RESULT_STATE = "ResultState";
    private static final String PARAM_RESULT_MSG = "ResultValue";
    private static final String PARAM_OPERATE_RESULT = "OperateResult";
    private static final String PARAM_SIGN = "Sign";
    /**
     * Starts true; closeReport is its only writer, and nothing sets it back.
     */
    private static boolean reportFlag = true;

    public static void closeReport(){
        reportFlag = false;
    }

    public static void uploadLog(
            final Context context,
            final String step,
            final String orderId,
            final String payChannel,
            final String inputData,
            final String resultState,
            final String resultMsg,
            final String operateResult
    ) {
        if(!reportFlag)
            return;
        // These fixed codes go into both the form and the signature.
        String actionId = "1001";
        String payType = "5";
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_ACTION_ID, actionId);
        params.put(PARAM_ORDER_ID, orderId);
        params.put(PARAM_CHANNEL, payChannel);
        params.put(PARAM_PAY_TYPE, payType);
        params.put(PARAM_STEP, step);
        params.put(PARAM_INPUT_DATA, inputData);
        params.put(PARAM_RESULT_STATE, resultState);
        params.put(PARAM_OPERATE_RESULT, operateResult);
        params.put(PARAM_RESULT_MSG, resultMsg);
        StringBuilder builder = new StringBuilder();
        // The signature concatenates the values with no separators, in this fixed order rather
        // than the map's order, and leaves out inputData, so InputData is not covered by Sign. A
        // null value is appended here as the text "null", while the form sends it as an empty
        // value.
        builder.append(actionId)
                .append(orderId)
                .append(payChannel)
                .append(payType)
                .append(step)
                .append(resultState)
                .append(operateResult)
                .append(resultMsg)
                .append(KEY_MD5);
        String md5 = MD5.GetMD5Code(builder.toString());
        params.put(PARAM_SIGN, md5);
        // The reply only goes to the log; neither failure nor success is passed back to the
        // caller.
        // The log server is a setting (string nd_pay_log_server) when present, else URL_LOG_SERVER.
        String server = Res.string.nd_pay_log_server != 0 ? context.getString(Res.string.nd_pay_log_server) : URL_LOG_SERVER;
        HttpRequest.postAsync(context, server, params, new HttpRequest.RequestCallback() {
            @Override
            public void onSuccess(byte[] result) {
                Logger.d("uploadLog result:%s", new String(result));
            }

            @Override
            public void onFailed(String errorMsg) {
                Logger.d("uploadLog failed:%s", errorMsg);
            }
        });
    }
}
