package com.nd.analytics.sdk;

import android.content.Context;

import com.nd.analytics.common.utils.AnalyticsLog;
import com.nd.union.util.ThreadUtils;
import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.analytics.sdk.engine.AnalyticsController;

/**
 * Public static entry points of the SDK. Each call forwards to AnalyticsController, and the
 * shorter overloads fill in default values.
 */
public class NdAnalytics {
	
    /**
     *
     * standardEvent:标准事件
     * @param context
     * @param eventId 事件ID
     * @param eventName 事件名称
     * @param eventDesc 事件描述
     * @param params 事件参数
     * @param opTime 用户事件发生时间
     */
    public static void standardEvent(Context context, String eventId, String eventName, String eventDesc, String params, String opTime) {
		// Without an explicit flag, immediately is false.
		standardEvent(context, eventId, eventName, eventDesc, params, opTime, false);
	}

    /**
     *
     * standardEvent:标准事件
     * @param context
     * @param eventId 事件ID
     * @param eventName 事件名称
     * @param eventDesc 事件描述
     * @param params 事件参数
     * @param opTime 用户事件发生时间
     * @param immediately 是否立即发送
     */
	public static void standardEvent(Context context, String eventId, String eventName, String eventDesc, String params, String opTime, boolean immediately) {
		AnalyticsController.standardEvent(context, eventId, eventName, eventDesc, params, opTime, immediately);
	}

    /**
     *
     * logEvent:渠道日志事件
     * @param context
     * @param eventId   事件ID
     * @param eventName 事件名称
     * @param eventDesc 事件描述
     * @param params    事件参数
     * @param opTime    用户事件发生时间
     */
	public static void logEvent(Context context, String eventId, String eventName, String eventDesc, String params, String opTime) {
		// Without an explicit flag, immediately is false.
		logEvent(context, eventId, eventName, eventDesc, params, opTime, false);
	}

    /**
     *
     * logEvent:渠道日志事件
     * @param context
     * @param eventId 事件ID
     * @param eventName 事件名称
     * @param eventDesc 事件描述
     * @param params 事件参数
     * @param opTime 用户事件发生时间
     * @param immediately 事件触发后是否立即发送
     */
	public static void logEvent(Context context, String eventId, String eventName, String eventDesc, String params, String opTime, boolean immediately) {
		AnalyticsController.logEvent(context, eventId, eventName, eventDesc, params, opTime, immediately);
	}

    /**
     *
     * customiseEvent:自定义事件
     * @param context
     * @param eventName 事件名称
     * @param eventCategory 事件类别
     * @param eventDesc 事件描述
     * @param params 事件参数
     * @param opTime 用户事件发生时间
     */
	public static void customiseEvent(Context context, String eventName, String eventCategory, String eventDesc, String params, String opTime) {
		// Without an explicit flag, immediately is false.
		customiseEvent(context, eventName, eventCategory, eventDesc, params, opTime, false);
	}

    /**
     *
     * customiseEvent:自定义事件
     * @param context
     * @param eventName 事件名称
     * @param eventCategory 事件类别
     * @param eventDesc 事件描述
     * @param params 事件参数
     * @param opTime 用户事件发生时间
     * @param immediately 是否立即发送
     */
	public static void customiseEvent(Context context, String eventName, String eventCategory, String eventDesc, String params, String opTime, boolean immediately) {
    AnalyticsController.customiseEvent(context, eventName, eventCategory, eventDesc, params, opTime, immediately);
	}

    /**
     *
     * customiseEvent:自定义事件
     * @param context
     * @param eventName 事件名称
     * @param eventCategory 事件类别
     * @param params 事件参数
     * @param opTime 用户事件发生时间
     */
	public static void customiseEvent(Context context, String eventName, String eventCategory, String params, String opTime) {
	  // This overload takes no description: eventDesc is sent as an empty string and immediately
	  // as false.
	  AnalyticsController.customiseEvent(context, eventName, eventCategory, "", params, opTime, false);
	}

    /**
     *
     * customiseEvent:自定义事件
     * @param context
     * @param eventName 事件名称
     * @param eventCategory 事件类别
     * @param params 事件参数
     * @param opTime 用户事件发生时间
     * @param immediately 是否立即发送
     */
  public static void customiseEvent(Context context, String eventName, String eventCategory, String params, String opTime, boolean immediately) {
    // Same as the overload above, except the caller chooses immediately. eventDesc is still sent
    // as an empty string.
    AnalyticsController.customiseEvent(context, eventName, eventCategory, "", params, opTime, immediately);
  }

    //start record activity time.
	public static void pageViewStart(Context context, String pageName, String serverTime, String version, String params) {
    AnalyticsController.pageViewStart(context, pageName, serverTime, version, params);
	}

	public static void pageViewStart(Context context, String pageName, String serverTime, String params) {
    // version defaults to an empty string.
    AnalyticsController.pageViewStart(context, pageName, serverTime, "", params);
	}

    //end record activity time.
	public static void pageViewEnd(Context context, String pageName, String serverTime, String version, String params) {
    AnalyticsController.pageViewEnd(context, pageName, serverTime, version, params);
	}

	public static void pageViewEnd(Context context, String pageName, String serverTime, String params) {
    // version defaults to an empty string, matching the pageViewStart overload without a version.
    AnalyticsController.pageViewEnd(context, pageName, serverTime, "", params);
	}

