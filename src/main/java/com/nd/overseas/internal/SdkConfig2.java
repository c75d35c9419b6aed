package com.nd.overseas.internal;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

/**
 * The SDK's run-time settings: the screen size, the local key, and what the server's config
 * answer (BindStatusRequest) sets - the online platform list, the page URLs and the feature
 * flags.
 */
public class SdkConfig2 {
    public byte[] keyBytes;
    public int screenWidth;
    public int screenHeight;
    public String baseUrl;
    /** The server's third-party platform list as it came (JSON array text); null until asked. */
    public String platformInfo;
    /** The third-party login entries offered, parsed from platformInfo or the default list. */
    public List<ThirdLoginInfo> thirdLoginInfoList;
    public String accountUrl;
    public String agreementUrl;
    public String privacyPolicyUrl;
    public String userAgreementUrl;
    public boolean registerVerifyEnabled;
    public boolean extraFlagEnabled;
    public boolean payResumeEnabled;
    public boolean postProfileEnabled;
}
