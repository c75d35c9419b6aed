/*
 * Loads the settings using only BaseRequest's common fields and, on success, updates the shared
 * SdkConfig2 in place. It also saves the platform array on the device through DeviceUtils2. Each
 * value falls back to what the config already holds, so a missing key leaves that setting
 * unchanged.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.internal.SdkConfig2;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.DeviceUtils2;
import com.nd.overseas.util.SdkUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.ArrayList;

/**
 * The SDK's online settings for this app: third-party platform list, page URLs and feature flags,
 * stored in SdkConfig2.
 */
public class BindStatusRequest extends BaseRequest<Void> {
    public BindStatusRequest(Context context, NdCallbackListener<Void> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/sdk/config";
    }

    @Override
    protected Void parse(JSONObject data) throws Exception {
        SdkConfig2 config = NdSdkFacade.getInstance().getExtraConfig();
        JSONArray platforms = data.optJSONArray("Platforms");
        // Without a Platforms array, the stored string, the list and the saved copy are left as
        // they were.
        if (platforms != null) {
            config.platformInfo = platforms.toString();
            DeviceUtils2.saveThirdLoginList(context, config.platformInfo);
            // An existing list is cleared and refilled rather than replaced, so the config keeps
            // the same list object.
            if (config.thirdLoginInfoList == null) {
                config.thirdLoginInfoList = new ArrayList<>();
            } else {
                config.thirdLoginInfoList.clear();
            }
            SdkUtil.parseThirdLoginList(context, config.thirdLoginInfoList, platforms);
        }
        // Each opt call falls back to the current value. For example, an answer holding only
        // RegisterVerify=false turns that flag off and keeps every URL and other flag.
        config.accountUrl = data.optString("AccountUrl", config.accountUrl);
        config.agreementUrl = data.optString("AgreementUrl", config.agreementUrl);
        config.privacyPolicyUrl = data.optString("PrivacyPolicyUrl", config.privacyPolicyUrl);
        config.userAgreementUrl = data.optString("UserAgreementUrl", config.userAgreementUrl);
        config.registerVerifyEnabled = data.optBoolean("RegisterVerify", config.registerVerifyEnabled);
        config.extraFlagEnabled = data.optBoolean("ExtraFlag", config.extraFlagEnabled);
        config.payResumeEnabled = data.optBoolean("PayResume", config.payResumeEnabled);
        config.postProfileEnabled = data.optBoolean("PostProfile", config.postProfileEnabled);
        return null;
    }
}
