/*
 * Shares URLs and images to the Facebook app via the SDK's ShareDialog. Each share method stores
 * the caller's callback in the static mShareCallback, checks that the Facebook app is installed
 * and the context is an Activity, then packs the content into an Intent tagged with one of three
 * action strings. Below Android 12 that Intent launches NdFacebookActivity, which shares and
 * reports through the same static callback. From Android 12 it goes straight to shareByAction
 * here, using the dialog and callback manager built in init.
 */
package com.nd.tool.share.facebook.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.nd.tool.share.BaseCycle;
import com.nd.tool.share.IShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.utils.BitmapUtils;
import com.nd.tool.share.utils.Tools;

public class FacebookInternalShare extends BaseCycle implements IShare {
    /**
     * Static so NdFacebookActivity can report the outcome and clear it; each share call overwrites
     * it, so only the most recent caller is notified.
     */
    static ShareCallback mShareCallback;
    private CallbackManager callbackManager; //登录之后，分享需要
    private ShareDialog shareDialog; //分享Content，用于分享
    /**
     * Set in init when the API level is above 30 (API 31 is Android 12) and never reset; if init
     * is not called it stays false and the activity path is used.
     */
    private boolean isTarget12;//判断是否安卓12
    /**
     * Last intent passed to shareByAction, kept so the login success callback can retry that same
     * share.
     */
    private Intent intent;
    static final String KEY_URL = "url";
    static final String KEY_IMAGE = "image";

    /**
     * NdFacebookActivity switches on these same constants, so renaming them affects both paths.
     */
    static final String ACTION_URL_URI = "ACTION_URL_URI";
    static final String ACTION_IMAGE_URI = "ACTION_IMAGE_URI";
    static final String ACTION_URL_BITMAP = "ACTION_URL_BITMAP";

