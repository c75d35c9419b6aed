/*
 * Loads share platforms from a raw JSON resource, keeps only those whose adapter class is present,
 * and sends each share request to a new IShare adapter created by reflection for the requested
 * Share. init must run first; until it registers at least one entry, every share call reports
 * PLATFORM_NO_SUPPORT. The adapter from the latest request is kept so the host Activity's result
 * and lifecycle calls can be forwarded to it. getWrappedCallback adds analytics events around a
 * caller's callback.
 */
package com.nd.tool.share.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.nd.tool.share.IShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.analy.AnalyticsHelper;
import com.nd.tool.share.model.Share;
import com.nd.tool.share.model.ShareConfig;
import com.nd.tool.share.model.ShareError;
import com.nd.tool.share.model.ShareInfo;
import com.nd.tool.share.r.Res;
import com.nd.tool.share.utils.FileUtils;
import com.nd.tool.share.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareManager {

    private static final String SHARE_TAG = "share";
    private static final String SHARE_CONFIG_NAME_TAG = "name";
    private static final String SHARE_CONFIG_SHARE_TAG = "share";
    private static final String SHARE_CONFIG_CLASS_NAME_TAG = "shareClassName";
    /**
     * Stays null until init registers something; createThirdShare treats null or empty as no
     * platform available.
     */
    private Set<ShareInfo> mShareSet;
    private static ShareManager instance;
    /**
     * Replaced by every share call and null when creation failed; the lifecycle forwarders reach
     * only this one instance.
     */
    private IShare curThirdShare;
    private String extraJSON;

    public synchronized static ShareManager getInstance() {

        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }


    private ShareManager() {

    }

    /**
     * Config entries whose shareClassName is not a loadable class are skipped, so only adapters
     * packaged in the build are offered.
     */
    public void init(Context context) {
        Res.init(context);
        List<ShareConfig> shareConfigs = readConfig(context);
        // Returning here leaves mShareSet untouched, so a repeated init with a bad or empty config
        // keeps any set an earlier call built.
        if (shareConfigs == null || shareConfigs.isEmpty()) {
            return;
        }
        mShareSet = new HashSet<ShareInfo>();
        for (ShareConfig shareConfig : shareConfigs) {
            if (shareConfig == null) {
                continue;
            }
            String shareClassName = shareConfig.getShareClassName();
            if (!Tools.isClassExist(shareClassName)) {
                continue;
            }
            // An unknown code, such as 14, yields null and the entry is still added, but it never
            // matches because createThirdShare rejects a null Share before searching.
            Share share = Share.getShare(shareConfig.getShare());
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.setShare(share);
            shareInfo.setShareClassName(shareClassName);
            mShareSet.add(shareInfo);
        }
    }
    //读取分享配置文件


    private List<ShareConfig> readConfig(Context context) {
        String configStr = FileUtils.readRaw(context, "share_platforms");
        if (!TextUtils.isEmpty(configStr)) {
            try {
                JSONObject json = new JSONObject(configStr);
                if (!json.has(SHARE_TAG)) {
                    return null;
                }
                JSONArray jArray = json.getJSONArray(SHARE_TAG);
                if (jArray == null || jArray.length() <= 0) {
                    return null;
                }
                List<ShareConfig> shareList = new ArrayList<ShareConfig>();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject shareJson = jArray.getJSONObject(i);
                    ShareConfig config = new ShareConfig();
                    if (shareJson.has(SHARE_CONFIG_SHARE_TAG)) {
                        config.setShare(shareJson.getInt(SHARE_CONFIG_SHARE_TAG));
                    }
                    if (shareJson.has(SHARE_CONFIG_NAME_TAG)) {
                        config.setName(shareJson.getString(SHARE_CONFIG_NAME_TAG));
                    }
                    if (shareJson.has(SHARE_CONFIG_CLASS_NAME_TAG)) {
                        config.setShareClassName(shareJson.getString(SHARE_CONFIG_CLASS_NAME_TAG));
                    }
                    shareList.add(config);
                }
                return shareList;
            } catch (Exception e) {
                Log.e("ShareManager", "init failed", e);
            }
        }
        return null;
    }

    /**
     * Every share method follows this pattern: new adapter, PLATFORM_NO_SUPPORT if none, otherwise
     * delegate. curThirdShare is overwritten first, so a failed request also drops the previous
     * adapter.
     */
    public void shareText(Context context, Share share, String shareText, ShareCallback callback) {
        curThirdShare = createThirdShare(context,share);
        if (curThirdShare == null) {
            if (callback != null) {
                callback.onError(ShareError.PLATFORM_NO_SUPPORT);
            }
        } else {
            curThirdShare.shareText(context, shareText, callback);
        }
    }

    public void shareImage(Context context, Share share, Uri shareImageUri, ShareCallback callback) {
        curThirdShare = createThirdShare(context,share);
        if (curThirdShare == null) {
            if (callback != null) {
                callback.onError(ShareError.PLATFORM_NO_SUPPORT);
            }
        } else {
            //Facebook和VK 分享图片 需要本地路径
            if (Build.VERSION.SDK_INT> Build.VERSION_CODES.Q) {
                // Only above Q, meaning API 30 and later, and only for VK and Facebook, is the
                // content Uri copied to a local file first.
                if (Share.VK == share||Share.FACEBOOK == share) {
                    // The fixed name img.png is passed on every call; the adapter then receives a
                    // file Uri instead of the caller's Uri.
                    File f = FileUtils.uriToFileApiQ(context, shareImageUri, "img.png");
                    // A failed copy ends the request with SHARE_IMAGE_ERROR and the adapter is
                    // never invoked.
                    if (f == null) {
                        if (callback != null) {
                            callback.onError(ShareError.SHARE_IMAGE_ERROR);
                        }
                        return;
                    }
                    shareImageUri = Uri.fromFile(f);

                }
            }
            curThirdShare.shareImage(context, shareImageUri , callback);
        }
    }

    public void shareImage(Context context, Share share, Bitmap shareImage, ShareCallback callback) {
        curThirdShare = createThirdShare(context,share);
        if (curThirdShare == null) {
            if (callback != null) {
                callback.onError(ShareError.PLATFORM_NO_SUPPORT);
            }
        } else {
            curThirdShare.shareImage(context, shareImage, callback);
        }
    }

    public void shareVideo(Context context, Share share, Uri shareVideoUri, ShareCallback callback) {
        curThirdShare = createThirdShare(context,share);
        if (curThirdShare == null) {
            if (callback != null) {
                callback.onError(ShareError.PLATFORM_NO_SUPPORT);
            }
        } else {
            curThirdShare.shareVideo(context, shareVideoUri, callback);
        }
    }

    public void shareURL(Context context, Share share, String title, String text, Uri thumbUri, String shareUrl, ShareCallback callback) {
        curThirdShare = createThirdShare(context,share);
        if (curThirdShare == null) {
            if (callback != null) {
                callback.onError(ShareError.PLATFORM_NO_SUPPORT);
            }
        } else {
            curThirdShare.shareURL(context, title, text, thumbUri, shareUrl, callback);
        }
    }

    public void shareURL(Context context, Share share, String title, String text, Bitmap shareImage, String shareUrl, ShareCallback callback) {
        curThirdShare = createThirdShare(context,share);
        if (curThirdShare == null) {
            if (callback != null) {
                callback.onError(ShareError.PLATFORM_NO_SUPPORT);
            }
        } else {
            curThirdShare.shareURL(context, title, text, shareImage, shareUrl, callback);
        }
    }

    /**
     * Returns null for a null share, no registered entries, no matching entry, an empty class name
     * or any reflection failure; otherwise a freshly constructed and initialized adapter.
     */
    private IShare createThirdShare(Context context, Share share) {
        if (share == null) {
            return null;
        }
        if (mShareSet == null || mShareSet.isEmpty()) {
            return null;
        }
        ShareInfo curShareInfo = null;
        // Compares enum identity; if several entries carry the same Share, the first one in
        // HashSet iteration order, which is unspecified, wins.
        for (ShareInfo shareInfo : mShareSet) {
            if (shareInfo.getShare() == share) {//当前分享对象找到了
                curShareInfo = shareInfo;
                break;
            }
        }
        if (curShareInfo == null || TextUtils.isEmpty(curShareInfo.getShareClassName())) {
            return null;
        }
        try {
            // The class must implement IShare and have an accessible no-argument constructor; a
            // failed load, construction, cast or init is caught below.
            Class<?> cls = Class.forName(curShareInfo.getShareClassName());
            IShare thirdShare = (IShare) cls.newInstance();
            thirdShare.init(context);
            return thirdShare;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ThirdShareManager", "exception:" + e.getMessage());
            return null;
        }
    }

    /**
     * Does nothing before any share or after a failed one, since curThirdShare is then null; the
     * same holds for the lifecycle methods below.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (curThirdShare != null) {
            curThirdShare.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onStart(Activity activity) {
        if (curThirdShare != null) {
            curThirdShare.onStart(activity);
        }
    }

    public void onStop(Activity activity) {
        if (curThirdShare != null) {
            curThirdShare.onStop(activity);
        }
    }

    public void onResume(Activity activity) {
        if (curThirdShare != null) {
            curThirdShare.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (curThirdShare != null) {
            curThirdShare.onPause(activity);
        }
    }

    /**
     * Stores extra, builds the analytics payload, logs sdk_share at once, and returns a callback
     * that forwards each outcome to outCallback and then logs a result event. share must be
     * non-null because share.name() is read unguarded.
     */
    public ShareCallback getWrappedCallback(final Context ctx, final Share share, String extra, final ShareCallback outCallback) {
        extraJSON = extra;
        final JSONObject extraJson = new JSONObject();
        try {
            // channel goes in first so a channel key in extra overrides it: share WX_SESSION with
            // extra {"id":7} gives {"channel":"WX_SESSION","id":7}, while extra {"channel":"web"}
            // gives {"channel":"web"}.
            extraJson.put("channel", share.name());
            JSONObject json = new JSONObject(extra == null ? "{}" : extra);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String curKey = keys.next();
                extraJson.put(curKey, json.opt(curKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ShareCallback wrappedCallback = new ShareCallback() {
            @Override
            public void onSuccess() {
                if (outCallback != null) {
                    outCallback.onSuccess();
                }
                AnalyticsHelper.standardEvent(ctx, "", "sdk_share_success", "成功分享", extraJson.toString());
            }

            @Override
            public void onCancel() {
                if (outCallback != null) {
                    outCallback.onCancel();
                }
                AnalyticsHelper.standardEvent(ctx, "", "sdk_share_cancel", "取消分享", extraJson.toString());
            }

            @Override
            public void onTerminate() {
                if (outCallback != null) {
                    outCallback.onTerminate();
                }
                AnalyticsHelper.standardEvent(ctx, "", "sdk_share_fail", "分享失败", extraJson.toString());
            }

            @Override
            public void onError(int errorCode) {
                if (outCallback != null) {
                    outCallback.onError(errorCode);
                }
                AnalyticsHelper.standardEvent(ctx, "", "sdk_share_fail", "分享失败", extraJson.toString());
            }
        };
        // Logged when the wrapper is built, not when a share runs, so it appears even when the
        // platform later proves unsupported.
        AnalyticsHelper.standardEvent(ctx, "", "sdk_share", "分享", extraJson.toString());
        return wrappedCallback;
    }

    public String getExtraJSON() {
        return extraJSON;
    }
}
