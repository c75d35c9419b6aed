package com.nd.union.gamesdk.impl;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.nd.union.gamesdk.impl";
    public static final String BUILD_TYPE = "release";
    // Field from default config.
    public static final String PLATFORM_NAME = "ndsdk";
    public static final int CHANNEL_PLATFORM = 1090;
    public static final String SDK_VERSION = "3.6.0.26051401" + ".26051401";
}
