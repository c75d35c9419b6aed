/*
 * Builds and sends the redeem-code request once the union device id is known. It reads ware type,
 * custom data and server id from the intent and adds app, platform, account, device and language
 * fields. It then signs them, shows a cancelable loading dialog and posts to the redeem endpoint,
 * with RedeemResultCallback handling the reply.
 */
package com.nd.union.impl;

import android.content.Context;
import android.content.Intent;

import com.nd.device.DeviceCallback;
import com.nd.device.Md5Utils;
import com.nd.union.UnionCallback;
import com.nd.union.util.LanguageUtil;
import com.nd.union.util.LogUtils;
import com.nd.union.util.RSAHelper;
import com.nd.union.util.StringUtils;
import com.nd.union.util.UnionLanguageManager;
import com.nd.union.view.LoadingDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class RedeemExchangeCallback implements DeviceCallback {
    final ChannelSdkBase owner;
    final Intent intent;
    final String accountId;
    final Context context;
    final UnionCallback callback;

    RedeemExchangeCallback(final ChannelSdkBase owner_, final Intent intent_,
            final String accountId, final Context context,
            final UnionCallback callback_) {
        owner = owner_;
        intent = intent_;
        this.accountId = accountId;
        this.context = context;
        callback = callback_;
    }

    @Override
    public void onResult(String deviceCode) {
        // Extras missing from the intent are stored as null values, which HashMap permits.
        String wareType = intent.getStringExtra("wareType");
        String customData = intent.getStringExtra("customData");
        String serverId = intent.getStringExtra("serverId");
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", owner.getAppId());
        params.put("platformId", String.valueOf(owner.getChargePlatform()));
        // 帐号登录id
        params.put("accountId", accountId);
        // 服务器id
        params.put("serverId", serverId);
        // 设备号
        params.put("deviceCode", deviceCode);
        // 客户端系统类型
        params.put("osType", "2");
        // 商品类型
        params.put("wareType", wareType);
        // 玩家输入的游戏自定义验证码
        params.put("customData", customData);
        Locale ndLanguage = UnionLanguageManager
                .getInstance().getNdLanguage(context);
        // The language is sent as the numeric code that LanguageUtil maps from the SDK locale, not
        // as a locale string.
        int lanCode = LanguageUtil.getLanguageCode(ndLanguage);
        String languageSign = String.valueOf(lanCode);
        LogUtils.d("redeenExchange language:" + languageSign);
        params.put("language", languageSign);
        // The signature covers every parameter put before this line, so a field added after it
        // would be sent unsigned.
        params.put("sign", RSAHelper.encipher(Md5Utils
                .getMD5(StringUtils.getSignParam(params, true))));
        // The dialog stays up until RedeemResultCallback dismisses it, though the cancelable and
        // cancel-outside flags let the user close it earlier.
        LoadingDialog dialog = new LoadingDialog.Builder(context).setCancelable(
                true).setCancelOutside(true).create();
        dialog.show();
        owner.postAsyncInfo(context, "/jsdk/redeen/exchange", true, params,
                new RedeemResultCallback(this, dialog));
    }
}
