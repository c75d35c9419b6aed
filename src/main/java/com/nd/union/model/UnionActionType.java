/*
 * Holds the string keys used as action names. As interface fields they are implicitly public
 * static final, so the explicit modifiers on some lines change nothing. As compile-time constants,
 * their values are copied into calling code, which must be recompiled if a value changes. Most
 * values are the constant name without its ACTION_ prefix. SET_EXIT_GAME_CALLBACK is the one name
 * that has no ACTION_ prefix at all.
 */
package com.nd.union.model;

public interface UnionActionType {

	/**
	 * The one value that keeps the ACTION_ prefix, so here the string equals the full constant
	 * name.
	 */
	String ACTION_MORE_USER_INFO = "ACTION_MORE_USER_INFO";
	String ACTION_CLOSE_SDK_ALL_DIALOG = "CLOSE_SDK_ALL_DIALOG";
	String ACTION_BIND_THIRD_PLATFORM = "BIND_THIRD_PLATFORM";
	/**
	 * The name says UPLOAD but the value says UPDATE; anything matching the raw string must use
	 * UPDATE_THIRD_FACEBOOK_PHOTO.
	 */
	String ACTION_UPLOAD_THIRD_FACEBOOK_PHOTO = "UPDATE_THIRD_FACEBOOK_PHOTO";
	//登出
	String ACTION_NOTIFY_LOGOUT = "NOTIFY_LOGOUT";
	//用户中心
	String ACTION_OPEN_USER_CENTER = "OPEN_USER_CENTER";
	//客服中心
	String ACTION_OPEN_CUSTOMER_SERVICE_CENTER = "OPEN_CUSTOMER_SERVICE_CENTER";
	//设置Union回调监听
	String ACTION_SET_UNION_CALLBACK_LISTENER = "SET_UNION_CALLBACK_LISTENER";
	//获取facebook好友信息
	String ACTION_GET_THIRD_FACEBOOK_FRIENDS = "GET_THIRD_FACEBOOK_FRIENDS";
	//获取facebook相册
	String ACTION_GET_THIRD_FACEBOOK_PHOTO = "GET_THIRD_FACEBOOK_PHOTO";
	//设置支付成功监听
	String ACTION_SET_PAY_SUCCESS_LISTENER = "SET_PAY_SUCCESS_LISTENER";
	//兑换
	String ACTION_REDEEN_EXCHANGE = "REDEEN_EXCHANGE";
	//上传自定义头像
	String ACTION_UPLOAD_CUSTOM_PROFILE_PHOTO = "UPLOAD_CUSTOM_PROFILE_PHOTO";
	//解绑指定的第三方平台
	String ACTION_UNBIND_THIRD_PLATFORM = "UNBIND_THIRD_PLATFORM";
	//获取支持绑定的第三方平台列表
	String ACTION_GET_THIRD_PLATFORM_TYPE = "GET_THIRD_PLATFORM_TYPE";
	//获取第三方平台绑定情况
	String ACTION_GET_HAS_BIND_THIRD_PLATFORM_LIST = "GET_HAS_BIND_THIRD_PLATFORM_LIST";
	//获取第三方平台OpenId
	String ACTION_GET_THIRD_PLATFORM_OPEN_ID = "GET_THIRD_PLATFORM_OPEN_ID";
	//打开第三方平台信息
	String ACTION_OPEN_THIRD_PLATFORM_INFO = "OPEN_THIRD_PLATFORM_INFO";
	/**
	 * A key distinct from ACTION_OPEN_THIRD_PLATFORM_INFO; the two strings differ only in the _V2
	 * suffix, so matching must be exact, not by prefix.
	 */
	String ACTION_OPEN_THIRD_PLATFORM_INFO_V2 = "OPEN_THIRD_PLATFORM_INFO_V2";
	//获取滚动公告
	public static final String ACTION_GET_ROLL_ANNOUNCE = "GET_ROLL_ANNOUNCE";
	//是否支持绑定手机
	String ACTION_GET_SUPPORT_BIND_PHONE = "GET_SUPPORT_BIND_PHONE";
	//打开绑定手机
	String ACTION_OPEN_BIND_PHONE = "OPEN_BIND_PHONE";
	//打开绑定手机
	String ACTION_OPEN_BIND_PHONE_V2 = "OPEN_BIND_PHONE_V2";
	//获取绑定手机信息
	String ACTION_GET_BIND_PHONE_INFO = "GET_BIND_PHONE_INFO";
	//打开绑定邮箱
	String ACTION_OPEN_BIND_EMAIL = "OPEN_BIND_EMAIL";
	//获取绑定邮箱信息
	String ACTION_GET_BIND_EMAIL_INFO = "GET_BIND_EMAIL_INFO";
	//语言设置
	public static final String ACTION_SET_LANGUAGE = "SET_LANGUAGE";
	//取Pay信息
	public static final String ACTION_GET_PAY_METHOD = "GET_PAY_METHOD";
	//设置Pay信息
	public static final String ACTION_SET_PAY_METHOD = "SET_PAY_METHOD";
	//显示alertDialog
	public static final String ACTION_SHOW_ALERT_DIALOG = "SHOW_ALERT_DIALOG";
	//显示confirm弹窗
	public static final String ACTION_SHOW_CONFIRM_DIALOG = "SHOW_CONFIRM_DIALOG";
	//获取Union Token
	String ACTION_GET_UNION_TOKEN = "GET_UNION_TOKEN";
	//绑定第三方
	String ACTION_OPEN_BIND_THIRD_PLATFORM_DIALOG = "OPEN_BIND_THIRD_PLATFORM_DIALOG";
	/**
	 * Like most keys here, each of these three values is its constant name with ACTION_ removed.
	 */
	String ACTION_SET_FORGET_PWD_URL = "SET_FORGET_PWD_URL";
	String ACTION_SET_THIRD_LOGIN_TIME_OUT = "SET_THIRD_LOGIN_TIME_OUT";
	String ACTION_OPEN_WEB_TOKEN_DIALOG = "OPEN_WEB_TOKEN_DIALOG";
	//设置Exit该游戏的回调
	public static final String SET_EXIT_GAME_CALLBACK = "SET_EXIT_GAME_CALLBACK";

