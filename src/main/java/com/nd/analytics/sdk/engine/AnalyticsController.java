/*
 * Static front of the analytics engine. Event, page-view, login, register, purchase, exception and
 * heartbeat calls are forwarded unchanged to the EventCountController singleton. Setup happens in
 * two stages: initialize, run from the provider, reads manifest meta-data into ConstantParam and
 * loads native libraries in the background. init then posts ConfigInitTask, whose callback chain
 * later writes the volatile initializing and initialized flags declared here. applyConfig sets
 * baseUrl and overrides ConstantParam, then recomputes configValid, which the profile tasks check
 * before calling initProfile.
 */
package com.nd.analytics.sdk.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.analytics.common.utils.AnalyticsLog;
import com.nd.union.util.ThreadUtils;
import com.nd.tool.share.utils.Tools;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.sdk.NdAnalyticsListener;
import com.nd.analytics.sdk.config.AnalyConfig;

public class AnalyticsController {
	private final static String tag = "NdAnalytics";
	/**
	 * Default endpoint; applyConfig always reassigns it, and callers read it through getBaseUrl.
	 */
	private static String baseUrl = "http://127.0.0.1:9528/";
	private static String fbForwardUrl = "http://127.0.0.1:9528/fb/forwardFBEvent";
	
	public static void standardEvent(Context mContext,
			String eventId, String eventName, String eventDesc, String params, String opTime, boolean immediately) {
		EventCountController.getInstance().standardEvent(mContext,
    		eventId, eventName, eventDesc, params, opTime, immediately);
	}

	public static void logEvent(Context mContext,
			String eventId, String eventName, String eventDesc, String params, String opTime, boolean immediately) {
		EventCountController.getInstance().logEvent(mContext,
			      eventId, eventName, eventDesc, params, opTime, immediately);
	}

	public static void customiseEvent(Context mContext, String eventName, String eventCategory, String eventDesc, 
			String params, String opTime, boolean immediately) {
		EventCountController.getInstance().customiseEvent(mContext,
    		eventName, eventCategory, eventDesc, params, opTime, immediately);
	}
	
  public static void pageViewStart(Context mContext, String pageName,String serverTime,String version,String params) {
    EventCountController.getInstance().pageViewStart(mContext, pageName, serverTime, version, params);
  }
  
  public static void pageViewEnd(Context mContext, String pageName,String serverTime, String version,String params) {
    EventCountController.getInstance().pageViewEnd(mContext, pageName, serverTime,version, params);
  }
  
  
  public static void loginEvent(Context mContext,String loginType,
      String loginResult, String loginInfo, String opTime) {
    EventCountController.getInstance().loginEvent(mContext, loginType, loginResult, loginInfo, opTime);
  }
  
  public static void registerEvent(Context mContext,String registerType,
    int registerResult, String signType, String params,String opTime){
    // The engine takes the register result as text, so the int is converted here, for example 1
    // becomes "1".
    EventCountController.getInstance().registerEvent(mContext, registerType, 
        String.valueOf(registerResult),signType, params, opTime);
  }
  
  // The first two arguments are handed on in swapped order.
  public static void purchaseEvent(Context mContext,String purchaseType,
      String purchaseResult, String purchaseInfo,String purchaseItem, 
      String purchaseCount,String categoryId, String opTime){
    EventCountController.getInstance().purchaseEvent(mContext, purchaseResult, purchaseType, purchaseInfo,purchaseItem, 
          purchaseCount,categoryId, opTime);
  }
  
  public static void exceptionEvent(Context mContext,Throwable throwable,int level, int isCaught, String simpleClassName, String opTime) {
    EventCountController.getInstance().exceptionEvent(mContext,throwable,level,isCaught,simpleClassName,opTime);
  }
	
	public static void startHeart(Context mContext, String opTimestamp) {
		EventCountController.getInstance().startHeart(mContext, opTimestamp);
	}

  public static void startHeart(Context mContext, String opTimestamp, int interval) {
    EventCountController.getInstance().startHeart(mContext, opTimestamp, interval);
  }
	
	public static void stopHeart(Context mContext) {
    EventCountController.getInstance().stopHeart(mContext);
  }

