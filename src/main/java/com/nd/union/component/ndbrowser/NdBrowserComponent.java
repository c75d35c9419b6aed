/*
 * Routes string actions to the NDBrowser SDK: initialising it, closing it, passing on activity
 * results and opening a page. Both launch paths first fetch the union device id asynchronously.
 * They then build a Config from that id, the logged-in user's token and display flags read from
 * params, and call NDBrowser.launch. The one-time-token path first asks UnionGameSDK.extraAction
 * for a token behind a loading dialog and appends it to the URL before launching the same way.
 * Browser launch, close and message events are relayed to the caller's callback as codes 18, 19
 * and 20.
 */
package com.nd.union.component.ndbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.browser.sdk.BwCallback;
import com.nd.browser.sdk.Config;
import com.nd.browser.sdk.NDBrowser;
import com.nd.device.DeviceCallback;
import com.nd.device.NdDeviceUtils;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.IComponent;
import com.nd.union.mvp.manager.DialogManager;
import com.nd.union.view.UnionToast;

/**
 * Holds no fields: every action reads what it needs from params and static SDK entry points, so
 * one instance can serve any number of calls.
 */
public class NdBrowserComponent implements IComponent {
    @Override
    public <T> boolean sendMessage(final Context context, final String action, final Bundle params, final UnionCallback<T> callback) {
        // A null or empty action returns before the switch, which would throw on a null string.
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        // Unmatched actions do nothing; the method returns false on every path, whether the action
        // was handled or not.
        switch (action) {
            case "init":
                init(context, params);
                break;

            case "launchBrowser":
                launchBrowser(context, params, callback);
                break;

            case "launchBrowserWithOneTimeToken":
                launchBrowserWithOneTimeToken(context, params, callback);
                break;

            case "closeBrowser":
                closeBrowser();
                break;

            case "onActivityResult":
                // Needs context to be an Activity and params to be non-null; the request code,
                // result code and Intent are read from the union_component_* keys and passed
                // straight through.
                NDBrowser.onActivityResult((Activity) context, params.getInt("union_component_request_code"),
                        params.getInt("union_component_result_code"), (Intent) params.getParcelable("union_component_data"));
                break;
        }

        return false;
    }

    private void closeBrowser() {
        NDBrowser.close();
    }

    /**
     * params is not read; only the context is handed to NDBrowser.init.
     */
    private void init(Context context, Bundle params) {
        NDBrowser.init(context);
    }

    private <T> void launchBrowser(final Context context, final Bundle params, final UnionCallback<T> callback) {
        // Everything below runs inside the device-id callback, so the browser opens only after the
        // id lookup reports back.
        NdDeviceUtils.getUnionDeviceId(context, new DeviceCallback() {
            @Override
            public void onResult(String unionDeviceId) {
                String url = params.getString("url");
                Config config = new Config();
                // An empty id is left off the Config rather than set as an empty string.
                if (!TextUtils.isEmpty(unionDeviceId)) {
                    config.setUniDeviceId(unionDeviceId);
                }
                // The user token is attached only when user info exists.
                if (UnionGameSDK.getUserInfo() != null) {
                    config.setUniToken(UnionGameSDK.getUserInfo().token);
                }
                // Defaults when keys are absent: full screen, bottom menu and landscape on,
                // transparency off.
                boolean isFullScreen = params.getBoolean("isFullScreen", true);
                boolean isWithBottomMenu = params.getBoolean("isWithBottomMenu", true);
                boolean isLandscape = params.getBoolean("isLandscape", true);
                boolean isTransparent = params.getBoolean("isTransparent", false);
                config.setFullScreen(isFullScreen);
                config.setTransparent(isTransparent);
                config.setWithBottomMenu(isWithBottomMenu);
                // Orientation is passed as 0 for landscape and 1 otherwise; for example
                // isLandscape=false gives setOrientation(1).
                if (isLandscape) {
                    config.setOrientation(0);
                } else {
                    config.setOrientation(1);
                }
                NDBrowser.launch(context, url, config, new BwCallback() {
                    @Override
                    public void onLaunch() {
                        // Launch, close and page messages map to codes 18, 19 and 20; with a null
                        // callback they are dropped.
                        if (callback != null) {
                            callback.callback(18, null);
                        }
                    }

                    @Override
                    public void onClose() {
                        if (callback != null) {
                            callback.callback(19, null);
                        }
                    }

                    @Override
                    public void sendMessage(String s) {
                        if (callback != null) {
                            // The page's string is cast unchecked to T, so the caller's T must
                            // accept a String or a ClassCastException appears where the value is
                            // used.
                            callback.callback(20, (T) s);
                        }
                    }
                });
            }
        });
    }

