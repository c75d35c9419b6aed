/*
 * Reports the stages of syncing a user's role list to analytics. Compared with the fetch and set
 * trackers, it carries three more optional numbers: gameId, code and resultCode. Callers chain the
 * setters, each of which returns the same instance, and then call a report method. That method
 * turns whatever is set at that moment into JSON and sends it via AnalyHelper.customEvent under
 * "RoleList" with a sync-specific event key.
 */
package com.nd.union.track;

import android.content.Context;

import com.google.gson.JsonObject;
import com.nd.union.analy.AnalyHelper;

public class RoleListSyncTracker {

    private String accountId;
    private Number code;
    private final Context context;
    private Number gameId;
    private String message;
    private Number platformId;
    private Number resultCode;

    private RoleListSyncTracker(Context context) {
        this.context = context;
    }

    public static RoleListSyncTracker create(Context context) {
        return new RoleListSyncTracker(context);
    }

    public RoleListSyncTracker setGameId(Number gameId) {
        this.gameId = gameId;
        return this;
    }

    public RoleListSyncTracker setPlatformId(Number platformId) {
        this.platformId = platformId;
        return this;
    }

    public RoleListSyncTracker setResultCode(Number resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public RoleListSyncTracker setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    public RoleListSyncTracker setMessage(String message) {
        this.message = message;
        return this;
    }

    public RoleListSyncTracker setCode(Number code) {
        this.code = code;
        return this;
    }

    /**
     * Each of the six fields is added only when non-null. The four Number fields are narrowed with
     * intValue, so a Long outside int range wraps: 5000000000L is sent as 705032704. A setter
     * given a Double such as 2.9 produces 2.
     */
    private com.google.gson.JsonObject toJson() {
        JsonObject monEvent = new JsonObject();
        if (accountId != null) {
            monEvent.addProperty("accountId", accountId);
        }
        if (gameId != null) {
            monEvent.addProperty("gameId", gameId.intValue());
        }
        if (platformId != null) {
            monEvent.addProperty("platformId", platformId.intValue());
        }
        if (message != null) {
            monEvent.addProperty("message", message);
        }
        if (code != null) {
            monEvent.addProperty("code", code.intValue());
        }
        if (resultCode != null) {
            monEvent.addProperty("resultCode", resultCode.intValue());
        }
        return monEvent;
    }

    public void reportStart() {
        String json = toJson().toString();
        AnalyHelper.customEvent(context, "RoleList", "sdk_sync_user_role_list_start", "开始同步角色列表", json);
    }

    public void reportSuccess(boolean isEmpty) {
        JsonObject event = toJson();
        event.addProperty("emptyList", isEmpty);
        // "emptyList" joins the payload only here. The start and failure events send just the
        // fields that were set.
        AnalyHelper.customEvent(context, "RoleList", "sdk_sync_user_role_list_success", "同步角色列表成功", event.toString());
    }

    public void reportFailure() {
        String json = toJson().toString();
        AnalyHelper.customEvent(context, "RoleList", "sdk_sync_user_role_list_failure", "同步角色列表失败", json);
    }

}
