/*
 * Performs a Facebook share inside its own short-lived activity, the path used below Android 12.
 * It shows a dimmed full-screen view, builds its own ShareDialog and CallbackManager, then after a
 * delay reads its launch intent and dispatches on FacebookInternalShare's action constants. Every
 * outcome goes to the static FacebookInternalShare.mShareCallback, which is then cleared, and the
 * activity finishes.
 */
package com.nd.tool.share.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

/**
 * <p>Title: NdFacebookActivity </p>
 * facebook的分享activity
 */
public class NdFacebookActivity extends Activity {
    /**
     * Launch intent, kept so the login success callback can replay the share.
     */
    private Intent mIntent;
    private CallbackManager callbackManager; //登录之后，分享需要
    private ShareDialog shareDialog; //分享Content，用于分享

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout mRLRoot = new RelativeLayout(this);
        mRLRoot.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams mLParamsRoot = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        addContentView(mRLRoot, mLParamsRoot);

        View bgWhite = new View(this);
        // A black layer at 0x66 alpha over the white root gives a dimmed background while the
        // dialog is open.
        bgWhite.setBackgroundColor(0x66000000);
        mRLRoot.addView(bgWhite, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Must run before the delayed share so the dialog and login callbacks are registered when
        // results arrive.
        initFacebook();

        // The share starts 1000 ms after onCreate, and mIntent is assigned only when this runnable
        // runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIntent = getIntent();
                if (mIntent == null) {
                    onShareError(-20007, null);
                } else {
                    shareByAction(NdFacebookActivity.this, mIntent);
                }
            }
        },1000);
    }


    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                onShareSuccess();
            }

            @Override
            public void onCancel() {
                onShareCancel();
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                onShareError(-20007,
                        error != null ? error.getMessage() : "");
            }
        });
        Log.d("FacebookAuth","set registerCallback1");
        // Login success replays the stored launch intent; cancel and error end the activity
        // through the same helpers as the share outcomes.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("FacebookAuth","facebook onsuccess1...");
                shareByAction(null,mIntent);
            }

            @Override
            public void onCancel() {
                onShareCancel();
            }

            @Override
            public void onError(FacebookException e) {
                onShareError(-20007, null);
            }
        });
    }

    private void shareByAction(final Activity activity, Intent intent) {
        // When FacebookShareUtil.isFacebookAuth reports false, nothing is shared and the activity
        // stays open until the login callback calls this again.
        if(!FacebookShareUtil.isFacebookAuth(activity)){
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            onShareError(-20007, null);
            return;
        }
        // Same action switch as FacebookInternalShare.shareByAction, but failures go through
        // onShareError, which also finishes the activity.
        switch (action) {
            case FacebookInternalShare.ACTION_URL_URI:
                String url = intent.getStringExtra(FacebookInternalShare.KEY_URL);
                FacebookShareUtil.shareUrl(shareDialog, url);
                break;
            case FacebookInternalShare.ACTION_IMAGE_URI:
                Uri image = intent.getData();
                FacebookShareUtil.shareImage(shareDialog, image);
                break;
            case FacebookInternalShare.ACTION_URL_BITMAP:
                byte[] bytes = intent.getByteArrayExtra(FacebookInternalShare.KEY_IMAGE);
                FacebookShareUtil.shareImage(shareDialog, bytes);
                break;
            default:
                onShareError(-20007, null);
                break;
        }
    }

    /**
     * Each outcome helper notifies the static callback at most once, clears it so a later result
     * cannot reach an old caller, and finishes the activity.
     */
    private void onShareError(int errorCode, String errorMsg) {
        if (FacebookInternalShare.mShareCallback != null) {
            FacebookInternalShare.mShareCallback.onError(errorCode);
        }
        FacebookInternalShare.mShareCallback = null;
        finish();
    }

    private void onShareSuccess() {
        if (FacebookInternalShare.mShareCallback != null) {
            FacebookInternalShare.mShareCallback.onSuccess();
        }
        FacebookInternalShare.mShareCallback = null;
        finish();
    }

    private void onShareCancel() {
        if (FacebookInternalShare.mShareCallback != null) {
            FacebookInternalShare.mShareCallback.onCancel();
        }
        FacebookInternalShare.mShareCallback = null;
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results from the Facebook app and login flow so the callbacks registered in
        // initFacebook fire.
        if(callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
