/*
 * Declares the int codes that SDK calls report: 0 for success, negative values for failures and
 * positive values from 100 to 113 for outcomes that are not failures. Most negatives fall between
 * -1 and -43, while -408, -26001 and the -60004 to -60006 group sit outside that run.
 * ErrorCodeMapper returns many of these constants when it translates server results. No two
 * constants here share a value, so each code names exactly one constant.
 */
package com.nd.overseas.request.util;

public class NdErrorCode {
    public static final int ND_COM_PLATFORM_SUCCESS = 0;//请求成功

    /**
     * ErrorCodeMapper yields -1 for server code 997 and leaves a raw -1 unchanged, so both reach
     * callers as this value.
     */
    public static final int ND_COM_PLATFORM_ERROR_UNKNOWN = -1;//未知错误
    public static final int ND_COM_PLATFORM_ERROR_NETWORK_FAIL = -2;//网络异常
    public static final int ND_COM_PLATFORM_ERROR_PACKAGE_INVALID = -3;//包名错误
    public static final int ND_COM_PLATFORM_ERROR_SESSIONID_INVALID = -4;//身份验证错误

    /**
     * ErrorCodeMapper has no case that produces -5, so this value reaches callers only as a raw -5
     * passed through unchanged.
     */
    public static final int ND_COM_PLATFORM_ERROR_PARAM = -5;//参数错误
    public static final int ND_COM_PLATFORM_ERROR_CLIENT_APP_ID_INVALID = -6;//client-id不正确
    public static final int ND_COM_PLATFORM_ERROR_NETWORK_PARAM = -7;//参数错误(特指网游的登录请求)
    public static final int ND_COM_PLATFORM_ERROR_APP_KEY_INVALID = -8;//key 错误
    public static final int ND_COM_PLATFORM_ERROR_HEAD_DATA = -9;//整包错误

    public static final int ND_COM_PLATFORM_ERROR_SERVER_RETURN_ERROR = -10;//服务器返回错误

    public static final int ND_COM_PLATFORM_ERROR_HAS_NOT_LOGIN = -11;//未登录
    public static final int ND_COM_PLATFORM_ERROR_CANCEL = -12;//取消
    public static final int ND_COM_PLATFORM_ERROR_UNCHECK = -13;//未校验
    public static final int ND_COM_PLATFORM_ERROR_SDK_VALID = -14;//Sdk验证未完成
    /**
     * The timeout code sits outside the small negative run, and ErrorCodeMapper maps -408 to
     * itself.
     */
    public static final int ND_COM_PLATFORM_ERROR_NETWORK_TIME_OUT = -408;//网络请求超时

    /**
     * 接口返回结果
     */
    //登录成功，密码被删除或修改
    public static final int ND_COM_PLATFORM_GUEST_PWD_HAS_MODIFY = -39;
    //登录不成功，达到单个手机号的上限
    public static final int ND_COM_PLATFORM_GUEST_LIMITING = -40;
    /**
     * 接口未初始化时调用其他接口
     */
    public static final int ND_COM_PLATFORM_NO_INIT = -41;
    /**
     * ErrorCodeMapper returns this for server code 65008.
     */
    public static final int ND_COM_PLATFORM_NEED_GRAPHICS_VERIFY = -42;//需要图形验证码才能登录

