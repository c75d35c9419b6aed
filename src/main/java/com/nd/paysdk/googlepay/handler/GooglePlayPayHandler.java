/*
 * Runs Google Play in-app and subscription purchases for the pay SDK, holding the current payment
 * in static fields that the asynchronous billing callbacks read later. startPayment parses the pay
 * parameters on the UI thread and connects a shared BillingClient. It first settles any existing
 * purchase of the same product, then saves a local order and launches the billing flow. Purchase
 * updates mark the saved order paid and post it through OrderPoster to the order's checkUrl. Only
 * a success reply deletes the row, calls payCallback with onSuccess and consumes or acknowledges
 * the purchase. initialize re-posts stored orders and rescans both product types, and
 * querySkuDetails chains an in-app query and a subscription query and merges their results.
 */
package com.nd.paysdk.googlepay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.Tq.CQ2ClientAndroid.AshveilBillingCompat;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.nd.paysdk.core.utils.ErrorStringUtil;
import com.nd.union.util.LanguageUtil;
import com.nd.paysdk.googlepay.db.LocalOrder;
import com.nd.paysdk.googlepay.db.LocalOrderDao;
import com.nd.paysdk.googlepay.model.PayParamsModel;
import com.nd.paysdk.googlepay.r.Res;
import com.nd.paysdk.googlepay.utils.GooglePlayLog;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every member is static, so one payment is tracked at a time: a new startPayment overwrites
 * productId, orderCode and the other fields that callbacks from an earlier payment still read.
 */
