/*
 * Turns SDK lifecycle moments into analytics messages: initialization, device-token upload, login
 * and token handling, order creation and payment, logout, exit, network timing and game-side track
 * events. Each public method fills a Bundle with category, eventCode, eventName and an extra JSON
 * string. It then hands the Bundle to either UnionGameSDK.sendMessage or
 * SdkManager.getInstance().sendMessage under a message name such as onStandarEvent, onEvent or
 * onLogEvent. Two pieces of shared state feed the payloads: the static invitationCode, copied into
 * payment and order events, and the login transaction ID from SdkManager, merged into
 * login-related extras by getLoginTransIdJson. Most methods do nothing when context is null, and
 * JSON build failures are swallowed, so a payload may go out with fewer fields.
 */
package com.nd.union.analy;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.internal.SdkManager;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.JSONObjectUtils;
import com.nd.union.util.LogUtils;
import com.nd.union.util.UnionTool;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class holds no instance state, so every caller shares the single
 * invitationCode value and calls the methods directly.
 */
public class AnalyHelper {

    /**
     * Changes only through setInvitationCode, so one call affects every later payment and order
     * event until the next call; while it is null those events write an empty string instead.
     */
    private static String invitationCode;

    /**
     * Plain overwrite with no validation; passing null makes later payment and order events report
     * "" as their invitationCode.
     */
    public static void setInvitationCode(String invitationCode) {
        AnalyHelper.invitationCode = invitationCode;
    }

