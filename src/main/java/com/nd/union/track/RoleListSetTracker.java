/*
 * Reports the stages of setting a user's role information to analytics, in the same pattern as the
 * role-list fetch tracker. Build an instance with create(context), chain the setters, then call
 * reportStart, reportSuccess or reportFailure. Each report serializes the current fields anew and
 * sends them through AnalyHelper.customEvent under "RoleList" with a set-specific event key.
 */
package com.nd.union.track;

import android.content.Context;

import com.google.gson.JsonObject;
import com.nd.union.analy.AnalyHelper;

public class RoleListSetTracker {

    private String accountId;
    private final Context context;
    private String message;
    private Number platformId;

    private RoleListSetTracker(Context context) {
        this.context = context;
    }

    public static RoleListSetTracker create(Context context) {
        return new RoleListSetTracker(context);
    }

    public RoleListSetTracker setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    public RoleListSetTracker setPlatformId(Number platformId) {
        this.platformId = platformId;
        return this;
    }

    public RoleListSetTracker setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Null fields are skipped, so an unset account, platform or message is simply absent.
     * platformId goes through intValue, which drops any fraction.
     */
    private com.google.gson.JsonObject toJson() {
        JsonObject monEvent = new JsonObject();
        if (accountId != null) {
            monEvent.addProperty("accountId", accountId);
        }
        if (platformId != null) {
            monEvent.addProperty("platformId", platformId.intValue());
        }
        if (message != null) {
            monEvent.addProperty("message", message);
        }
        return monEvent;
    }

    public void reportStart() {
        String json = toJson().toString();
        AnalyHelper.customEvent(context, "RoleList", "sdk_set_user_role_info_start", "开始设置角色信息", json);
    }

    public void reportSuccess(boolean isEmpty) {
        JsonObject event = toJson();
        // The flag is written only into the success payload. Because toJson builds a new object
        // each time, a later start or failure report from the same instance does not carry it.
        event.addProperty("emptyList", isEmpty);
        AnalyHelper.customEvent(context, "RoleList", "sdk_set_user_role_info_success", "设置角色信息成功", event.toString());
    }

    public void reportFailure() {
        String json = toJson().toString();
        AnalyHelper.customEvent(context, "RoleList", "sdk_set_user_role_info_failure", "设置角色信息失败", json);
    }

}