    public static final int ND_COM_PLATFORM_FAIL_GET_GUEST_UIN = -38;//获取用户ID失败
    public static final int ND_COM_PLATFORM_CONTEXT_ERROR = -43;//context param error
    /**
     * Declared out of numeric order, -26 fills the gap between -25 and -27 and is the value server
     * code 11 maps to.
     */
    public static final int ND_COM_PLATFORM_INVALID_PROTOCOL_VERSION = -26;
    public static final int ND_COM_PLATFORM_NO_SUPPORT = -18;
    public static final int ND_COM_PLATFORM_INVALID_ACT_NO = -19;
    /**
     * 公钥做了非法修改
     */
    public static final int ND_COM_PLATFORM_INVALID_PUBLIC_KEY = -20;
    /**
     * 没有此请求的业务协议
     */
    public static final int ND_COM_PLATFORM_INVALID_REQUEST_ACT = -21;
    /**
     * 解密数据失败
     */
    public static final int ND_COM_PLATFORM_FAIL_DECRYPT_DATA = -22;
    /**
     * 非法参数
     */
    public static final int ND_COM_PLATFORM_ILLEGAL_PARAMETER = -23;
    /**
     * 加密数据失败
     */
    public static final int ND_COM_PLATFORM_FAIL_ENCRY_DATA = -24;
    /**
     * 校验数据失败
     */
    public static final int ND_COM_PLATFORM_FAIL_CHECK_DATA = -25;
    /**
     * 加密数据为空
     */
    public static final int ND_COM_PLATFORM_INVALID_ENCRY_DATA = -27;
    /**
     * 非法的平台类型
     */
    public static final int ND_COM_PLATFORM_INVALID_PLATFORM_TYPE = -28;
    /**
     * 非法的屏幕参数
     */
    public static final int ND_COM_PLATFORM_INVALID_SCREEN_PARAMETER = -29;
    /**
     * 发送数据超过限制
     */
    public static final int ND_COM_PLATFORM_SEND_DATA_LENGTH_LONG = -30;
    /**
     * 服务器维护
     */
    public static final int ND_COM_PLATFORM_SERVER_MAINTAIN = -31;
    /**
     * 服务器内部错误
     */
    public static final int ND_COM_PLATFORM_SERVER_INNER_ERROR = -32;
    /**
     * 公钥错误
     */
    public static final int ND_COM_PLATFORM_ERROR_PUBLIC_KEY = -33;
    /**
     * 3DES密钥错误
     */
    public static final int ND_COM_PLATFORM_ERROR_3DES_KEY = -34;
    /**
     * ErrorCodeMapper produces -35, -36 and -37 from server codes 1004, 1005 and 100001.
     */
    public static final int ND_COM_PLATFORM_WEAK_3DES_KEY = -35;
    public static final int ND_COM_PLATFORM_IMSI_IS_NULL = -36;//当前插卡IMSI 为空
    public static final int ND_COM_PLATFORM_FAIL_LOGOUT = -37;//设备登出
    /**
     * The -6000x values form a separate group that no listed case in ErrorCodeMapper returns.
     */
    public static final int ND_PAY_NOTIFY_FAILED =-60006;

    /**
     * ErrorCodeMapper returns this value for server code 90002.
     */
    public static final int ND_COM_INCONSISTENT_CONTLOGINBYGUEST =
            -26001;

    public static final int ND_CUSTOMER_REQUEST_TIME_OUT = -60005;


    public static final int ND_COM_PLATFORM_SHARE_ERROE =-60004;// 分享返回错误码
    /**
     * 登录终止
     */
    public static final int ND_COM_PLATFORM_ERROR_TERMINATE = -15;
    /**
     * 登录界面没有显示
     */
    public static final int ND_COM_PLATFORM_NO_SHOW_ND_LOGIN_UI = -16;

    /**
     * 用户切换账号成功
     */
    public final static int ND_COM_PLATFORM_SWITCH_ACCOUNT = 101;
    /**
     * 原平台基本信息有所改动
     */
    public final static int ND_COM_PLATFORM_INFO_CHANGED = 102;
    /**
     * 103 to 107 continue the positive range that starts at 100 and ends at 113, kept apart from
     * the negative failure codes.
     */
    public final static int ND_COM_PLATFORM_THIRD_PLATFORM_CHECK = 103;
    public final static int ND_COM_PLATFORM_THIRD_PLATFORM_UN_BIND = 104;
    public final static int ND_COM_PLATFORM_THIRD_PLATFORM_BIND = 105;
    public final static int ND_COM_PLATFORM_CONFIRM = 106;
    public final static int ND_COM_UN_BIND_PLATFORM_SUCCESS = 107;

    /**
     * 游客平台登录时，玩家点击了平台登录界面的切换按钮。
     */
    public static final int ND_COM_CLICK_USER_CENTER_SWITCH = 108;
    /**
     * 游戏币平台登录时，取得验证码初始化数据成功。
     */
    public static final int ND_COM_GET_GRAPHICS_CODE_INIT_DATA = 109;
    /**
     * 游戏币平台登录时，用户输入验证码后，点击登录按钮。
     */
    public static final int ND_COM_VERIFY_GRAPHICS_CODE_CALLBACK_DATA = 110;
    /**
     * 游戏币平台登录时，账号注销成功。
     */
    public static final int ND_COM_ACCOUNT_CANCELLATION_SUCCESS = 111;
    /**
     * 游戏币平台登录时，用户点击绑定手机。
     */
    public static final int ND_COM_CLICK_USER_CENTER_BIND_PHONE = 112;
    /**
     * 用户点击开启在线聊天业务。
     */
    public static final int ND_COM_CLICK_USER_CENTER_OPEN_LIVE_CHAT = 113;

    //第三方平台绑定成功
    public static final int ND_COM_BIND_PLATFORM_SUCCESS = 100;
}