    @Override
    public void init(Context mContext){
        if (Build.VERSION.SDK_INT > 30) {//android12
            isTarget12 = true;
        }
        if(isTarget12){
            callbackManager = CallbackManager.Factory.create();
            // This cast requires init to receive an Activity on Android 12 and later, otherwise a
            // ClassCastException is thrown here.
            shareDialog = new ShareDialog((Activity) mContext);

            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // These callbacks read mShareCallback when the result arrives, so they notify
                    // whichever callback the latest share call stored.
                    mShareCallback.onSuccess();
                }

                @Override
                public void onCancel() {
                    mShareCallback.onCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    if (error != null) {
                        error.printStackTrace();
                    }
                    mShareCallback.onError(-20007);
                }
            });

            // A successful login resumes the share whose intent was saved before the auth check
            // stopped it.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    shareByAction(null,intent);
                }

                @Override
                public void onCancel() {
                    mShareCallback.onCancel();
                }

                @Override
                public void onError(FacebookException e) {
                    e.printStackTrace();
                    mShareCallback.onError(-20007);
                }
            });
        }
    }

    /**
     * Saves the intent first so a login completion can replay it, returns when
     * FacebookShareUtil.isFacebookAuth reports false, otherwise dispatches on the action to the
     * matching FacebookShareUtil call with this object's shareDialog.
     */
    private void shareByAction(final Activity activity, Intent intent) {
        this.intent = intent;
        if(!FacebookShareUtil.isFacebookAuth(activity)){
            return;
        }
        String action = intent.getAction();
        // A null or empty action, or an unknown one below, is reported as error -20007.
        if (TextUtils.isEmpty(action)) {
            mShareCallback.onError(-20007);
            return;
        }
        switch (action) {
            case ACTION_URL_URI:
                String url = intent.getStringExtra(KEY_URL);
                FacebookShareUtil.shareUrl(shareDialog, url);
                break;
            case ACTION_IMAGE_URI:
                Uri image = intent.getData();
                FacebookShareUtil.shareImage(shareDialog, image);
                break;
            case ACTION_URL_BITMAP:
                byte[] bytes = intent.getByteArrayExtra(KEY_IMAGE);
                FacebookShareUtil.shareImage(shareDialog, bytes);
                break;
            default:
                mShareCallback.onError(-20007);
                break;
        }
    }

    @Override
    public void shareText(Context activity, String shareText, ShareCallback callback) {
        // Text sharing is not attempted; the passed callback gets -20003 directly, without
        // touching mShareCallback.
        callback.onError(-20003);
    }

    /**
     *
     * @param activity context 或者 activity 最好是activity
     * @param shareImage 分享图片的uri
     * @param callback   回调
     */
    @Override
    public void shareImage(Context activity, Uri shareImage, ShareCallback callback) {
        // The callback is stored before any check, so failures after this point are reported
        // through the static field.
        mShareCallback = callback;
        if(!isInstallFb(activity,callback)){ return; }
        if (activity == null || !(activity instanceof Activity)) {
            mShareCallback.onError(-20007);
            return;
        }
        if(!isTarget12){
            // Below Android 12 the content travels as NdFacebookActivity's launch intent, and this
            // method returns before the share finishes.
            Intent intent = new Intent(activity, NdFacebookActivity.class);
            intent.setAction(ACTION_IMAGE_URI);
            intent.setData(shareImage);
            activity.startActivity(intent);
        }else {
            Intent intent = new Intent();
            intent.setAction(ACTION_IMAGE_URI);
            intent.setData(shareImage);
            shareByAction((Activity) activity, intent);
        }
    }

    @Override
    public void shareImage(Context activity, Bitmap shareImage, ShareCallback callback) {
        mShareCallback = callback;
        if(!isInstallFb(activity,callback)){ return; }
        if (activity == null || !(activity instanceof Activity)) {
            mShareCallback.onError(-20007);
            return;
        }
        if(!isTarget12){
            Intent intent = new Intent(activity, NdFacebookActivity.class);
            intent.setAction(ACTION_URL_BITMAP);
            // The bitmap is copied to a byte array for the intent and then recycled, so the caller
            // must not use it after this call.
            intent.putExtra(KEY_IMAGE, BitmapUtils.getBytesByBitmap(shareImage));
            shareImage.recycle();
            activity.startActivity(intent);
        }else {
            Intent intent = new Intent();
            intent.setAction(ACTION_URL_BITMAP);
            intent.putExtra(KEY_IMAGE, BitmapUtils.getBytesByBitmap(shareImage));
            shareImage.recycle();
            shareByAction((Activity) activity, intent);
        }
    }

    @Override
    public void shareVideo(Context activity, Uri shareImage, ShareCallback callback) {
        // Video is not supported; error -20013 goes straight to the passed callback.
        callback.onError(-20013);
    }

    /**
     *
     * @param activity context或者activity 最好是activity
     * @param title 网页的title文本 ，可忽略
     * @param summary 网页的摘要文本，可忽略
     * @param imagePath 网页的相关图片
     * @param targetURL 想要通过facebook分享的网页链接
     * @param callback  回调
     */
    @Override
    public void shareURL(Context activity, String title, String summary, Uri imagePath, String targetURL, ShareCallback callback) {
        mShareCallback = callback;
        if(!isInstallFb(activity,callback)){ return; }
        if (activity == null || !(activity instanceof Activity)) {
            mShareCallback.onError(-20007);
            return;
        }
        if(!isTarget12) {
            Intent intent = new Intent(activity, NdFacebookActivity.class);
            intent.setAction(ACTION_URL_URI);
            intent.putExtra(KEY_URL, targetURL);
            activity.startActivity(intent);
        }else {
            Intent intent = new Intent();
            intent.setAction(ACTION_URL_URI);
            intent.putExtra(KEY_URL, targetURL);
            shareByAction((Activity) activity, intent);
        }
    }

    @Override
    public void shareURL(Context activity, String title, String summary, Bitmap image, String targetURL, ShareCallback callback) {
        mShareCallback = callback;
        if(!isInstallFb(activity,callback)){ return; }
        if (activity == null || !(activity instanceof Activity)) {
            mShareCallback.onError(-20007);
            return;
        }
        if(!isTarget12) {
            Intent intent = new Intent(activity, NdFacebookActivity.class);
            intent.setAction(ACTION_URL_URI);
            intent.putExtra(KEY_URL, targetURL);
            activity.startActivity(intent);
        }else {
            Intent intent = new Intent();
            intent.setAction(ACTION_URL_URI);
            intent.putExtra(KEY_URL, targetURL);
            shareByAction((Activity) activity, intent);
        }
    }


    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // Results are forwarded only on the Android 12 path, since below it NdFacebookActivity
        // feeds its own callback manager; without this call the callbacks registered in init never
        // fire.
        if(isTarget12&&callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 检查是否安装facebook客户端
     * @param activity
     * @param mShareCallback
     * @return
     */
    private boolean isInstallFb(Context activity, ShareCallback mShareCallback) {
        // Checks for the Facebook app package and reports -20001 through the passed callback when
        // it is missing.
        if(!Tools.isPkgInstalled(activity,"com.facebook.katana")){
            mShareCallback.onError(-20001);
            return false;
        }
        return true;
    }
}