  /**
   *
   * loginEvent:登陆事件
   * @param context
   * @param loginType    登陆类型
   * @param loginResult  登陆结果
   * @param opTime    用户事件发生时间
   */
	public static void loginEvent(Context context, String loginType, String loginResult, String opTime) {
		// loginInfo defaults to an empty string.
		loginEvent(context, loginType, loginResult, "", opTime);
	}

  /**
   *
   * loginEvent:登陆事件
   * @param context
   * @param loginType    登陆类型
   * @param loginResult  登陆结果
   * @param loginInfo 登陆信息
   * @param opTime    用户事件发生时间
   */
  public static void loginEvent(Context context, String loginType, String loginResult, String loginInfo, String opTime) {
    AnalyticsController.loginEvent(context, loginType, loginResult, loginInfo, opTime);
  }

	/**
	 *
	 * registerEvent:注册事件
	 * @param context
	 * @param registerType    注册类型
	 * @param registerResult  注册结果
	 * @param signType 注册类型
	 * @param opTime    用户事件发生时间
	 */
	public static void registerEvent(Context context, String registerType, int registerResult, String signType, String opTime) {
	  // params defaults to an empty string. registerResult stays an int here and is turned into a
	  // string further down.
	  AnalyticsController.registerEvent(context, registerType, registerResult, signType, "", opTime);
	}

	/**
	 *
	 * registerEvent:注册事件
	 * @param context
	 * @param registerType    注册类型
	 * @param registerResult  注册结果
	 * @param signType 注册类型
	 * @param params 事件参数
	 * @param opTime    用户事件发生时间
	 */
	public static void registerEvent(Context context, String registerType, int registerResult, String signType, String params, String opTime) {
	  AnalyticsController.registerEvent(context, registerType, registerResult, signType, params, opTime);
	}

  /**
   *
   * purchaseEvent:购买事件
   * @param context
   * @param purchaseType  购买类型
   * @param purchaseResult 购买结果
   * @param purchaseInfo 购买信息
   * @param purchaseItem 商品代码
   * @param purchaseCount 商品数量
   * @param opTime    用户事件发生时间
   */
	public static void purchaseEvent(Context context, String purchaseType, String purchaseResult, String purchaseInfo,
                               String purchaseItem, String purchaseCount, String opTime) {
	  // categoryId defaults to an empty string.
	  purchaseEvent(context, purchaseType, purchaseResult, purchaseInfo, purchaseItem, purchaseCount, "", opTime);
	}

  /**
   *
   * purchaseEvent:购买事件
   * @param context
   * @param purchaseType  购买类型
   * @param purchaseResult 购买结果
   * @param purchaseInfo 购买信息
   * @param purchaseItem 商品代码
   * @param purchaseCount 商品数量
   * @param categoryId 商品类别ID
   * @param opTime    用户事件发生时间
   */
  public static void purchaseEvent(Context context, String purchaseType,String purchaseResult, String purchaseInfo,
                               String purchaseItem,String purchaseCount, String categoryId,
                               String opTime){
    AnalyticsController.purchaseEvent(context, purchaseType, purchaseResult, purchaseInfo, purchaseItem, purchaseCount,
        categoryId, opTime);
  }

	/**
	 * isCaught defaults to 1.
	 */
	public static void exceptionEvent(Context context, Throwable throwable, int level, String classSimpleName, String opTime) {
		exceptionEvent(context, throwable, level, 1, classSimpleName, opTime);
	}

	public static void exceptionEvent(Context context, Throwable throwable, int level, int isCaught, String classSimpleName, String opTime) {
	  AnalyticsController.exceptionEvent(context, throwable, level, isCaught, classSimpleName, opTime);
	}

	public static void startHeart(Context context) {
		AnalyticsController.startHeart(context);
	}

	public static void startHeart(Context context, String opTime) {
    AnalyticsController.startHeart(context, opTime);
	}

  public static void startHeart(Context context, String opTime, int interval) {
    AnalyticsController.startHeart(context, opTime, interval);
  }

	public static void stopHeart(Context context) {
	  AnalyticsController.stopHeart(context);
	}

  /**
   * Maps to AnalyticsController.stopHeartImmediately rather than stopHeart.
   */
  public static void stopHeartImm(Context context) {
      AnalyticsController.stopHeartImmediately(context);
  }

	/**
	 * The init overloads pass null for a missing config or listener. A null config is replaced by
	 * a default AnalyConfig in AnalyticsController.applyConfig.
	 */
	public static void init(Context context) {
		init(context, null, null);
	}

	public static void init(Context context, NdAnalyticsListener listener) {
		init(context, null, listener);
	}

	public static void init(Context context, AnalyConfig config) {
		init(context, config, null);
	}

	/**
	 * init only posts InitTask to the UI thread and returns at once, so the result arrives only
	 * through the listener. If posting throws, the error is logged and the listener gets code -1.
	 */
	public static void init(Context context, AnalyConfig config, NdAnalyticsListener listener) {
		try {
			ThreadUtils.runOnUiThread(new InitTask(context, config, listener));
		} catch (Throwable e) {
			AnalyticsLog.error(context, "NdAnalytics",
					"RunOnSubThread initAnalytics error: " + e.getMessage());
			if (listener != null) {
				listener.onFailure(-1,
						"RunOnSubThread initSession error: " + e.getMessage());
			}
		}
	}
	
	public static String getClientSessionId() {
    return AnalyticsController.getClientSessionId();
  }
	
	/**
	 * This is true only when appId, appKey and channel are all non-empty after the manifest and
	 * config are read. It does not mean init has succeeded.
	 */
	public static boolean isCheck() {
		return AnalyticsController.isConfigValid();
	}
}
