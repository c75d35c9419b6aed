package com.nd.union.impl;

import com.nd.union.gamesdk.impl.BuildConfig;
import com.nd.union.impl.internal.NdUnionSdkImpl;

/**
 * 联运sdk的渠道实现 (SdkManager loads it by name): the ND channel of this build. Its platform id is
 * the build's (BuildConfig.CHANNEL_PLATFORM) until ChannelConfig.json's "platformId" is read at init.
 */
public class GameSDKImpl extends NdUnionSdkImpl {

    public GameSDKImpl() {
        platformId = String.valueOf(BuildConfig.CHANNEL_PLATFORM);
    }
}