	public static final String ACTION_SET_MAIN_LOGIN_TYPE = "SET_MAIN_LOGIN_TYPE";

	public static final String ACTION_GET_SYSTEM_INFO = "GET_SYSTEM_INFO";
	public static final String ACTION_OPEN_ACCOUNT_CANCELLATION = "OPEN_ACCOUNT_CANCELLATION";
	/**
	 * V2 key, separate from ACTION_OPEN_ACCOUNT_CANCELLATION; the two strings are unequal, so each
	 * needs its own match.
	 */
	public static final String ACTION_OPEN_ACCOUNT_CANCELLATION_V2 = "OPEN_ACCOUNT_CANCELLATION_V2";
	public static final String ACTION_OPEN_USER_CENTER_ACCOUNT_CANCELLATION = "OPEN_USER_CENTER_ACCOUNT_CANCELLATION";
	/**
	 * The value keeps the ANALY spelling of the name, so lookups must use it exactly as written.
	 */
	public static final String ACTION_SET_ANALY_EVENT_LISTENER = "SET_ANALY_EVENT_LISTENER";

	//一次性token
	public static final String ACTION_GET_ONETIME_TOKEN = "GET_ONETIME_TOKEN";

	//Region
	public static final String ACTION_GET_REGION = "GET_REGION";

	//Language
	public static final String ACTION_GET_LANGUAGE = "GET_LANGUAGE";

	public static final String ACTION_OPEN_ACCOUNT_CENTER_PAGE = "OPEN_ACCOUNT_CENTER_PAGE";
	//Google广告ID
	public static final String ACTION_GET_GOOGLE_ADID = "GET_GOOGLE_ADID";
	public static final String ACTION_CLEAR_FREE_LOGIN_TOKEN = "CLEAR_FREE_LOGIN_TOKEN";
	/**
	 * Close in name to ACTION_OPEN_USER_CENTER but a separate string key with its own value.
	 */
	public static final String ACTION_SET_OPEN_USER_CENTER_LISTENER = "SET_OPEN_USER_CENTER_LISTENER";

	/**
	 * 获取用户服务器和角色信息
	 */
	public static final String ACTION_GET_USER_ROLE_LIST = "GET_USER_ROLE_LIST";
	/**
	 * 设置用户服务器和角色信息
	 */
	public static final String ACTION_SET_USER_ROLE_INFO = "SET_USER_ROLE_INFO";
	/**
	 * 获取用户中心支持的第三方登录信息
	 */
	public static final String ACTION_GET_USER_CENTER_SUPPORT_THIRD_PLATFORM_LIST = "GET_USER_CENTER_SUPPORT_THIRD_PLATFORM_LIST";
	public static final String ACTION_GET_ONLINE_AND_SERVER_LIST = "GET_ONLINE_AND_SERVER_LIST";

	public static final String ACTION_GET_PRODUCT_DETAILS = "GET_PRODUCT_DETAILS";

	/**
	 * Differs from ACTION_OPEN_CUSTOMER_SERVICE_CENTER_V2 only by the WITHOUT_LOGIN part, and from
	 * the unversioned customer-service key by the _V2 suffix.
	 */
	public static final String ACTION_OPEN_CUSTOMER_SERVICE_CENTER_WITHOUT_LOGIN_V2 = "OPEN_CUSTOMER_SERVICE_CENTER_WITHOUT_LOGIN_V2";

	public static final String ACTION_OPEN_CUSTOMER_SERVICE_CENTER_V2 = "OPEN_CUSTOMER_SERVICE_CENTER_V2";

	public static final String ACTION_SET_DEFAULT_GUEST_LOGIN = "SET_DEFAULT_GUEST_LOGIN";

	/**
	 * 获取游戏最终用户协议链接
	 * */
	public static final String ACTION_GET_GAME_END_USER_AGREEMENT_URL = "GET_GAME_END_USER_AGREEMENT_URL";
	/**
	 * 在游戏内打开游戏最终用户协议网页
	 * */
	public static final String ACTION_OPEN_GAME_END_USER_AGREEMENT_WEB = "OPEN_GAME_END_USER_AGREEMENT_WEB";

}