    /**
     * Generic passthrough: the four strings go into the Bundle as given and are sent as onEvent
     * rather than onStandarEvent, so extra is neither parsed nor given a transaction ID.
     */
    public static void customEvent(Context context, String category,
                                   String eventCode, String eventName, String extra) {
        // A null context skips the event entirely; nothing is raised or logged.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("eventCode", eventCode);
            bundle.putString("eventName", eventName);
            bundle.putString("extra", extra);
            // The fourth argument is the callback slot; null here means no reply is handled for
            // this event.
            UnionGameSDK.sendMessage(context, "onEvent", bundle, null);
        }
    }

    /**
     * 请求 union SDK的Token
     *
     * @param context
     * @param userId
     */
    public static void logGetUnionToken(Context context, final String userId) {
        // Same null-context guard as every login-token event below; with a null context no JSON is
        // built at all.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "登录");
            bundle.putString("eventCode", "sdk_get_union_token");
            bundle.putString("eventName", "请求UniToken");

            // The catch is empty, so a failing put still lets the event go out. JSONObject.put
            // with a null value removes the key, so a null userId yields {} before the transaction
            // ID is added.
            JSONObject json = new JSONObject();
            try {
                json.put("userId", userId);
            } catch (Exception e) {
            }

            // getLoginTransIdJson parses this text back into an object and adds transactionID,
            // e.g. {"userId":"u1"} becomes {"userId":"u1","transactionID":<current id>}.
            bundle.putString("extra", getLoginTransIdJson(json.toString()));
            // Token events use UnionGameSDK.sendMessage, while the init, login-result and order
            // groups use SdkManager.getInstance().sendMessage; both receive the same message name.
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * 请求 union Token 成功
     *
     * @param context
     * @param userId
     */
    public static void logGetUnionTokenSuccess(Context context, String userId, String unionToken) {
        // Success variant of the token request: adds the token text next to userId before the
        // transaction ID is merged in.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "登录");
            // The success and fail codes spell "unitoken" while the request code spells
            // "union_token"; queries on these events must use the exact strings.
            bundle.putString("eventCode", "sdk_get_unitoken_success");
            bundle.putString("eventName", "请求UniToken成功");

            JSONObject json = new JSONObject();
            try {
                json.put("userId", userId);
                json.put("unionToken", unionToken);
            } catch (Exception e) {
            }

            bundle.putString("extra", getLoginTransIdJson(json.toString()));
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * Failure variant: code and msg join userId. An int code is always written, even 0, while a
     * null msg drops its key.
     */
    public static void logGetUnionTokenFail(Context context, String userId, int code, String msg) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "登录");
            bundle.putString("eventCode", "sdk_get_unitoken_fail");
            bundle.putString("eventName", "请求UniToken失败");

            JSONObject json = new JSONObject();
            try {
                json.put("userId", userId);
                json.put("code", code);
                json.put("msg", msg);
            } catch (Exception e) {
            }

            bundle.putString("extra", getLoginTransIdJson(json.toString()));
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * 请求 Verify union Token
     *
     * @param context
     * @param userId
     */
    public static void logVerifyUnionToken(Context context, String userId) {
        // Same shape as the token request event: only userId, then wrapped with the transaction ID
        // by getLoginTransIdJson.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "登录");
            bundle.putString("eventCode", "sdk_verify_union_token");
            bundle.putString("eventName", "校验UniToken");

            JSONObject json = new JSONObject();
            try {
                json.put("userId", userId);
            } catch (Exception e) {
            }

            // Uses the shared transaction wrapper, so the verify event carries the same
            // transactionID as the request and success events sent while SdkManager holds that ID.
            bundle.putString("extra", getLoginTransIdJson(json.toString()));
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * 请求 Verify union Token 成功
     *
     * @param context
     * @param userId
     */
    public static void logVerifyUnionTokenSuccess(Context context, String userId, String unionToken) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "登录");
            // Shares the "unitoken" spelling with the get-token success code, not the
            // "union_token" form of the verify request.
            bundle.putString("eventCode", "sdk_verify_unitoken_success");
            bundle.putString("eventName", "校验UniToken成功");

            JSONObject json = new JSONObject();
            try {
                json.put("userId", userId);
                json.put("unionToken", unionToken);
            } catch (Exception e) {
            }

            bundle.putString("extra", getLoginTransIdJson(json.toString()));
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * 刷新 union Token
     *
     * @param context
     * @param userId
     */
    public static void logRefreshUnionToken(Context context, String userId) {
        // Refresh events stay in the login category and go through the transaction wrapper like
        // the request and verify events.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "登录");
            bundle.putString("eventCode", "sdk_refresh_token");
            bundle.putString("eventName", "刷新UniToken");

            JSONObject json = new JSONObject();
            try {
                json.put("userId", userId);
            } catch (Exception e) {
            }

            // The userId-only JSON text is parsed again inside getLoginTransIdJson, which always
            // succeeds for text produced by JSONObject.toString.
            bundle.putString("extra", getLoginTransIdJson(json.toString()));
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * 刷新 union Token 成功
     *
     * @param context
     * @param userId
     */
    public static void logRefreshUnionTokenSuccess(Context context, String userId, String unionToken) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "登录");
            bundle.putString("eventCode", "sdk_refresh_token_success");
            bundle.putString("eventName", "刷新UniToken成功");

            JSONObject json = new JSONObject();
            try {
                json.put("userId", userId);
                json.put("unionToken", unionToken);
            } catch (Exception e) {
            }

            bundle.putString("extra", getLoginTransIdJson(json.toString()));
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * Failure code ends in _failed, unlike the _fail suffix that the other failure events in this
     * class use.
     */
    public static void logRefreshUnionTokenFail(Context context, String userId, int code, String msg) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "登录");
            // Queries that match failure events by a _fail suffix will not catch this code because
            // of the trailing "ed".
            bundle.putString("eventCode", "sdk_refresh_token_failed");
            bundle.putString("eventName", "刷新UniToken失败");

            JSONObject json = new JSONObject();
            try {
                json.put("userId", userId);
                json.put("code", code);
                json.put("msg", msg);
            } catch (Exception e) {
            }

            bundle.putString("extra", getLoginTransIdJson(json.toString()));
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * 初始化 SDK
     *
     * @param context
     */
    public static void logInit(Context context, String extra) {
        // extra is forwarded verbatim: no JSON parsing and no transaction ID, so the caller
        // decides its format.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "初始化");
            bundle.putString("eventCode", "sdk_init_channel");
            bundle.putString("eventName", "开始初始化SDK");
            bundle.putString("extra", extra);
            // Init events go straight to SdkManager's instance rather than through UnionGameSDK.
            SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * 初始化 SDK 成功
     *
     * @param context
     */
    public static void logOnInitSuccess(Context context, String extra) {
        // Like logInit, the caller's extra goes out unchanged and without a transactionID.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "初始化");
            bundle.putString("eventCode", "sdk_init_channel_success");
            bundle.putString("eventName", "初始化SDK成功");
            bundle.putString("extra", extra);
            SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * 初始化 SDK 失败
     *
     * @param context
     */
    public static void logOnInitFail(Context context, int code, String msg) {
        // The failure JSON holds only code and msg and, unlike the login events, is sent without a
        // transactionID.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "初始化");
            bundle.putString("eventCode", "sdk_init_channel_fail");
            bundle.putString("eventName", "初始化SDK失败");

            JSONObject json = new JSONObject();
            try {
                json.put("code", code);
                json.put("msg", msg);
            } catch (Exception e) {
            }

            // json.toString() is used directly here; the transaction wrapper is not applied to
            // init events.
            bundle.putString("extra", json.toString());
            SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * 上报设备指纹Token
     *
     * @param context
     */
    public static void logUploadDeviceToken(Context context, String extra) {
        // Device-token events fall under the init category. The start and get-success events pass
        // extra through unchanged, while the upload-success, upload-fail and get-fail events build
        // JSON from their arguments.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "初始化");
            bundle.putString("eventCode", "sdk_upload_device_token");
            bundle.putString("eventName", "上报设备指纹Token");
            // Sent via UnionGameSDK, like the other device-token events and unlike logInit.
            bundle.putString("extra", extra);
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * @param context
     * @param dsid
     */
    public static void logUploadDeviceTokenSuccess(Context context, String dsid) {
        // Records only the dsid returned for the uploaded device token.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "初始化");
            bundle.putString("eventCode", "sdk_upload_device_token_success");
            bundle.putString("eventName", "上报设备指纹Token成功");

            JSONObject json = new JSONObject();
            try {
                // A null dsid removes the key, leaving extra as {}.
                json.put("dsid", dsid);
            } catch (Exception e) {
            }

            bundle.putString("extra", json.toString());
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * @param context
     * @param code
     * @param msg
     */
    public static void logUploadDeviceTokenFail(Context context, int code, String msg) {
        // Same code/msg payload as logOnInitFail, but dispatched through UnionGameSDK.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "初始化");
            bundle.putString("eventCode", "sdk_upload_device_token_fail");
            bundle.putString("eventName", "上报设备指纹Token失败");

            JSONObject json = new JSONObject();
            try {
                json.put("code", code);
                json.put("msg", msg);
            } catch (Exception e) {
            }

            bundle.putString("extra", json.toString());
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /***
     * 获取设备指纹Token成功
     *
     * @param context
     */
    public static void logGetDeviceTokenSuccess(Context context, String extra) {
        // extra is passed unchanged; callers supply their own JSON or text.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "初始化");
            bundle.putString("eventCode", "sdk_get_device_token_success");
            bundle.putString("eventName", "设备指纹Token获取成功");
            // No transactionID is attached, unlike the login group.
            bundle.putString("extra", extra);
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * 获取设备指纹Token失败
     *
     * @param context
     */
    public static void logGetDeviceTokenFail(Context context, int code, String msg) {
        // Mirrors logUploadDeviceTokenFail: code and msg only, no transaction wrapper.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "初始化");
            bundle.putString("eventCode", "sdk_get_device_token_fail");
            bundle.putString("eventName", "设备指纹Token获取失败");

            JSONObject json = new JSONObject();
            try {
                json.put("code", code);
                json.put("msg", msg);
            } catch (Exception e) {
            }

            bundle.putString("extra", json.toString());
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * Records three error values side by side: the int code, the int unionErrorCode and
     * channelErrorCode, plus loginSourceName and msg.
     */
    public static void logOnLoginFail(Context context, int code,
                                      int unionErrorCode, String channelErrorCode,
                                      String loginSourceName, String msg) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "登录");
            bundle.putString("eventCode", "sdk_login_fail");
            bundle.putString("eventName", "登录失败");

            JSONObject json = new JSONObject();
            try {
                json.put("code", code);
                json.put("unionErrorCode", unionErrorCode);
                // channelErrorCode is a String parameter, so it lands in JSON as text, not as a
                // number.
                json.put("channelErrorCode", channelErrorCode);
                json.put("loginSourceName", loginSourceName);
                json.put("msg", msg);
            } catch (Exception e) {
            }

            // Wrapped with the transaction ID like the token events, but dispatched through
            // SdkManager.
            bundle.putString("extra", getLoginTransIdJson(json.toString()));
            SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * Overload for callers without a union error code: it passes -1 as unionErrorCode, so the
     * payload still contains that key.
     */
    public static void logOnLoginCancel(Context context, String channelErrorCode,
                                        String loginSourceName, String msg) {
        // Argument order differs from the overload's signature: channelErrorCode comes before the
        // int, so the two overloads never clash.
        logOnLoginCancel(context, channelErrorCode, -1, loginSourceName, msg);
    }

    public static void logOnLoginCancel(Context context, String channelErrorCode, int unionErrorCode,
                                        String loginSourceName, String msg) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "登录");
            bundle.putString("eventCode", "sdk_login_cancel");
            bundle.putString("eventName", "登录取消");

            // Cancel payloads carry no code field, unlike logOnLoginFail.
            JSONObject json = new JSONObject();
            try {
                json.put("unionErrorCode", unionErrorCode);
                json.put("channelErrorCode", channelErrorCode);
                json.put("loginSourceName", loginSourceName);
                json.put("msg", msg);
            } catch (Exception e) {
            }

            bundle.putString("extra", getLoginTransIdJson(json.toString()));
            SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * Builds a login-success event from the user object, then sends a second message carrying the
     * user's moreUserInfo string.
     */
    public static void logOnLoginSuccess(Context context, UnionUserInfo user) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("eventCode", "sdk_login_success");
            bundle.putString("category", "登录");
            bundle.putString("eventName", "登录成功");

            // user.extra is first tried as a JSON object so its fields become top-level payload
            // keys, e.g. extra {"vip":1} with accountId "a9" gives {"vip":1,"userId":"a9"} before
            // the transaction ID is added.
            JSONObject json = null;
            try {
                json = new JSONObject(user.extra);
            } catch (Exception e) {

            }
            try {
                // When extra is not a JSON object (plain text, empty or null), it is kept whole
                // under the key "extra" instead, e.g. "abc" gives {"extra":"abc","userId":"a9"}.
                if (json == null) {
                    json = new JSONObject();
                    json.put("extra", user.extra);
                }
                // userId always comes from accountId and replaces any userId key that extra
                // carried.
                json.put("userId", user.accountId);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // If user is null, the exceptions from reading user.extra are caught, json is the
            // empty object made above, and the event still goes out holding only transactionID.
            bundle.putString("extra", getLoginTransIdJson(json.toString()));
            SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
            // A separate message carries the raw moreUserInfo string under userInfo; a null user
            // sends an empty string.
            Bundle bundle2 = new Bundle();
            bundle2.putString("userInfo", (user != null) ? user.moreUserInfo : "");
            SdkManager.getInstance().sendMessage(context, "airbridgeLoginEvent", bundle2, null);
        }
    }

    /**
     * Builds no standard analytics event: only the userInfo string is forwarded, unchanged, as its
     * own message.
     */
    public static void logOnRegisterSuccess(Context context, String userInfo) {
        Bundle bundle1 = new Bundle();
        bundle1.putString("userInfo", userInfo);
        // No callback is passed, and nothing is returned to the caller.
        SdkManager.getInstance().sendMessage(context, "airbridgeRegisterEvent", bundle1, null);

    }

    /**
     * Builds the payment-failure payload from ext, which may be JSON describing the order or just
     * an order ID, then adds user, product, code, message and invitation code.
     */
    public static void logOnChargeFail(Context context, String aoid,
                                       int code, int payChannelErrorCode, int unionErrorCode,
                                       String ext, String productId, String message) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "充值");
            bundle.putString("eventCode", "sdk_recharge_fail");
            bundle.putString("eventName", "充值失败");

            // ext is parsed only when non-empty; if it is a JSON object, its keys form the base of
            // the payload and the defaults below are skipped.
            JSONObject json = null;
            if (!TextUtils.isEmpty(ext)) {
                try {
                    json = new JSONObject(ext);
                } catch (Exception e) {

                }
            }

            // Fallback when ext is empty or not JSON: ext becomes orderId and the channel fields
            // come from the arguments, e.g. ext "ord42", payChannelErrorCode 3, unionErrorCode 7
            // gives
            // {"orderId":"ord42","channelErrorCode":3,"payChannelName":"","unionErrorCode":7}.
            // When ext does parse, those two error codes are not written.
            if (json == null) {
                json = new JSONObject();
                JSONObjectUtils.jsonPutValue(json, "orderId", ext);
                JSONObjectUtils.jsonPutValue(json, "channelErrorCode", payChannelErrorCode);
                JSONObjectUtils.jsonPutValue(json, "payChannelName", "");
                JSONObjectUtils.jsonPutValue(json, "unionErrorCode", unionErrorCode);
            }
            // These keys are added whichever branch built json.
            JSONObjectUtils.jsonPutValue(json, "userId", aoid);
            JSONObjectUtils.jsonPutValue(json, "productId", productId);

            JSONObjectUtils.jsonPutValue(json, "code", code);
            JSONObjectUtils.jsonPutValue(json, "msg", message);

            // A missing invitation code is sent as an empty string rather than omitted.
            JSONObjectUtils.jsonPutValue(json, "invitationCode", invitationCode != null ? invitationCode : "");
            bundle.putString("extra", json.toString());

            SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * Cancel counterpart of logOnChargeFail, with no code or message arguments.
     */
    public static void logOnChargeCancel(Context context, String aoid, String ext, String productId) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "充值");
            bundle.putString("eventCode", "sdk_recharge_cancel");
            bundle.putString("eventName", "充值取消");

            JSONObject json = null;
            if (!TextUtils.isEmpty(ext)) {
                try {
                    json = new JSONObject(ext);
                } catch (Exception e) {

                }
            }

            // Same parse-or-fallback as logOnChargeFail, but with no error code passed in,
            // channelErrorCode is written as an empty string.
            if (json == null) {
                json = new JSONObject();
                JSONObjectUtils.jsonPutValue(json, "orderId", ext);
                JSONObjectUtils.jsonPutValue(json, "channelErrorCode", "");
                JSONObjectUtils.jsonPutValue(json, "payChannelName", "");
            }
            JSONObjectUtils.jsonPutValue(json, "userId", aoid);
            JSONObjectUtils.jsonPutValue(json, "productId", productId);
            JSONObjectUtils.jsonPutValue(json, "invitationCode", invitationCode != null ? invitationCode : "");
            bundle.putString("extra", json.toString());

            SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * Success payload: order data from ext plus user, product and invitation code.
     */
    public static void logOnChargeSuccess(Context context, String aoid, String ext, String productId) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "充值");
            bundle.putString("eventCode", "sdk_recharge_success");
            bundle.putString("eventName", "充值成功");

            JSONObject json = null;
            if (!TextUtils.isEmpty(ext)) {
                try {
                    json = new JSONObject(ext);
                } catch (Exception e) {

                }
            }

            // Fallback keeps only orderId taken from ext; no channel fields are added on success.
            if (json == null) {
                json = new JSONObject();
                JSONObjectUtils.jsonPutValue(json, "orderId", ext);
            }

            JSONObjectUtils.jsonPutValue(json, "userId", aoid);
            JSONObjectUtils.jsonPutValue(json, "productId", productId);
            JSONObjectUtils.jsonPutValue(json, "invitationCode", invitationCode != null ? invitationCode : "");
            bundle.putString("extra", json.toString());

            SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * Marks the start of a payment with the product, server, role and amount taken from the pay
     * info.
     */
    public static void logCharge(Context context, String eroleId, UnionPayInfo saPayInfo) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "充值");
            bundle.putString("eventCode", "sdk_recharge");
            bundle.putString("eventName", "开始充值");

            JSONObject json = new JSONObject();
            try {
                json.put("userId", eroleId);
                // A null pay info yields a payload with only userId and invitationCode.
                if (saPayInfo != null) {
                    json.put("productName", saPayInfo.productName);
                    json.put("serverId", saPayInfo.serverId);
                    json.put("roleId", saPayInfo.roleId);
                    json.put("productId", saPayInfo.productId);
                    json.put("productList", saPayInfo.productList);
                    // A positive amount is used as is; otherwise the total is price times count,
                    // e.g. amount 0, price 600, count 2 gives 1200. A negative amount also takes
                    // the fallback.
                    long amount = saPayInfo.amount;
                    json.put("amount", (amount <= 0) ? (saPayInfo.price * saPayInfo.count) : amount);
                }
                // Inside the same try, so an exception from any earlier put also skips the
                // invitation code.
                json.put("invitationCode", invitationCode != null ? invitationCode : "");
            } catch (Exception e) {
            }

            bundle.putString("extra", json.toString());
            SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * extra passes through unchanged; exit goes via UnionGameSDK while logout goes via SdkManager.
     */
    public static void logOnExitGame(Context context, String extra) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "退出");
            bundle.putString("eventCode", "sdk_exit");
            bundle.putString("eventName", "退出应用");
            bundle.putString("extra", extra);
            // No transaction ID or user fields are added here.
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * Sends the standard logout event and then two further messages that share one userInfo
     * Bundle.
     */
    public static void logLogout(Context context, String extra) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "注销");
            bundle.putString("eventCode", "sdk_logout");
            bundle.putString("eventName", "注销登录");
            bundle.putString("extra", extra);
            SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
            Bundle bundle2 = new Bundle();
            // The current user is read from UnionGameSDK.getUserInfo(), which is called twice; a
            // null user gives an empty string.
            bundle2.putString("userInfo", (UnionGameSDK.getUserInfo() != null) ? UnionGameSDK.getUserInfo().moreUserInfo : "");
            SdkManager.getInstance().sendMessage(context, "airbridgeLogoutEvent", bundle2, null);

            // The same bundle2 instance is reused, so both logout receivers see identical
            // userInfo.
            SdkManager.getInstance().sendMessage(context, "metrixLogoutEvent", bundle2, null);
        }
    }

    /**
     * Start-of-login event; extra is sent as given without the transaction wrapper, unlike
     * logSwitchAccount.
     */
    public static void logLogin(Context context, String extra) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "登录");
            bundle.putString("eventCode", "sdk_login");
            bundle.putString("eventName", "开始登录");
            bundle.putString("extra", extra);
            SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
            // The debug line is written only after the message has been handed off.
            LogUtils.d("AnalyHelper logLogin");
        }
    }

    /**
     * 请求发起登陆事务
     *
     * @param context
     */
    public static void logLoginTransEvent(Context context) {
        // Opens the login transaction in the event stream with no other payload.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "登录");
            bundle.putString("eventCode", "sdk_login_trans");
            bundle.putString("eventName", "发起登录事务");
            // Passing "{}" makes getLoginTransIdJson return exactly {"transactionID":...}, with no
            // ext key.
            bundle.putString("extra", getLoginTransIdJson("{}"));
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * Unlike logLogin and logLogout, extra is merged with the transaction ID: JSON object text
     * gains transactionID, and any other non-empty text is stored under ext.
     */
    public static void logSwitchAccount(Context context, String extra) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "登录");
            bundle.putString("eventCode", "sdk_switch_account");
            bundle.putString("eventName", "切换账号");
            // e.g. extra "acc2" becomes {"ext":"acc2","transactionID":...}.
            bundle.putString("extra", getLoginTransIdJson(extra));
            SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * Reports a successful payment notification, then forwards the raw result to two more
     * messages.
     */
    public static void logPayNotifySuccess(Context context, String userId, String result) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "充值");
            bundle.putString("eventCode", "sdk_pay_notify_success");
            bundle.putString("eventName", "支付通知成功");

            JSONObject json = new JSONObject();
            try {
                String orderId = "";
                String gpOrderId = "";
                // result is parsed for orderId and gpOrderId, and missing keys default to "". If
                // result is not valid JSON, the exception jumps to the catch before any put, so
                // extra becomes {} with no userId or invitationCode.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonResult = new JSONObject(result);
                    orderId = jsonResult.optString("orderId", "");
                    gpOrderId = jsonResult.optString("gpOrderId", "");
                }
                json.put("userId", userId);
                json.put("orderId", orderId);
                json.put("gpOrderId", gpOrderId);
                json.put("invitationCode", invitationCode != null ? invitationCode : "");
            } catch (Exception e) {

            }

            bundle.putString("extra", json.toString());
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);

            // The raw result string is forwarded unparsed through the three-argument sendMessage,
            // so these messages go out even when parsing above failed.
            Bundle bundle2 = new Bundle();
            bundle2.putString("payInfo", result);
            UnionGameSDK.sendMessage(context, "orderCompleteEvent", bundle2);
            UnionGameSDK.sendMessage(context, "metrixPaymentEvent", bundle2);
        }
    }

    /**
     * Failure counterpart: pulls orderId, gpOrderId and msg from result and always writes code as
     * 0.
     */
    public static void logPayNotifyFail(Context context, String userId, String result) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "充值");
            bundle.putString("eventCode", "sdk_pay_notify_fail");
            bundle.putString("eventName", "支付通知失败");

            JSONObject json = new JSONObject();
            try {
                String orderId = "";
                String gpOrderId = "";
                String msg = "";
                // An unparsable result throws before any put, leaving extra as {}.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonResult = new JSONObject(result);
                    orderId = jsonResult.optString("orderId", "");
                    gpOrderId = jsonResult.optString("gpOrderId", "");
                    // A result without "msg" reports msg as "".
                    msg = jsonResult.optString("msg", "");
                }
                // code is fixed at 0 for every call; the failure reason comes only from msg in
                // result.
                json.put("code", 0);
                json.put("msg", msg);
                json.put("orderId", orderId);
                json.put("gpOrderId", gpOrderId);
                json.put("userId", userId);
                json.put("invitationCode", invitationCode != null ? invitationCode : "");
            } catch (Exception e) {

            }

            bundle.putString("extra", json.toString());
            UnionGameSDK.sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * 下单成功
     *
     * @param context
     * @param userId
     * @param orderId
     * @param payInfo
     */
    public static void logCreateOrderSuccess(Context context, String userId, String orderId,
                                             String serverId, String roleId, String productId,
                                             UnionPayInfo payInfo) {
        // Records order creation in two messages: a standard event with the identifiers given as
        // arguments, and a checkout message carrying the full pay info.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "充值");
            bundle.putString("eventCode", "sdk_create_order_success");
            bundle.putString("eventName", "下单成功");

            // serverId, roleId and productId come from the separate arguments; payInfo is not read
            // for this JSON.
            JSONObject json = new JSONObject();
            try {
                json.put("userId", userId);
                json.put("orderId", orderId);
                json.put("serverId", serverId);
                json.put("roleId", roleId);
                json.put("productId", productId);
                json.put("invitationCode", invitationCode != null ? invitationCode : "");
            } catch (Exception e) {

            }

            bundle.putString("extra", json.toString());
            SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);

            // payInfo travels as a Serializable object next to orderId, so UnionPayInfo has to
            // stay Serializable for putSerializable to compile.
            Bundle bundle2 = new Bundle();
            bundle2.putString("orderId", orderId);
            bundle2.putSerializable("payInfo", payInfo);
            SdkManager.getInstance().sendMessage(context, "initiateCheckoutEvent", bundle2, null);
        }

    }

    /**
     * 下单失败
     *
     * @param context
     * @param userId
     * @param code
     * @param msg
     */
    public static void logCreateOrderFail(Context context, String userId, int code, String msg) {
        // Order-failure event: userId, code, msg and invitationCode, with no order ID.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "充值");
            bundle.putString("eventCode", "sdk_create_order_fail");
            bundle.putString("eventName", "下单失败");

            JSONObject json = new JSONObject();
            try {
                json.put("userId", userId);
                json.put("code", code);
                json.put("msg", msg);
                // invitationCode is written even on failure, matching the other payment events.
                json.put("invitationCode", invitationCode != null ? invitationCode : "");
            } catch (Exception e) {

            }

            bundle.putString("extra", json.toString());
            SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
        }
    }

    /**
     * Customer-center events are sent as onEvent, not onStandarEvent, and carry only the two flags
     * with no user or transaction ID.
     */
    public static void logOpenCustomerCenterSuccess(Context context, boolean isNewVersion, boolean isLogin) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "Web页面");
            bundle.putString("eventCode", "sdk_open_customer_center_success");
            bundle.putString("eventName", "打开客服成功");

            JSONObject json = new JSONObject();
            try {
                json.put("isNewVersion", isNewVersion);
                json.put("isLogin", isLogin);
            } catch (Exception e) {

            }

            bundle.putString("extra", json.toString());
            // The failure variant at the next method adds only msg to these same two flags.
            UnionGameSDK.sendMessage(context, "onEvent", bundle, null);
        }
    }

    public static void logOpenCustomerCenterFail(Context context, boolean isNewVersion, boolean isLogin, String msg) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "Web页面");
            bundle.putString("eventCode", "sdk_open_customer_center_fail");
            bundle.putString("eventName", "打开客服失败");

            JSONObject json = new JSONObject();
            try {
                json.put("isNewVersion", isNewVersion);
                json.put("isLogin", isLogin);
                json.put("msg", msg);
            } catch (Exception e) {

            }

            bundle.putString("extra", json.toString());
            UnionGameSDK.sendMessage(context, "onEvent", bundle, null);
        }
    }

    /**
     * Reports how long one SDK request took, keyed by its URL.
     */
    public static void logRequestTime(Context context, final String url, long time) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "网络请求");
            bundle.putString("eventCode", "sdk_request_time_consume");
            bundle.putString("eventName", "SDK网络请求耗时");

            JSONObject json = new JSONObject();
            try {
                json.put("url", TextUtils.isEmpty(url) ? "" : url.toLowerCase());
                // consume is stored exactly as passed; no unit conversion happens here.
                json.put("consume", time);
            } catch (Exception e) {

            }
            bundle.putString("extra", json.toString());
            // Timing events go out as onLogEvent, apart from the standard and custom event
            // messages.
            UnionGameSDK.sendMessage(context, "onLogEvent", bundle, null);

        }
    }

    /**
     * 请求耗时
     *
     * @param context
     * @param url
     * @param traceRoute
     * @param json
     */
    public static void logRequestTimeMore(final Context context, final String url, boolean traceRoute, JSONObject json) {
        // Sends the timing event using caller-supplied JSON and, when traceRoute is true, asks for
        // a route trace to the URL's host and logs its result as a further event.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "网络请求");
            bundle.putString("eventCode", "sdk_request_time_consume");
            bundle.putString("eventName", "SDK网络请求耗时");

            try {
                // The caller's json is reused and mutated: url is added to the object the caller
                // passed in, so the caller sees that key afterwards.
                if (json == null) {
                    json = new JSONObject();
                }
                json.put("url", TextUtils.isEmpty(url) ? "" : url.toLowerCase());
                // putString sits inside the try, so if the put above threw, the bundle is sent
                // without any extra key.
                bundle.putString("extra", json.toString());
            } catch (Exception e) {

            }
            UnionGameSDK.sendMessage(context, "onLogEvent", bundle, null);

            // 网络节点跟踪
            if (traceRoute) {
                // Tracing targets only the host: the original, not lower-cased, url is parsed, and
                // a malformed url leaves host null and skips tracing.
                String host = null;
                try {
                    URL urlObj = new URL(url);
                    host = urlObj.getHost();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // An empty host, as from a URL with no authority part, also skips tracing.
                if (!TextUtils.isEmpty(host)) {
                    Bundle b = new Bundle();
                    b.putBoolean("isLimit", false);
                    b.putString("url", host);
                    b.putInt("pinMax", 10);
                    // The callback reports back with a code and a data string; the trace event
                    // below is built only from that reply.
                    UnionGameSDK.sendMessage(context, "tracerRoute", b, new UnionCallback<String>() {
                        @Override
                        public void callback(int code, String data) {
                            // Only code 0 counts as success; any other code drops the trace result
                            // silently.
                            if (code == 0) {
                                String traceroute_info = null;
                                try {
                                    // This local json shadows the method parameter inside the
                                    // callback; unparsable data leaves traceroute_info null and
                                    // nothing more is logged.
                                    JSONObject json = new JSONObject(data);
                                    traceroute_info = json.optString("traceroute_info");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // optString returns "" for a missing key, so a reply without
                                // traceroute_info also ends here.
                                if (!TextUtils.isEmpty(traceroute_info)) {
                                    JSONObject json2 = new JSONObject();
                                    try {
                                        json2.put("traceroute_info", traceroute_info);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The trace result is logged as its own onLogEvent, after the
                                    // timing event already sent above.
                                    Bundle bb = new Bundle();
                                    bb.putString("category", "网络请求");
                                    bb.putString("eventCode", "union_sdk_traceroute");
                                    bb.putString("eventName", "请求网络节点跟踪");
                                    bb.putString("extra", json2.toString());
                                    UnionGameSDK.sendMessage(context, "onLogEvent", bb, null);

                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 自定义事件
     *
     * @param context
     * @param authId
     * @param eventType
     * @param data
     */
    public static void logTrackEvent(Context context, String authId,
                                     String eventType, Bundle data) {
        // Maps known game-flow event types to fixed standard events; unknown types are forwarded
        // only when data names an accepted scope.
        if (context != null) {
            // data is converted to JSON text up front; if bundleToJson returns null, extra is
            // "{}".
            JSONObject extraJSON = UnionTool.bundleToJson(data);
            String extra = (extraJSON != null) ? extraJSON.toString() : "{}";

            Log.d("logTrackEvent", "eventType=" + eventType);
            //解压游戏包开始、完成、提示下载
            String eventCode = "";
            String eventName = "";
            // immediately is set true only for create_role and enter_game and travels in the
            // bundle as a boolean.
            boolean immediately = false;
            if ("unzip_game_begin".equals(eventType)) {
                eventCode = "sdk_unzip_game_begin";
                eventName = "开始解压游戏包";
            } else if ("unzip_game_completed".equals(eventType)) {
                eventCode = "sdk_unzip_game_completed";
                eventName = "解压游戏包完成";
            } else if ("unzip_game_fail".equals(eventType)) {
                eventCode = "sdk_unzip_game_fail";
                eventName = "解压游戏包失败";
            } else if ("download_update_check".equals(eventType)) {
                eventCode = "sdk_download_update_check";
                eventName = "检查是否存在更新包";
            } else if ("download_update_begin".equals(eventType)) {
                eventCode = "sdk_download_update_begin";
                eventName = "更新包下载开始";
            } else if ("download_update_completed".equals(eventType)) {
                eventCode = "sdk_download_update_completed";
                eventName = "更新包下载完成";
            } else if ("download_update_fail".equals(eventType)) {
                eventCode = "sdk_download_update_fail";
                eventName = "更新包下载失败";
            } else if ("show_login_game".equals(eventType)) {
                eventCode = "sdk_show_login_game";
                eventName = "到达游戏登录界面";
            } else if ("select_server".equals(eventType)) {
                eventCode = "sdk_select_server";
                eventName = "选择区服";
            } else if ("show_enter_game".equals(eventType)) {
                eventCode = "sdk_show_enter_game";
                eventName = "准备进入游戏界面";
            } else if ("create_role".equals(eventType)) {
                eventCode = "sdk_create_role";
                eventName = "创建角色";
                immediately = true;
            } else if ("enter_game".equals(eventType)) {
                // enter_game starts the heartbeat before its event is built, and back_login_game
                // stops it, so heartbeat messages follow the game's entry and its return to login.
                startHeart(context);
                eventCode = "sdk_enter_game";
                eventName = "进入游戏";
                immediately = true;
            } else if ("user_guide".equals(eventType)) {
                eventCode = "sdk_user_guide";
                eventName = "新手引导";
            } else if ("upgrade_level".equals(eventType)) {
                eventCode = "sdk_upgrade_role";
                eventName = "升级角色";
            } else if ("back_login_game".equals(eventType)) {
                stopHeart(context);
                eventCode = "sdk_back_login_game";
                eventName = "退回登录界面";
            }
            // A recognised eventType ends here with one standard event; the scope handling below
            // runs only for unrecognised types.
            if (!TextUtils.isEmpty(eventCode)) {

                Bundle bundle = new Bundle();
                bundle.putString("category", "游戏事件");
                bundle.putString("eventCode", eventCode);
                bundle.putString("eventName", eventName);
                // Here userId goes into the bundle directly rather than inside extra.
                bundle.putString("userId", authId);
                bundle.putString("extra", extra);
                bundle.putBoolean("immediately", immediately);
                SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
                return;
            }

            String[] trackEventScopes = null;
            // Unknown types need a comma-separated trackEventScope in data, or nothing is sent.
            // split keeps spaces, so "X,NdAnalytics" matches on its second item but "X,
            // NdAnalytics" does not.
            String trackEventScope = data != null ? data.getString("trackEventScope", "") : "";
            if (!TextUtils.isEmpty(trackEventScope)) {
                trackEventScopes = trackEventScope.split(",");
            }
            // A non-empty scope string always splits into at least one item, so the length check
            // only guards the null case.
            if (trackEventScopes != null && trackEventScopes.length > 0) {

                for (String scope : trackEventScopes) {

                    // The first scope equal to NdAnalytics or All wins. data itself is modified
                    // and sent, so the caller's Bundle gains eventCode and possibly eventName,
                    // category and userId.
                    if ("NdAnalytics".equals(scope) || "All".equals(scope)) {
                        data.putString("eventCode", eventType);
                        if (!data.containsKey("eventName")) {
                            // The default eventName appends _name, e.g. eventType level_5 gives
                            // level_5_name.
                            data.putString("eventName", eventType + "_name");
                        }
                        if (!data.containsKey("category")) {
                            data.putString("category", "category");
                        }
                        // A userId already in data is kept only when non-empty; a missing or empty
                        // one is replaced by authId.
                        if (!data.containsKey("userId")) {
                            data.putString("userId", authId);
                        } else {
                            String userId = data.getString("userId");
                            if (TextUtils.isEmpty(userId)) {
                                data.putString("userId", authId);
                            }
                        }

                        // Sent as onEvent with the whole data Bundle, trackEventScope included, as
                        // the event; return stops after the first matching scope.
                        UnionGameSDK.sendMessage(context, "onEvent", data, null);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 上传加载链接配置前事件
     *
     * @param uniAppId
     * @param platformId
     * @param channel
     * @param sdkVersion
     */
    public static void uploadLoadConfig(Context context, String uniAppId, String platformId, String channel, String sdkVersion) {
        // Config-load events pass context on without a null check and always go through
        // SdkManager's instance; the four identifiers are recorded as given.
        JSONObject json = new JSONObject();
        try {
            json.put("uniAppId", uniAppId);
            json.put("platformId", platformId);
            json.put("channel", channel);
            json.put("sdkVersion", sdkVersion);
        } catch (Exception e) {
        }

        Bundle bundle = new Bundle();
        bundle.putString("category", "配置加载");
        bundle.putString("eventCode", "sdk_load_config");
        bundle.putString("eventName", "请求SDK配置接口");

        bundle.putString("extra", json.toString());
        // No transaction ID is attached to config events.
        SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
    }

    /**
     * code is a String here, so it is written as JSON text.
     */
    public static void uploadLoadConfigFail(Context context, String code, String jsonData, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // jsonData is stored as a string value, not nested JSON, e.g. {"a":1} becomes
            // "data":"{\"a\":1}".
            json.put("data", jsonData);
            json.put("msg", msg);
        } catch (Exception e) {
        }

        Bundle bundle = new Bundle();
        bundle.putString("category", "配置加载");
        bundle.putString("eventCode", "sdk_load_config_fail");
        bundle.putString("eventName", "请求SDK配置接口失败");

        bundle.putString("extra", json.toString());
        SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
    }

    /**
     * Success counterpart with code and data only; a null jsonData removes the data key.
     */
    public static void uploadLoadConfigSuccess(Context context, String code, String jsonData) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("data", jsonData);
        } catch (Exception e) {
        }

        Bundle bundle = new Bundle();
        bundle.putString("category", "配置加载");
        bundle.putString("eventCode", "sdk_load_config_success");
        bundle.putString("eventName", "请求SDK配置接口成功");

        bundle.putString("extra", json.toString());
        SdkManager.getInstance().sendMessage(context, "onStandarEvent", bundle, null);
    }


    // 开始心跳统计
    private static void startHeart(Context context) {
        // Sends no bundle and no callback; only the message name carries meaning.
        UnionGameSDK.sendMessage(context, "startHeart", null, null);
    }

    // 结束心跳统计
    private static void stopHeart(Context context) {
        // Counterpart of startHeart, triggered by back_login_game in logTrackEvent.
        UnionGameSDK.sendMessage(context, "stopHeart", null, null);
    }

    /**
     * Builds the extra text for login events. JSON object text is extended, any other non-empty
     * text is kept under ext, and empty or null gives a fresh object. E.g. "{"a":1}" gives
     * {"a":1,"transactionID":t}, "plain" gives {"ext":"plain","transactionID":t}, "" gives
     * {"transactionID":t}.
     */
    private static String getLoginTransIdJson(String extra) {
        JSONObject json = null;
        // Array text such as "[1]" is not a JSON object, fails here and falls through to the ext
        // branch.
        if (!TextUtils.isEmpty(extra)) {
            try {
                json = new JSONObject(extra);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // json is null here both for empty input and for text that failed to parse.
        if (json == null) {
            json = new JSONObject();
            if (!TextUtils.isEmpty(extra)) {
                try {
                    json.put("ext", extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // The ID is read fresh on each call, so an event picks up whatever ID SdkManager holds
            // at send time.
            json.put("transactionID", SdkManager.getInstance().getLoginTransId());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Always returns a JSON object string, never null.
        return json.toString();
    }

    /**
     * 角色信息转为JSON
     */
    private static String getRoleJson(Bundle data) {
        // Copies eight role and server keys from data with Bundle.get, keeping each value's type;
        // a null data gives {}.
        JSONObject json = new JSONObject();
        if (data != null) {
            try {
                // An absent key yields null, which put drops, so only present fields appear.
                json.put("serverId", data.get("serverId"));
                json.put("serverName", data.get("serverName"));
                json.put("roleId", data.get("roleId"));
                json.put("roleName", data.get("roleName"));
                json.put("roleLevel", data.get("roleLevel"));
                json.put("roleVipLevel", data.get("roleVipLevel"));
                json.put("zoneId", data.get("zoneId"));
                json.put("zoneName", data.get("zoneName"));
            } catch (Exception e) {

            }
        }
        return json.toString();
    }


}
