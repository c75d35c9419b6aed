package com.nd.paysdk.webpay.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.nd.paysdk.log.Logger;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;
import com.nd.paysdk.webpay.mvp.ivew.PayView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.TreeMap;

public class WebPayPresenter {
    private static final String TAG = "a";
    private PayView view;
    /**
     * Query text without the '?'. It stays null until saveUrlParams sees nd_trade_no.
     */
    private String urlParams;

    public WebPayPresenter(PayView payView) {
        view = payView;
    }

    /**
     * Returns the URL unchanged or with the saved params appended. When the URL carries a trade
     * result, that result is reported to the view as a side effect.
     */
    public String handleResultUrl(String url) {
        Uri returnUrl = Uri.parse(url);
        if (returnUrl == null) {
            return url;
        }
        String lowerUrl = url.toLowerCase();
        if ((lowerUrl.indexOf("http://") == 0 || lowerUrl.indexOf("https://") == 0)) {
            if (lowerUrl.indexOf("LoginedToPay.ashx".toLowerCase()) > 0 && !url.contains("nd_trade_no") && !TextUtils.isEmpty(urlParams)) {
                if (!url.contains("?")) {
                    return url + "?" + urlParams;
                } else {
                    return url + "&" + urlParams;
                }
            } else {
                String tradeState = returnUrl.getQueryParameter("nd_trade_state");
                String tradeResult = returnUrl.getQueryParameter("nd_trade_result");
                Logger.d(TAG, "tradeState:" + tradeState);
                Logger.d(TAG, "tradeResult(base64):" + tradeResult);
                // If either parameter is missing, nothing is reported and the URL is returned as
                // is.
                if (!TextUtils.isEmpty(tradeState) && !TextUtils.isEmpty(tradeResult)) {
                    byte[] result = null;
                    try {
                        // A decode failure leaves result null, which leads to the result-invalid
                        // report below.
                        result = Base64.decode(tradeResult.getBytes("UTF-8"), Base64.DEFAULT);
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    Context context = view.getContext().getApplicationContext();
                    if (result != null) {
                        try {
                            tradeResult = new String(result, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        Logger.d(TAG, "tradeResult:" + tradeResult);
                        TreeMap<String, Object> paramsMap = new TreeMap<>();
                        // Each pair is split on '=' and only its first two parts are kept. Pairs
                        // with no value (such as "a=" or "a") are dropped, and "x=a=b" keeps only
                        // "a".
                        String[] split = tradeResult.split("&");
                        String paramSign = "";
                        for (String item : split) {
                            String[] subItem = item.split("=");
                            if (subItem.length > 1) {
                                String key = subItem[0];
                                String value = subItem[1];
                                // The sign itself is left out of the map, so it is not part of the
                                // signed text.
                                if ("sign".equalsIgnoreCase(key)) {
                                    paramSign = value;
                                } else {
                                    // Only subject and body are URL-decoded before signing; all
                                    // other values are signed as they arrived.
                                    if ("subject".equalsIgnoreCase(key) || "body".equalsIgnoreCase(key)) {
                                        try {
                                            value = URLDecoder.decode(value, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    paramsMap.put(key, value);
                                }
                            }
                        }
                        Logger.d("paramSign:" + paramSign);
                        //签名
                        String sdkKey = "YOUR_SIGN_KEY";
                        String checkSign = makeSign(paramsMap, sdkKey);
                        Logger.d("checkSign:" + checkSign);
                        // makeSign returns null if MD5 or UTF-8 is unavailable, so the comparison
                        // fails and the sign is reported invalid. A result with no sign pair also
                        // fails unless makeSign returns an empty string.
                        if (paramSign.equalsIgnoreCase(checkSign)) {
                            Logger.d("签名一致");
                            if ("success".equalsIgnoreCase(tradeState)) {
                                Logger.d("支付成功");
                                view.onPayResult(PayState.Success, 0,
                                        context.getString(Res.string.nd_pay_result_success));
                            } else {
                                Logger.e("支付失败");
                                // When the result carries c_trade_state_code, that code is
                                // inserted into the failure message.
                                if (paramsMap.containsKey("c_trade_state_code")) {
                                    view.onPayResult(PayState.Fail, -1, context.getString(Res.string.nd_pay_result_failed_with_code,
                                            paramsMap.get("c_trade_state_code")));
                                } else {
                                    view.onPayResult(PayState.Fail, -1,
                                            context.getString(Res.string.nd_pay_result_failed));
                                }

                            }
                        } else {
                            Logger.e("签名不一致");
                            view.onPayResult(PayState.Fail, -1,
                                    context.getString(Res.string.nd_pay_result_failed_sign_invalid));
                        }
                    } else {
                        Logger.e("base64解析失败");
                        view.onPayResult(PayState.Fail, -1,
                                context.getString(Res.string.nd_pay_result_failed_result_invalid));
                    }
                }
            }
        }

        return url;
    }

    //拉起支付宝调用
    public boolean launchAlipay(String url) {
        try {
            // Table of URL scheme and app package pairs; it holds one entry.
            String[][] alipayPrefixs = {{"alipays://", "com.eg.android.AlipayGphone"}};
            String realUrl = url;
            for (String[] schemePrefix : alipayPrefixs) {
                String scheme = schemePrefix[0];
                String packageName = schemePrefix[1];
                if (url.toLowerCase().startsWith(scheme)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl));
                    PackageManager manager = view.getContext().getPackageManager();
                    List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
                    // getPackageInfo throws NameNotFoundException when the package is missing, so
                    // an app that is not installed ends in the catch and the method returns false.
                    PackageInfo installedApp = manager.getPackageInfo(packageName, 0);

                    if (infos != null && infos.size() > 0 && installedApp != null) {//如果intent可用，直接唤起
                        //打开支付的activity
                        view.getContext().startActivity(intent);
                        Logger.d("启动支付宝客户端进行支付");
                        return true;
                    }
                    // Stops at the first matching scheme even when it could not be launched.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    //保存参数
    public void saveUrlParams(String url) {
        if (!TextUtils.isEmpty(url) && url.indexOf("?") > 0) {
            String[] split = url.split("\\?");
            if (split.length == 2 && split[1].contains("nd_trade_no")) {
                urlParams = split[1];
            }
        }
        Logger.d("mUrlParams:" + urlParams);
    }

    /**
     * 生成签名
     */
    private String makeSign(TreeMap<String, Object> params, String key) {
        StringBuilder buff = new StringBuilder();
        for (String skey : params.keySet()) {
            String svalue = String.valueOf(params.get(skey));
            if (svalue.equals("")) {
                continue;
            }
            buff.append("&").append(skey).append("=").append(svalue.toString());
        }

        buff.append("&key=").append(key);
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // substring(1) drops the leading '&' added before the first pair.
            byte[] digest = md5.digest(buff.toString().substring(1).getBytes("UTF-8"));
            return bytesToHex(digest).toLowerCase();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String bytesToHex(byte[] bytes) {
        return bytesToHexRange(bytes, 0, bytes.length);
    }

    private String bytesToHexRange(byte[] bytes, int off, int len) {
        StringBuilder buff = new StringBuilder();
        for (int i = off; i < off + len; i++) {
            // Each byte becomes two lowercase hex digits, with negatives taken as unsigned: -1
            // gives "ff" and 10 gives "0a", so a 16-byte MD5 gives 32 characters.
            buff.append(String.format("%02x", bytes[i]));
        }
        return buff.toString();
    }

    public boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // The active network must be both available and connected; a null context, manager
                // or network gives false.
                if (info != null && info.isAvailable() && info.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }
}
