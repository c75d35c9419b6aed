package com.nd.analytics.constant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide analytics settings (manifest meta-data ND_ANALY_*, then AnalyConfig) and the session
 * the init answer hands out. forbidMap holds the report kinds the server has forbidden.
 */
public class ConstantParam {
    public static volatile String app_id;
    public static volatile String app_key;
    public static volatile String channel;
    public static volatile String adChannel;
    public static volatile String api_version = "v2";
    public static volatile String device_type;
    public static volatile String sessionId;
    public static volatile String identityCode;
    public static final Map<String, Boolean> forbidMap = new ConcurrentHashMap<>();
}
