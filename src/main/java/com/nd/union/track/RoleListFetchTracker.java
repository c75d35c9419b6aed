/*
 * Reports the stages of fetching a user's role list to analytics. A caller creates a tracker with
 * a Context, chains the setters, then calls a report method. Each report method rebuilds the JSON
 * from the current fields and passes it to AnalyHelper.customEvent under the "RoleList" category
 * with its own event key. The fields stay set between calls, so one instance can report the start
 * and then the success or failure with the same data.
 */
package com.nd.union.track;

import android.content.Context;

import com.google.gson.JsonObject;
import com.nd.union.analy.AnalyHelper;

public class RoleListFetchTracker {

    private String accountId;
    private final Context context;
    private String message;
    private Number platformId;

    private RoleListFetchTracker(Context context) {
        this.context = context;
    }

    public static RoleListFetchTracker create(Context context) {
        return new RoleListFetchTracker(context);
    }

    public RoleListFetchTracker setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    public RoleListFetchTracker setPlatformId(Number platformId) {
        this.platformId = platformId;
        return this;
    }

    public RoleListFetchTracker setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Only non-null fields are written, so unset values are left out rather than sent as JSON
     * null. platformId is narrowed with intValue, so 3.7 is sent as 3.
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
        AnalyHelper.customEvent(context, "RoleList", "sdk_get_user_role_list_start", "开始获取角色列表", json);
    }

    public void reportSuccess(boolean isEmpty) {
        JsonObject event = toJson();
        // This is added to this call's fresh object only, so "emptyList" never appears in the
        // start or failure events.
        event.addProperty("emptyList", isEmpty);
        AnalyHelper.customEvent(context, "RoleList", "sdk_get_user_role_list_success", "获取角色列表成功", event.toString());
    }

    public void reportFailure() {
        String json = toJson().toString();
        AnalyHelper.customEvent(context, "RoleList", "sdk_get_user_role_list_failure", "获取角色列表失败", json);
    }

}