  public static void stopHeartImmediately(Context mContext) {
    EventCountController.getInstance().stopHeartImmediately(mContext);
  }

	public static void startHeart(Context mContext) {
		EventCountController.getInstance().startHeart(mContext);
	}
	
	/**
	 * Order matters: the engine singleton is initialized first, then the manifest values are
	 * loaded into ConstantParam, and only the library load goes to a sub thread.
	 */
	public static void initialize(Context mContext) {
	  EventCountController.getInstance().initialize(mContext);
		loadManifestConfig(mContext);
		ThreadUtils.runOnSubThread(new DatabaseInitTask(mContext));
	}
	
	/**
	 * Set by init just before ConfigInitTask is posted; cleared by the profile tasks and listeners
	 * once setup ends, or by the catch in init.
	 */
	static volatile boolean initializing;
	/**
	 * Set true only by a listener's onSuccess; once true, later init calls skip setup entirely.
	 */
	static volatile boolean initialized;
	
	/**
	 * A call made while a first setup is still running, with initializing true and initialized
	 * false, falls through both branches and gives its listener no callback.
	 */
	public static void init(Context context, AnalyConfig config, NdAnalyticsListener listener) {
		// Repeat calls after success report onSuccess(null) at once without touching any state.
		if (initialized) {
			AnalyticsLog.debug(context, tag, "统计SDK已初始化，无需重复初始化");
			if (listener != null)
				listener.onSuccess(null);
			return;
		}
		// Both the context and its application context must be non-null; otherwise the listener
		// gets code -1 and no flag changes.
		if (context != null && context.getApplicationContext() != null) {
			if (!initializing) {
				initializing = true;
				try {
					//run on sub thread
					ThreadUtils.runOnSubThread(new ConfigInitTask(config, context, listener));
				} catch (Throwable e) {
					// Both flags are reset so a later init call can start setup again after the
					// post itself failed.
					initialized = false;
					initializing = false;
					AnalyticsLog.error(context, tag, "RunOnSubThread initSession error: " + e.getMessage());
					if (listener != null) {
						listener.onFailure(-1,
								"RunOnSubThread initSession error: " + e.getMessage());
					}
				}
			}
		} else {
			AnalyticsLog.error(context, tag, "context should not be null");
			if (listener != null) {
				listener.onFailure(-1, "context should not be null");
			}
		}
	}
	
	public static String getClientSessionId() {
		return EventCountController.getInstance().getClientSessionId();
	}
	
	/**
	 * Overload that fixes isCaught to 1.
	 */
	public static void exceptionEvent(Context mContext,Throwable throwable,int level, String className, String opTime) {
	  AnalyticsController.exceptionEvent(mContext, throwable, level, 1, className, opTime);
	}
	
	/**
	 * Reads four meta-data keys. A missing adChannel only warns, because configValid ignores it.
	 */
	private static void loadManifestConfig(Context context) {
		ConstantParam.app_id = Tools.getMetaDataFromApp(context, "ND_ANALY_APPID");
		if (TextUtils.isEmpty(ConstantParam.app_id)) {
			AnalyticsLog.error(context, tag, "You do not configure parameters：appId");
		}
		ConstantParam.app_key = Tools.getMetaDataFromApp(context, "ND_ANALY_APPKEY");
		if (TextUtils.isEmpty(ConstantParam.app_key)) {
			AnalyticsLog.error(context, tag, "You do not configure parameters：appKey");
		}
		ConstantParam.channel = Tools.getMetaDataFromApp(context, "ND_ANALY_CHANNEL");
		if (TextUtils.isEmpty(ConstantParam.channel)) {
			AnalyticsLog.error(context, tag, "You do not configure parameters：channel");
		}
		ConstantParam.adChannel = Tools.getMetaDataFromApp(context, "ND_ANALY_AD_CHANNEL");
		if (TextUtils.isEmpty(ConstantParam.adChannel)) {
			AnalyticsLog.warn(context, tag, "You do not configure parameters：adChannel");
		}
		// Valid only when app_id, app_key and channel are all non-empty; for example, an empty
		// channel makes this false.
		configValid = !(TextUtils.isEmpty(ConstantParam.app_id) 
				|| TextUtils.isEmpty(ConstantParam.app_key) 
				|| TextUtils.isEmpty(ConstantParam.channel));
	}
	