    /**
     * params must be non-null and context must be an Activity, because the loading dialog is shown
     * on it.
     */
    private <T> void launchBrowserWithOneTimeToken(final Context context, final Bundle params, final UnionCallback<T> callback) {
        String roleId = params.getString("roleId");
        String roleName = params.getString("roleName");
        String serverId = params.getString("serverId");
        String serverName = params.getString("serverName");
        String zoneId = params.getString("zoneId");
        String asAccountId = params.getString("asAccountId");
        String accountSign = params.getString("accountSign");
        String gameSign = params.getString("gameSign");
        String extra = params.getString("extra");

        Intent intent = new Intent();
        // Role, server, account and sign values are copied into an intent whose action
        // GET_ONETIME_TOKEN is what extraAction receives; absent keys become null extras.
        intent.setAction("GET_ONETIME_TOKEN");
        intent.putExtra("roleId", roleId);
        intent.putExtra("roleName", roleName);
        intent.putExtra("serverId", serverId);
        intent.putExtra("serverName", serverName);
        intent.putExtra("zoneId", zoneId);
        intent.putExtra("asAccountId", asAccountId);
        intent.putExtra("accountSign", accountSign);
        intent.putExtra("gameSign", gameSign);
        intent.putExtra("extra", extra);

        DialogManager.showLoadingDialog((Activity) context);
        UnionGameSDK.extraAction(context, intent, new UnionCallback<String>() {
            @Override
            public void callback(int code, String oneTimeToken) {
                // The dialog is hidden before branching so it closes on both failure and success.
                DialogManager.hideLoadingDialog();
                // A non-zero code or an empty token counts as failure: the callback's own message
                // is toasted if set, the caller gets -2, and no browser opens.
                if (code != 0 || TextUtils.isEmpty(oneTimeToken)) {
                    if (!TextUtils.isEmpty(getMessage())) {
                        UnionToast.showToast(context, getMessage());
                    }
                    if (callback != null) {
                        callback.callback(-2, null);
                    }
                    return;
                }

                NdDeviceUtils.getUnionDeviceId(context, new DeviceCallback() {
                    @Override
                    public void onResult(String unionDeviceId) {
                        String url = params.getString("url");
                        // The token is joined with ? or & depending on whether a query already
                        // exists, e.g. /home becomes /home?oneTimeToken=T and /home?a=1 becomes
                        // /home?a=1&oneTimeToken=T; an empty url is passed on unchanged.
                        if (!TextUtils.isEmpty(url)) {
                            String join;
                            if (url.contains("?")) {
                                join = "&";
                            } else {
                                join = "?";
                            }
                            url += join + "oneTimeToken=" + oneTimeToken;
                        }

                        // From here the Config building and event relay match launchBrowser line
                        // for line, so a change to one usually needs the same change here.
                        Config config = new Config();
                        if (!TextUtils.isEmpty(unionDeviceId)) {
                            config.setUniDeviceId(unionDeviceId);
                        }
                        if (UnionGameSDK.getUserInfo() != null) {
                            config.setUniToken(UnionGameSDK.getUserInfo().token);
                        }
                        boolean isFullScreen = params.getBoolean("isFullScreen", true);
                        boolean isWithBottomMenu = params.getBoolean("isWithBottomMenu", true);
                        boolean isLandscape = params.getBoolean("isLandscape", true);
                        boolean isTransparent = params.getBoolean("isTransparent", false);
                        config.setFullScreen(isFullScreen);
                        config.setTransparent(isTransparent);
                        config.setWithBottomMenu(isWithBottomMenu);
                        if (isLandscape) {
                            config.setOrientation(0);
                        } else {
                            config.setOrientation(1);
                        }
                        NDBrowser.launch(context, url, config, new BwCallback() {
                            @Override
                            public void onLaunch() {
                                if (callback != null) {
                                    callback.callback(18, null);
                                }
                            }

                            @Override
                            public void onClose() {
                                if (callback != null) {
                                    callback.callback(19, null);
                                }
                            }

                            @Override
                            public void sendMessage(String s) {
                                if (callback != null) {
                                    callback.callback(20, (T) s);
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
