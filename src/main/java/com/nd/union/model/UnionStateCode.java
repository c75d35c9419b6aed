/*
 * Defines integer result codes, with SUCCESS as 0, failures in the negative range, and
 * notifications such as logout and account switch at small positive values. Nested interfaces hold
 * server, V3 and payment error codes. Several names share one value; for example, NO_LOGIN and
 * ERROR_ADVERT_RECHARGE_FAIL are both -9. A code alone therefore does not identify its cause, and
 * two such names cannot be case labels in the same switch.
 */
package com.nd.union.model;

public final class UnionStateCode {

    public static final int SUCCESS = 0;//成功
    public static final int CANCEL = -1;    //取消操作
    public static final int COMMON_FAILED = -2;//通用失败
    public static final int PARAM_INVALID = -3;//参数无效
    public static final int REAL_NAME_INVALID = -4;//未实名认证
    public static final int GET_ACTIVITY_DETAIL_FAILED = -5;//获取活动详情失败
    public static final int ERROR_GET_AD_LIST_FAILED = -6;//获取广告列表失败
    public static final int ERROR_ADMOB_NOT_INIT = -7;//admob还未初始化
    public static final int ERROR_ADMOB_NOT_FILL = -8;//admob没有广告资源
    public static final int ERROR_ADVERT_RECHARGE_FAIL = -9;//广告充值失败
    public static final int ADMOB_CREATE_ORDER_FAIL = -10;//ADMOB创建订单失败
    /**
     * Same value as ERROR_GET_AD_LIST_FAILED; likewise NO_INIT matches ERROR_ADMOB_NOT_FILL and
     * NO_LOGIN matches ERROR_ADVERT_RECHARGE_FAIL.
     */
    public static final int SDK_INTERFACE_PARAM_INVALID = -6;//SDK接口参数无效
    public static final int NO_INIT = -8;//未初始化
    public static final int NO_LOGIN = -9;//未登录
    /**
     * Shares -11 with TERMINATE below, as ORDER_LOCK shares -7 with ERROR_ADMOB_NOT_INIT and
     * LOGIN_FAILED_HAVE_RISKY shares -10 with ADMOB_CREATE_ORDER_FAIL.
     */
    public static final int LOGIN_EXPIRED = -11;//登录过期
    public static final int REFRESH_TOKEN_EXPIRED = -12;//Refresh Token过期
    public static final int USER_PLAY_VIDEO_START_WITH_PRE = 16;//即将播放有后台配置的可跳过的广告
    public static final int ORDER_LOCK = -7;//订单已锁
    public static final int LOGIN_FAILED_HAVE_RISKY = -10;//风控登录失败
    public static final int TERMINATE = -11;   //中断

    public static final int SUCCESS_ON_LOGOUT = 1;   //注销成功
    public static final int SUCCESS_ON_SWITCH = 2;   //切换账号成功
    public static final int USER_INFO_CHANGE = 3;   //用户信息发生变化,成功切换新的账号
    public static final int BIND_PLATFORM_SUCCESS = 4;   //绑定平台账号成功
    public static final int PLATFORM_THIRD_PLATFORM_CHECK = 5;   //平台上有当前绑定的第三方平台
    public static final int PLATFORM_THIRD_PLATFORM_UN_BIND = 6;   //平台账号上没有绑定当前第三方平台
    public static final int BIND_PLATFORM_SUCCESS_WITH_AWARD = 7;   //绑定任务走完，然后绑定平台账号成功
    public static final int PLATFORM_THIRD_PLATFORM_CHECK_WITH_AWARD = 8;   //绑定任务走完，平台上有当前绑定的第三方平台
    public static final int USER_PLAY_VIDEO_COMPLETE = 10;   //播放结束
    /**
     * Numbering is not in declaration order: reward completion is 9 while plain completion is 10.
     */
    public static final int USER_PLAY_VIDEO_COMPLETE_WITH_REWARD = 9;   //播放结束，并给与奖励
    public static final int USER_PLAY_VIDEO_START = 13;   //即将播放没有后台配置的可跳过的广告
    public static final int BIND_THIRD_PLATFORM_FB = 11;   //绑定第三方平台账号FB
    public static final int INSTALL_THIRD_PLATFORM_FB = 12;   //请下载安装第三方平台账号FB
    public static final int CONFIRM = 14;   //确认对话框
    /**
     * Equal to SdkError.ERROR_4801, so either name matches the same code.
     */
    public static final int AUTH_TOKEN_INVALID = 4801;   //授权token无效
    public static final int UN_BIND_PLATFORM_SUCCESS = 15;   //解绑绑定平台账号成功
    public static final int CHANGE_PASSWORD = 17;   //返回修改密码业务界面
    public static final int ND_BROWSER_OPEN = 18;   //原生webView打开页面
    public static final int ND_BROWSER_CLOSE = 19;   //原生webView关闭页面
    public static final int ND_BROWSER_MESSAGE = 20;   //原生webView传递消息
    public static final int RETURN_LOG_URL_FROM_OSS = 21;   //sdk埋点返回log链接
    public static final int SUCCESS_ON_CANCELLATION = 22;   //注销成功
    /**
     * Shares 22 with SUCCESS_ON_CANCELLATION, so the value alone cannot tell a cancellation from a
     * bind-phone click.
     */
    public static final int USER_CENTER_BIND_PHONE = 22;   //点击用户中心绑定手机按钮


    public interface SdkError {
        int ERROR_4812 = 4812;
        int ERROR_4801 = 4801; //token无效
        int ERROR_4802 = 4802;
        int ERROR_4803 = 4803;
        /**
         * V3 success is 1, not the top-level SUCCESS of 0, so a V3 result checked against SUCCESS
         * would not match.
         */
        int V3_SUCCESS_CODE = 1; // 成功
        /**
         * Same -7 as ORDER_LOCK.
         */
        int V3_ORDER_LOCK_CODE = -7; // 订单锁
    }

    public static interface SdkComErrorV3 {
        int SDK_GMS_NOT_INSTALLED = 6310100;// GMS未安装
        int SDK_LOGIN_TOKEN_INVALID = 6310101;// 无效的token
        int SDK_NETWORK_REQUEST_ERROR = 6310000;// SDK网络请求错误
        int SDK_NETWORK_REQUEST_TIME_OUT = 6310001;// SDK网络请求超时
    }

    /**
     * These values overlap the top-level codes: -5, -6 and -7 also name
     * GET_ACTIVITY_DETAIL_FAILED, ERROR_GET_AD_LIST_FAILED and ERROR_ADMOB_NOT_INIT.
     */
    public interface PayError{
        int UNLOGIN = -5;//未登录
        int WITHOUT_ROLE_INFO = -6;//没有角色信息
        int WITHOUT_PAY_ACCOUNT = -7;//没有支付账号
    }
}