	/**
	 * Written by loadManifestConfig and applyConfig, and read by isConfigValid and by
	 * ProfileCheckTask and ProfileFailoverTask.
	 */
	static volatile boolean configValid;
	
	public static boolean isConfigValid() {
		return configValid;
	}
	
	/**
	 * A null config is replaced by a default AnalyConfig, so callers always get back a usable
	 * config.
	 */
	static AnalyConfig applyConfig(AnalyConfig config) {
	  if (config == null) {
	    config = new AnalyConfig();
	  }
	  
      // Must run before the switch, since api_version is joined into every baseUrl built below;
      // any value other than v3 leaves api_version as it was.
      if ("v3".equalsIgnoreCase(config.getApiVersion())) {
          ConstantParam.api_version = "v3";
      }
      // Env 2 also resets fbForwardUrl and turns on debug logging; any env other than 1 or 2 takes
      // the default branch.
      switch (config.getEnv()) {
      case 1:
          if (config.getAliYun() == 1) {
              baseUrl = "http://127.0.0.1:9528/" + ConstantParam.api_version + "/";
          } else {
              baseUrl = "http://127.0.0.1:9528/" + ConstantParam.api_version + "/";
          }
          break;
      case 2:
          if (config.getAliYun() == 1) {
              baseUrl = "http://127.0.0.1:9528/" + ConstantParam.api_version + "/";
          } else {
              baseUrl = "http://127.0.0.1:9528/" + ConstantParam.api_version + "/";
          }
          fbForwardUrl = "http://127.0.0.1:9528/fb/forwardFBEvent";
          AnalyticsLog.setDebug(true);
          break;
      default:
          baseUrl = "http://127.0.0.1:9528/" + ConstantParam.api_version + "/";
          break;
      }
      
      //使用域名替换基础URL
      if (!TextUtils.isEmpty(config.getApiDomain()) && config.getEnv() != 2) {
          baseUrl = "https://" + config.getApiDomain() + "/" + ConstantParam.api_version + "/";
          Log.d(tag, "url=" + baseUrl);
      }
	  
	  // Each non-empty config field overrides the value read from the manifest; an empty or null
	  // field keeps the manifest value.
	  String appId = config.getAppId();
	  if (!TextUtils.isEmpty(appId))
	    ConstantParam.app_id = appId;
	  String appKey = config.getAppKey();
	  if (!TextUtils.isEmpty(appKey))
	    ConstantParam.app_key = appKey;
	  String channel = config.getChannel();
	  if (!TextUtils.isEmpty(channel))
	    ConstantParam.channel = channel;
	  String adChannel = config.getAdChannel();
	  if (!TextUtils.isEmpty(adChannel))
	    ConstantParam.adChannel = adChannel;
	  String deviceType = config.getDeviceType();
      if (!TextUtils.isEmpty(deviceType))
          ConstantParam.device_type = deviceType;
	  
	  // Recomputed after the overrides, so config values can make up for missing manifest entries.
	  configValid = !(TextUtils.isEmpty(ConstantParam.app_id)
              || TextUtils.isEmpty(ConstantParam.app_key)
              || TextUtils.isEmpty(ConstantParam.channel));
      // Falls back to the phone type only when neither the manifest nor the config gave a device
      // type.
      if (TextUtils.isEmpty(ConstantParam.device_type)) {
          ConstantParam.device_type = "DEVICE_TYPE_PHONE";
      }
	  return config;
	}
	
	/**
	 * An api that has no forbidMap entry counts as allowed; otherwise the stored flag decides.
	 */
	static boolean isForbidden(String api) {
		if (!ConstantParam.forbidMap.containsKey(api))
			return false;
		return ConstantParam.forbidMap.get(api);
	}
	
	public static String getBaseUrl() {
		return baseUrl;
	}
	
	public static String getFbForwardUrl() {
	  return fbForwardUrl;
	}
}