public class GooglePlayPayHandler {
    private static Context context;//存储Context
    private static String productId = "";//商品ID
    private static String orderCode = "";//订单号
    private static String productType = "";//商品类型
    private static String accountId = "";
    /**
     * Copied into each LocalOrder by saveLocalOrder; retries in postLocalOrders use the URL stored
     * in the row, not this field.
     */
    private static String checkUrl = "";
    private static String extraInfo = "";//额外信息
    /**
     * Receives the server verification outcome from postPurchaseOrder; while it is null, success
     * and failure results are not passed on.
     */
    private static PayCallback payCallback;
    private static BillingClient billingClient;//谷歌支付客户端
    /**
     * Set to false by markPosting when a purchase update begins posting. Set back to true by
     * clearPosting when the post returns, when there is nothing to post, or before a rescan.
     */
    private static boolean postingOrder = true;
    /**
     * This listener is attached to the client built in initBillingClient, so it receives the
     * updates for every flow started by launchBillingFlow.
     */
    private static PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {// 在应用开发商在BillingClient实例上调用launchBillingFlow后，该应用开发商的回调函数将接收回调以获取购买更新。
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            // Only the first purchase in the list is processed; any others are picked up by the
            // purchase scans.
            GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "onPurchasesUpdated->code=" + result.getResponseCode() + ",msg=" + getErrorMessage(result.getResponseCode()));
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (purchases != null && purchases.size() > 0) {
                    Purchase purchase = purchases.get(0);//即使一次返回多笔订单也取第一笔
                    GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "onPurchasesUpdated->getPurchaseState=" + purchase.getPurchaseState() + ",purchase=" + purchase.toString());
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {//判断支付结果状态
                        // The local row is marked paid with the Play order ID before posting. If
                        // the post fails, postLocalOrders can resend it with that gpOrderId on the
                        // next initialize.
                        markPosting();//标记正在处理支付回调逻辑
                        updateOrderPaid(purchase.getOrderId(), getPurchaseOrderSerial(purchase), purchase.getOriginalJson(), purchase.getSignature());//进行本地订单状态的更新
                        postLocalPayOrder(context, purchase, true, productType);//进行本地订单逻辑处理
                        // The caller sees Success as soon as Play reports PURCHASED, before the
                        // server post returns; the server outcome reaches payCallback separately.
                        PayResultNotifier.notifyResult(
                                PayState.Success,
                                0,
                                result.getResponseCode(),
                                getErrorMessage(result.getResponseCode()) + ",gporder=" + purchase.getOrderId());
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {//当订单出现等待状态现做等待状态反馈
                        // A pending purchase is not posted here. Only PURCHASED purchases are
                        // posted, either in this listener or in the scans done by queryPurchases
                        // and queryUnnotifiedPurchases.
                        PayResultNotifier.notifyResult(
                                PayState.Paying,
                                6310999,
                                result.getResponseCode(),
                                getResString(Res.string.nd_pay_order_paying)
                        );
                    } else {
                        PayResultNotifier.notifyResult(
                                PayState.Fail,
                                getErrorCode(result.getResponseCode()),
                                result.getResponseCode(),
                                getErrorMessage(result.getResponseCode())
                        );
                    }
                } else {
                    // An OK result with no purchases is reported as Fail. getErrorCode(OK) has no
                    // case and returns 6310999.
                    PayResultNotifier.notifyResult(
                            PayState.Fail,
                            getErrorCode(result.getResponseCode()),
                            result.getResponseCode(),
                            getErrorMessage(result.getResponseCode())
                    );
                }
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {//取消支付流程
                // Handle an error caused by a user cancelling the purchase flow.
                PayResultNotifier.notifyResult(
                        PayState.Cancel,
                        -2,
                        result.getResponseCode(),
                        getErrorMessage(result.getResponseCode())
                );
            } else {//支付出现未知错误
                // Handle any other error codes.
                PayResultNotifier.notifyResult(
                        PayState.Fail,
                        getErrorCode(result.getResponseCode()),
                        result.getResponseCode(),
                        getErrorMessage(result.getResponseCode())
                );
            }
        }
    };

    /**
     * google play 支付错误转换为统一错误上报通知
     *
     * @param code
     * @return
     */
    private static int getErrorCode(int code) {
        // Response codes without a case, including OK, fall through to 6310999. For example,
        // USER_CANCELED maps to 6311004 and OK maps to 6310999.
        switch (code) {
            case BillingClient.BillingResponseCode.ERROR:
                return 6311009;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return 6311010;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return 6311011;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return 6311007;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return 6311001;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return 6311003;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return 6311002;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return 6311008;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return 6311005;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return 6311006;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return 6311004;
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                return 6311012;
        }
        return 6310999;
    }


    //查询用户的商品情况
    private static void queryPurchasesAfterConnect() {
        queryPurchases();
    }


    /**
     * 查询当前商品已有的购买：已购买的先处理（订阅上报、消耗型消耗），然后发起支付流程
     */
    private static void queryPurchases() {
        // 查询已有购买
        final String skuType = TextUtils.isEmpty(productType) ? BillingClient.ProductType.INAPP : productType;
        // The response is handled on the UI thread. Every path through it ends by calling
        // launchBillingFlow, except the unacknowledged-subscription path and the wait for
        // consumption.
        AshveilBillingCompat.queryPurchases(billingClient, skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(final BillingResult result, final List<Purchase> list) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the result or the list is null, the scan is skipped and control goes
                        // straight to the flow at the end.
                        if (result != null && list != null) {
                            for (Purchase purchase : list) {
                                // Only the first purchase that contains the current productId is
                                // handled, because every path inside this block returns.
                                if (purchase.getSkus() != null && purchase.getSkus().size() > 0 && purchase.getSkus().contains(productId)) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        if (BillingClient.ProductType.SUBS.equals(skuType)) {
                                            // An unacknowledged subscription is posted with
                                            // autoconsume true, so it is acknowledged after the
                                            // server accepts it. The caller gets Paying and no new
                                            // flow is started.
                                            if (!purchase.isAcknowledged()) {
                                                updateOrderPaid(purchase.getOrderId(), getPurchaseOrderSerial(purchase), purchase.getOriginalJson(), purchase.getSignature());//进行本地订单状态的更新
                                                postLocalPayOrder(context, purchase, true, skuType);//进行本地订单逻辑处理
                                                PayResultNotifier.notifyResult(
                                                        PayState.Paying,
                                                        6310999,
                                                        BillingClient.BillingResponseCode.OK,
                                                        getResString(Res.string.nd_pay_order_paying)
                                                );
                                                return;
                                            }
                                        } else {
                                            // autoconsume is false because this method consumes
                                            // the token itself just below, before starting the new
                                            // flow.
                                            updateOrderPaid(purchase.getOrderId(), getPurchaseOrderSerial(purchase), purchase.getOriginalJson(), purchase.getSignature());//进行本地订单状态的更新
                                            postLocalPayOrder(context, purchase, false, skuType);//进行本地订单逻辑处理
                                        }

                                    }
                                    GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "consumeAsync->skuType=" + skuType + ",productId=" + productId + ",state=" + purchase.getPurchaseState());
                                    // A subscription that is acknowledged or not PURCHASED goes
                                    // straight to a new flow without consuming anything.
                                    if (BillingClient.ProductType.SUBS.equals(skuType)) {
                                        launchBillingFlow(context, productId, skuType, orderCode, accountId, extraInfo);
                                        return;
                                    }

                                    //已购买的消耗型商品先消耗再发起支付
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        // The flow is launched inside the consume callback, so it
                                        // starts only after consumption finishes, whatever
                                        // response code the consume returns.
                                        billingClient.consumeAsync(ConsumeParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken()).build(),
                                                new ConsumeResponseListener() {
                                                    @Override
                                                    public void onConsumeResponse(BillingResult consume, String s) {
                                                        GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "consumeAsync->onConsumeResponse:code=" + consume.getResponseCode()
                                                                + ",msg=" + getErrorMessage(consume.getResponseCode()) + ",s=" + s);
                                                        launchBillingFlow(context, productId, skuType, orderCode, accountId, extraInfo);
                                                    }
                                                });
                                        return;
                                    } else {
                                        // A matching in-app purchase that is not PURCHASED, for
                                        // example PENDING, is not consumed, and the flow starts at
                                        // once.
                                        launchBillingFlow(context, productId, skuType, orderCode, accountId, extraInfo);
                                    }
                                    return;
                                }
                            }
                        }
                        // Reached when no purchase matches productId, or when the query returned
                        // no list.
                        launchBillingFlow(context, productId, skuType, orderCode, accountId, extraInfo);
                    }
                });
            }
        });
    }

    /**
     * clearPosting and markPosting only flip postingOrder: true means no post is in progress,
     * false means one is.
     */
    private static void clearPosting() {
        postingOrder = true;
    }

    private static void markPosting() {
        postingOrder = false;
    }

    /**
     * 释放连接
     */
    public static void disconnect(Context context) {
        // The context argument is unused. Setting the field to null makes the next
        // initBillingClient build and connect a new client.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * 获取字符串
     *
     * @param resKey 字符串的资源key
     * @return 字符串
     */
    private static String getResString(int resKey) {
        // Returns an empty string before startPayment or initialize have stored a context, or when
        // the key is not positive.
        if (context != null && resKey > 0) {
            return LanguageUtil.getString(context, resKey);
        } else {
            return "";
        }
    }

    /**
     * 对外的支付入口
     *
     * @param context    context对象
     * @param chargeData 支付参数以及额外信息对象
     */
    public static void startPayment(final Context context, final ChargeData chargeData) {
        // The context is stored before posting to the UI thread, so the resource lookups and
        // billing callbacks that follow can use it.
        GooglePlayPayHandler.context = context;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prepareCharge(context, chargeData);
            }
        });
    }

    /**
     * 调取补单功能为之前失败的订单发起补单请求验证支付成功以后的本地清除
     *
     * @param context context上下文
     */
    private static void postLocalOrders(Context context) {
        // Every stored row is posted whatever its status, with a null purchase and autoconsume
        // false, so nothing is consumed or acknowledged on success. Rows saved before payment
        // still have an empty gpOrderId.
        List<LocalOrder> orders = LocalOrderDao.getAll();//获取所有的本地未完成的订单
        if (orders != null && orders.size() > 0) {
            for (LocalOrder order : orders) {
                postPurchaseOrder(null, false, order.getCheckUrl(), order.getGpOrderId(), order.getOrderSerial(), order.getAccountId(), order.getProductId(), "", order.getExtraInfo());
            }
        }
    }

    // 解析支付初始参数
    private static void prepareCharge(final Context context, ChargeData chargeData) {
        // Any exception while parsing, such as a null charge info, is reported as Fail 6310999,
        // the same as invalid parameters.
        try {
            PayParamsModel payParamsModel = new PayParamsModel(chargeData.getChargeInfo().getPayParams());
            // The fields are overwritten before the validity check, so an invalid request still
            // replaces the previous payment's values.
            productId = payParamsModel.getProductId();
            orderCode = payParamsModel.getOrderCode();
            productType = payParamsModel.getProductType();
            checkUrl = payParamsModel.getCheckUrl();
            accountId = payParamsModel.getAccountId();
            // extraInfo comes from the ChargeData itself, not from the pay parameters. It is later
            // merged into the JSON given to payCallback.
            extraInfo = chargeData.getExtraInfo();
            GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "pay->productId=" + productId + "&orderCode=" + orderCode + "&productType=" + productType +
                    "&accountId=" + accountId + "&checkUrl=" + checkUrl);
            if (payParamsModel.isInvalid()) {//参数非法的错误处理
                PayResultNotifier.notifyResult(
                        PayState.Fail,
                        6310999,
                        BillingClient.BillingResponseCode.OK,
                        ErrorStringUtil.getCommonUnknownMsg(context, 6310999)
                );
                return;
            }
            // Only valid parameters reach the connection and purchase scan.
            connectAndPay(context);
        } catch (Exception ignored) {//参考数据不符合要求进行错误返回处理
            PayResultNotifier.notifyResult(
                    PayState.Fail,
                    6310999,
                    BillingClient.BillingResponseCode.OK,
                    ErrorStringUtil.getCommonUnknownMsg(context, 6310999)
            );
        }
    }

    /**
     * 初始化谷歌客户端
     */
    private static void initBillingClient(Context context) {
        // The lock makes concurrent callers share a single client. The client is only built here;
        // connecting is left to the callers.
        synchronized(GooglePlayPayHandler.class) {
            if (billingClient == null) {
                // 创建BillingClient对象
                billingClient = AshveilBillingCompat.enablePendingPurchases(
                        BillingClient.newBuilder(context).setListener(purchasesUpdatedListener)
                ).build();
            }
        }

    }

    /**
     * 删除已经完成的订单
     *
     * @param orderSerial 订单流水号
     */
    private static void removeLocalOrder(String orderSerial) {
        GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "removeLocalOrder->orderSerial=" + orderSerial);
        // Called only after a successful server reply, with the serial that OrderPoster returns.
        LocalOrderDao.deleteByOrderSerial(orderSerial);
    }

    /**
     * 转换对应状态的描述信息
     */
    static String getErrorMessage(int state) {
        // The suffix is built from getErrorCode. For example, NETWORK_ERROR gives the time-out
        // text plus a suffix formatted with 6311012.
        String suffix = getFormattedString(com.nd.paysdk.r.Res.string.nd_pay_error_code, getErrorCode(state));
        switch (state) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return getResString(Res.string.nd_pay_play_feature_not_supported) + suffix;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return getResString(Res.string.nd_pay_play_service_disconnected) + suffix;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return getResString(Res.string.nd_pay_play_canceled) + suffix;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return getResString(Res.string.nd_pay_play_service_unavailable) + suffix;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return getResString(Res.string.nd_pay_play_service_unavailable) + suffix;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return getResString(Res.string.nd_pay_play_item_unavailable) + suffix;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return getResString(Res.string.nd_pay_play_service_error) + suffix;
            case BillingClient.BillingResponseCode.ERROR:
                return getResString(Res.string.nd_pay_play_service_error) + suffix;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return getResString(Res.string.nd_pay_play_item_already_owned) + suffix;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return getResString(Res.string.nd_pay_play_item_not_owned) + suffix;
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                return getResString(Res.string.nd_pay_play_service_time_out) + suffix;
            // OK, SERVICE_TIMEOUT and unknown codes fall here and get the generic unknown message
            // without the suffix.
            default:
                return ErrorStringUtil.getCommonUnknownMsg(context, 6310999);
        }
    }

    //初始化显示指定字符串
    private static String getFormattedString(int resID, Object... values) {
        // Like getResString, this returns an empty string when no context is stored yet or the ID
        // is not positive.
        if (context != null && resID > 0) {
            return LanguageUtil.getString(context, resID, values);
        } else {
            return "";
        }
    }

    //补发本地未完成订单并查询未通知的购买
    public static void initialize(Context context) {
        // Stored orders are posted first, without waiting for the billing connection; the purchase
        // rescan follows once the client is ready.
        GooglePlayPayHandler.context = context;
        postLocalOrders(context);
        connectAndPostOrders(context);
    }


    private static void connectAndPay(final Context context) {
        initBillingClient(context);
        // When the client is already connected, the purchase scan starts immediately; otherwise it
        // starts in onBillingSetupFinished.
        if (billingClient.isReady()) {
            queryPurchasesAfterConnect();
        } else {//连接客户端，断连时返回支付失败
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    // The setup result is only logged. The scan runs even when it is not OK, and a
                    // failure then shows up in the later product query as a Fail report.
                    GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "connectBillingClientAndPay->code=" + result.getResponseCode() + ",msg=" + getErrorMessage(result.getResponseCode()));
                    // The billing client is ready. You can query purchases here.
                    queryPurchasesAfterConnect();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A lost connection during payment is reported as Fail 6310999, with OK as the
                    // raw billing code.
                    PayResultNotifier.notifyResult(
                            PayState.Fail,
                            6310999,
                            BillingClient.BillingResponseCode.OK,
                            ErrorStringUtil.getCommonUnknownMsg(context, 6310999)
                    );
                }
            });
        }
    }


    //启动客户端连接服务，查询未通知的购买并更新本地数据库存储信息
    private static void connectAndPostOrders(final Context context) {
        // Resets the flag before rescanning, so a flag left false by an earlier payment does not
        // carry over.
        clearPosting();
        initBillingClient(context);
        if (billingClient.isReady()) {
            // Both product types are scanned, because a pay request may have been for either.
            queryUnnotifiedPurchases(BillingClient.ProductType.INAPP);
            queryUnnotifiedPurchases(BillingClient.ProductType.SUBS);
        } else {
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "connectBillingClientAndPostOrder->code=" + result.getResponseCode() + ",msg=" + getErrorMessage(result.getResponseCode()));
                    // The billing client is ready. You can query purchases here.
                    queryUnnotifiedPurchases(BillingClient.ProductType.INAPP);
                    queryUnnotifiedPurchases(BillingClient.ProductType.SUBS);
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    /**
     * 查询指定类型中已购买的订单，更新本地订单并上报服务器
     * 已确认的订阅不再处理
     *
     * @param skyType 商品类型
     */
    private static void queryUnnotifiedPurchases(final String skyType) {
        // Does nothing after disconnect has cleared the client.
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(skyType).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(final BillingResult result, final List<Purchase> list) {
                            // The result code is not checked; only a non-empty list is processed.
                            if (list != null && list.size() > 0) {
                                GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "queryPurchasesUnNotify->skyType=" + skyType + ",purchases size=" + list.size());
                                for (Purchase item : list) {
                                    GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "queryPurchasesUnNotify->getPurchaseState=" + item.getPurchaseState() + ",purchase=" + item.toString());
                                    // Only PURCHASED items are posted. Subscriptions are skipped
                                    // once acknowledged, while every in-app item is posted with
                                    // autoconsume true, so it is consumed after server success.
                                    if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        if (BillingClient.ProductType.SUBS.equals(skyType)) {
                                            if (!item.isAcknowledged()) {
                                                updateOrderPaid(item.getOrderId(), getPurchaseOrderSerial(item), item.getOriginalJson(), item.getSignature());//进行本地订单状态的更新
                                                postLocalPayOrder(context, item, true, skyType);//进行本地订单逻辑处理
                                            }
                                        } else {
                                            updateOrderPaid(item.getOrderId(), getPurchaseOrderSerial(item), item.getOriginalJson(), item.getSignature());//进行本地订单状态的更新
                                            postLocalPayOrder(context, item, true, skyType);//进行本地订单逻辑处理
                                        }
                                    }
                                }
                            }
                        }
                    });
        }

    }


    /**
     * 查询商品详情，先查询应用内商品，再查询订阅商品，合并结果后回调
     *
     * @param context   上下文
     * @param productId 商品ID
     * @param callback  回调监听
     */
    public static void querySkuDetails(final Context context, final String productId, final SkuDetailsCallback callback) {
        initBillingClient(context);

        // The string may hold several comma-separated IDs; querySkuDetail splits it.
        final String productIds = productId;

        if (billingClient.isReady()) {
            // The in-app query runs first with no earlier list. Its result is passed as the base
            // list to the subscription query, which delivers the merged list to the callback.
            querySkuDetail(context, productIds, BillingClient.ProductType.INAPP, null, new SkuDetailsCallback() {
                @Override
                public void onSkuDetailsResult(List<ProductDetails> list) {
                    querySkuDetail(context, productIds, BillingClient.ProductType.SUBS, list, callback);
                }
            });
        } else {
            // When not connected, SkuDetailsStartListener runs the same two-step chain after
            // setup.
            billingClient.startConnection(new SkuDetailsStartListener(context, productIds, callback));
        }
    }

    /**
     * 查询指定产品信息
     *
     * @param context        上下文
     * @param productId      商品ID
     * @param productType    商品类型
     * @param productDetails 之前已查询到的商品信息，可为null
     * @param callback       查询结果回调
     */
    public static void querySkuDetail(Context context, String productId, String productType, final List<ProductDetails> productDetails, final SkuDetailsCallback callback) {
        GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "querySkuDetail skuType=" + productType);
        initBillingClient(context);

        // For example, "a,b" yields two products, both queried with the same productType.
        final String[] productsIds = productId.split(",");
        List<String> skuList = new ArrayList<>();
        if (productsIds != null && productsIds.length > 0) {
            for (String proId : productsIds) {
                skuList.add(proId);
            }
        } else {
            skuList.add(productId);
        }

        final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String skuId : skuList) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(skuId)
                .setProductType(productType)
                .build();
        productList.add(product);
        }

        final QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                        // Process the result
                        final BillingResult normalizedResult =
                                AshveilBillingCompat.normalizeProductResult(billingResult, queryProductDetailsResult);
                        List<ProductDetails> productDetailsList =
                                queryProductDetailsResult.getProductDetailsList();

                        GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "querySkuDetail responseCode=" + normalizedResult.getResponseCode());
                        GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "querySkuDetail Size=" + (productDetailsList != null ? productDetailsList.size() : 0));
                        if (productDetailsList != null) {
                            for (int i = 0; i < productDetailsList.size(); i++) {
                                GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "skuDetails:" + productDetailsList.get(i).toString());
                            }
                        }
                        // 回调查询结果，查询成功时合并之前已查询到的商品信息
                        if (normalizedResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                (productDetailsList != null && productDetailsList.size() > 0)) {
                            List<ProductDetails> details = productDetails;
                            if (details != null) {
                                details.addAll(productDetailsList);
                                productDetailsList = details;
                            }
                            if (callback != null) {
                                callback.onSkuDetailsResult(productDetailsList);
                            }
                        } else {
                            if (callback != null) {
                                // On failure or an empty response, the earlier list is returned
                                // unchanged, which is null when the in-app step found nothing or
                                // this was the first step.
                                callback.onSkuDetailsResult(productDetails);
                            }
                        }
                    }
                }
        );
    }

    /**
     * 发起应用支付流程
     *
     * @param context
     * @param productId   商品ID
     * @param productType 商品类型
     * @param orderCode   订单号
     * @param accountId   支付账户
     * @param extraInfo   额外信息
     */
    private static void launchBillingFlow(final Context context, final String productId, final String productType, final String orderCode, final String accountId, final String extraInfo) {
        // No client means nothing is launched and no result is reported.
        if (billingClient == null) {
            return;
        }
        try {
            GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "launchBillingFlow->sku=" + productId + ",skuType=" + productType + ",orderCode=" + orderCode + ",accountId=" + accountId);
            List<String> skuList = new ArrayList<String>();
            skuList.add(productId);
            // Queries only the current product, using the type chosen by queryPurchases.
            AshveilBillingCompat.ProductQuery query = AshveilBillingCompat.ProductQuery.newBuilder().setSkusList(skuList).setType(productType).build();
            AshveilBillingCompat.queryProducts(billingClient, query, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(final BillingResult result, final QueryProductDetailsResult list) {
                    BillingResult normalizedResult = AshveilBillingCompat.normalizeProductResult(result, list);
                    final List<ProductDetails> detailsList = list.getProductDetailsList();
                    GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "querySkuDetailsAsync->onSkuDetailsResponse:code=" + normalizedResult.getResponseCode()
                            + ",size=" + (detailsList != null ? detailsList.size() : 0) + ",msg=" + getErrorMessage(normalizedResult.getResponseCode()));
                    if (normalizedResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (detailsList != null && detailsList.size() > 0) {
                            ProductDetails productDetails = detailsList.get(0);//即使一次返回多个商品也取第一个
                            GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, productDetails.toString());
                            //将发起订单的数据缓存到本地用于支付失败以后的再次请求验证
                            saveLocalOrder("", orderCode, accountId, productId, 0, extraInfo);
                            BillingFlowParams billingFlowParams = AshveilBillingCompat.setProductDetails(BillingFlowParams.newBuilder(), productDetails)
                                    .setObfuscatedAccountId(accountId)
                                    .setObfuscatedProfileId(orderCode).build();
                            // The stored context must be an Activity for this cast.
                            normalizedResult = billingClient.launchBillingFlow((Activity) context, billingFlowParams);
                            // On OK, the outcome arrives later in purchasesUpdatedListener; a
                            // failed launch drops through to the Fail report below.
                            if (normalizedResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                return;
                            }
                        } else {
                            // An OK query that finds no product is reported with getErrorCode(OK),
                            // which is 6310999.
                            PayResultNotifier.notifyResult(
                                    PayState.Fail,
                                    getErrorCode(normalizedResult.getResponseCode()),
                                    normalizedResult.getResponseCode(),
                                    "SKU(" + productId + ") not found");
                            return;
                        }
                    }
                    // Reached for a non-OK query or a failed launch.
                    PayResultNotifier.notifyResult(
                            PayState.Fail,
                            getErrorCode(normalizedResult.getResponseCode()),
                            normalizedResult.getResponseCode(),
                            getErrorMessage(normalizedResult.getResponseCode())
                    );

                }
            });
        } catch (Exception ignored) {
            // Exceptions thrown while starting the query are only printed; no result is reported
            // for them.
            ignored.printStackTrace();
        }
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent extInfo) {//下单以后返回结果，仅记录日志
        GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "onActivityResult:requestCode=" + requestCode + ",resultCode=" + resultCode);
    }

    //设置支付回调监听
    public static void setPayCallback(PayCallback callback) {
        // A later call replaces the earlier callback; only one is kept.
        payCallback = callback;
    }

    /**
     * 本地存储订单数据
     *
     * @param gpOrderId
     * @param orderSerial
     * @param accountId
     * @param productId
     * @param isPaid
     * @param extraInfo
     */
    private static void saveLocalOrder(String gpOrderId, String orderSerial, String accountId, String productId, int isPaid, String extraInfo) {
        GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "saveLocalOrder->orderSerial=" + orderSerial + ",gpOrderId=" + gpOrderId);
        LocalOrder order = new LocalOrder();
        order.setGpOrderId(gpOrderId);
        order.setOrderSerial(orderSerial);
        order.setAccountId(accountId);
        order.setProductId(productId);
        // checkUrl comes from the static field of the current payment, not from the parameters.
        order.setCheckUrl(checkUrl);
        order.setStatus(isPaid);
        order.setExtraInfo(extraInfo);
        LocalOrderDao.save(order);
    }

    /**
     * 更新本地订单
     * 下单成功以后更新订单状态
     *
     * @param gpOrderId
     * @param orderSerial
     */
    private static void updateOrderPaid(String gpOrderId, String orderSerial, String signature, String signData) {
        GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "updateOrderPaid->orderSerial=" + orderSerial + ",gpOrderId=" + gpOrderId);
        // Sets status 1. Callers pass the purchase's original JSON as signature and its signature
        // as signData.
        LocalOrderDao.updateOrder(gpOrderId, orderSerial, signature, signData, 1);
    }

    /**
     * 对发起订单进行处理
     *
     * @param context
     * @param purchase
     */
    private static void postLocalPayOrder(Context context, Purchase purchase, boolean autoconsume, final String skuType) {
        if (purchase != null) {
            GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "postLocalPayOrderItemInner->orderSerial=" + getPurchaseOrderSerial(purchase));
            // The saved row supplies checkUrl, accountId and extraInfo, so these values come from
            // the time the order was launched.
            LocalOrder localOrder = LocalOrderDao.findByOrderSerial(getPurchaseOrderSerial(purchase));
            if (localOrder != null) {
                postPurchaseOrder(purchase, autoconsume, localOrder.getCheckUrl(), localOrder.getGpOrderId(), localOrder.getOrderSerial(), localOrder.getAccountId(), localOrder.getProductId(), skuType, localOrder.getExtraInfo());
            } else {
                // A purchase with no matching row is not posted; the flag is cleared so processing
                // is not left marked as in progress.
                clearPosting();
                GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "postLocalPayOrderItemInner->order is null");
            }
        } else {
            clearPosting();
        }
    }

    /**
     * 获取购买对应的本地订单流水号
     *
     * @param purchase
     * @return
     */
    private static String getPurchaseOrderSerial(Purchase purchase) {
        String developerPayload = null;
        if (purchase != null) {
            developerPayload = purchase.getDeveloperPayload();
            if (TextUtils.isEmpty(developerPayload) && purchase.getAccountIdentifiers() != null) {
                developerPayload = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            }
            if (TextUtils.isEmpty(developerPayload) && purchase.getProducts().contains(productId)) {
                developerPayload = orderCode;
            }
        }
        // An unmatched purchase gives an empty serial, so the row lookup in postLocalPayOrder
        // finds nothing.
        return developerPayload == null ? "" : developerPayload;
    }

    /**
     * 更本地订单信息上传服务器进行处理
     *
     * @param purchase
     * @param autoconsume
     * @param checkUrl
     * @param gpOrderId
     * @param orderSerial
     * @param accountId
     * @param productId
     * @param skuType
     * @param extraInfo
     */
    private static void postPurchaseOrder(final Purchase purchase, final boolean autoconsume, String checkUrl,
                                          final String gpOrderId, final String orderSerial, String accountId, String productId, final String skuType, final String extraInfo) {
        //将订单信息上传回自己服务器
        OrderPoster.post(context, checkUrl, gpOrderId, orderSerial, accountId, productId,
                new OrderPoster.OrderPostCallback() {
                    @Override
                    public void onPostResult(int errorCode, String msg, String orderSerial) {
                        // The callback's orderSerial parameter shadows the outer one, so the row
                        // removed below uses the serial returned by OrderPoster.
                        clearPosting();//解锁回调结果
                        // Success requires errorCode 1 and msg equal to "Successfull", ignoring
                        // case. Any other reply keeps the row for the next postLocalOrders retry.
                        if (errorCode == 1 && "Successfull".equalsIgnoreCase(msg)) {
                            GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "Purchase is gas. Starting gas consumption.");
                            removeLocalOrder(orderSerial);//支付完成删除本地订单
                            // The JSON passed to onSuccess is extraInfo with gpOrderId added.
                            // Empty or invalid extraInfo gives an object holding only gpOrderId.
                            if (payCallback != null) {
                                try {
                                    JSONObject object = new JSONObject();
                                    if (!TextUtils.isEmpty(extraInfo)) {
                                        try {
                                            object = new JSONObject(extraInfo);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    object.put("gpOrderId", gpOrderId);
                                    payCallback.onSuccess(object.toString());
                                } catch (Exception ignored) {
                                }
                            }

                            // autoconsume is false for retries from postLocalOrders, which have no
                            // Purchase, and for in-app purchases that queryPurchases consumes
                            // itself.
                            if (autoconsume) {//如果是购买商品自动处理消耗/确认事件
                                //Consume the purchase so it can be purchased again.
                                try {
                                    if (billingClient != null && purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        String sku = "";
                                        // The product ID is only used in the log lines below.
                                        if (purchase.getProducts() != null && purchase.getProducts().size() > 0) {
                                            sku = purchase.getProducts().get(0);
                                        }
                                        // Subscriptions are acknowledged only if not yet
                                        // acknowledged, while other types are consumed. Both
                                        // results are only logged.
                                        if (BillingClient.ProductType.SUBS.equals(skuType)) {
                                            if (!purchase.isAcknowledged()) {
                                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                        AcknowledgePurchaseParams.newBuilder()
                                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                                .build();
                                                final String sku1 = sku;
                                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                                    @Override
                                                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                                                        GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "acknowledgePurchase->onAcknowledgePurchaseResponse:code=" + result.getResponseCode()
                                                                + ",msg=" + result.getDebugMessage() + ",sku=" + sku1 + ",orderId=" + purchase.getOrderId());
                                                    }
                                                });
                                            }
                                        } else {
                                            final String sku1 = sku;
                                            billingClient.consumeAsync(ConsumeParams.newBuilder()
                                                            .setPurchaseToken(purchase.getPurchaseToken()).build(),
                                                    new ConsumeResponseListener() {
                                                        @Override
                                                        public void onConsumeResponse(BillingResult result, String purchaseToken) {
                                                            GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "consumeAsync->onConsumeResponse:code=" + result.getResponseCode() + ",msg="
                                                                    + result.getDebugMessage() + ",sku=" + sku1 + ",orderId=" + purchase.getOrderId());
                                                        }
                                                    });
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {//回传失败给游戏自己的服务器反馈，等待重新补单
                            if (payCallback != null) {
                                try {
                                    // The code, msg and gpOrderId are merged into extraInfo's
                                    // JSON. If extraInfo cannot be parsed, an empty object is
                                    // used instead.
                                    JSONObject object = new JSONObject();
                                    if (!TextUtils.isEmpty(extraInfo)) {
                                        try {
                                            object = new JSONObject(extraInfo);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    object.put("code", errorCode);
                                    object.put("msg", msg);
                                    object.put("gpOrderId", gpOrderId);
                                    payCallback.onFailure(object.toString());
                                } catch (Exception ignored) {
                                }
                            }

                        }
                    }
                });
    }
}
