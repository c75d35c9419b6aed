/*
 * Shows a web page inside a resizable dialog hosting a bridge WebView. The constructor copies
 * Config values (access-token cookie, container size, orientation, cancel flag). onCreate then
 * inflates the layout, sizes the container, creates the WebView through a factory, loads the URL,
 * and registers presenter handlers. An Application lifecycle callback keeps the WebView paused or
 * resumed with the activities and tears it down when the owning activity is destroyed. Page
 * callbacks drive the loading view and the back/forward buttons, and full-screen video is moved
 * into a separate frame. dismiss() runs the teardown callback directly and unregisters it.
 */
package com.nd.browser.mvp.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.FrameLayout;

import com.nd.browser.def.BridgeWebViewFactory;
import com.nd.browser.inner.NDBrowserCore;
import com.nd.browser.jsbridge.IBridgeWebView;
import com.nd.browser.jsbridge.OnPageCallback;
import com.nd.browser.manager.DialogManager;
import com.nd.browser.mvp.presenter.BrowserPresenter;
import com.nd.browser.mvp.view.iview.IBrowserView;
import com.nd.browser.r.Res;
import com.nd.browser.sdk.Config;
import com.nd.browser.util.MyUtils;
import com.nd.browser.util.ScreenShotHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the view side of BrowserPresenter, receives page events from the WebView through
 * OnPageCallback, and handles the bottom-menu buttons.
 */
public class BrowserDialog extends BaseDialog implements IBrowserView,
        View.OnClickListener, OnPageCallback {

    /**
     * Created lazily by getPresenter; all presenter calls go through that method.
     */
    private BrowserPresenter presenter;

    /**
     * Set to null once torn down, so later callbacks and clicks that check it skip the WebView.
     */
    protected IBridgeWebView mWebView;
    private String mPageUrl;
    private View mContainerDialog;
    private FrameLayout mFullVideoView;
    private View mainView;
    private View pbView;
    private boolean isFullScreen = false;
    /**
     * Requested sizes from Config, applied in intView only when they pass its range checks.
     */
    private int configContainerW;
    private int configContainerH;
    /**
     * Size to restore when leaving full screen; it starts as the layout's own size.
     */
    private int mContainerW;
    private int mContainerH;
    private int orientation;
    private Drawable mBackgroundDw;
    private View bottomMenuView;
    private Button mUrlBack;
    private Button mUrlForward;
    private Button mRefresh;
    /**
     * Non-null only while a full-screen video view is attached to mFullVideoView.
     */
    private View xCustomView;
    /**
     * Null unless Config carries a non-empty access token.
     */
    private Map<String, String> mCookies;
    /**
     * Decides whether the back key may close the dialog once the page history is exhausted.
     */
    private boolean enableCancel;

    private Application.ActivityLifecycleCallbacks mLifecycleCallback;

    public BrowserDialog(Activity context, String url, Config config) {
        super(context);
        isFullScreen = false;
        enableCancel = true;
        setParams(url, config);
    }

    /**
     * A non-empty token such as "abc" yields a one-entry cookie map under the passport login key,
     * while an empty or null token leaves the cookies null. With a null Config the size fields
     * stay 0 and orientation stays 0, and a default Config is stored.
     */
    private void setParams(String url, Config config) {
        Map<String, String> cookie = null;
        if (config != null) {
            String accessToken = config.getAccessToken();
            Log.d("BrowserDialog", "accessToken set:" + !TextUtils.isEmpty(accessToken));
            if (!TextUtils.isEmpty(accessToken)) {
                cookie = new HashMap<>();
                cookie.put("ND91CommonPassportLogin", accessToken);
            }
            //config参数
            configContainerW = config.getBrowserWidth();
            configContainerH = config.getBrowserHeight();
            orientation = config.getOrientation();
            enableCancel = config.isEnableCancel();
            // Updates both the Dialog's cancel behavior and enableCancel, which onKeyDown reads
            // separately.
            super.setCancelable(config.isEnableCancel());
        }
        Log.d("BrowserDialog", "url:" + url);

        this.mPageUrl = url;
        this.mCookies = cookie;
        this.mConfig = config;
        if (mConfig == null) {
            mConfig = new Config();
        }
    }


    /**
     * Synchronized so concurrent first calls still create a single presenter.
     */
    private synchronized BrowserPresenter getPresenter() {
        if (presenter == null) {
            presenter = new BrowserPresenter(this);
        }

        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate reads mConfig, which setParams already filled in, so notch handling
        // follows the caller's Config.
        super.onCreate(savedInstanceState);
        // Order matters: views are found first, the WebView is then added to its container, and
        // initData needs mWebView to exist.
        setContentView(getLayoutId());
        intView();
        initWebView();
        initData();
        // The callback sees every activity in the Application. Resume and pause act on the WebView
        // whatever the activity, but teardown happens only for the dialog's own activity.
        mLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (mWebView != null) {
                    mWebView.onResume();
                    mWebView.resumeTimers();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (mWebView != null) {
                    mWebView.onPause();
                    mWebView.pauseTimers();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (null != activity && activity == getActivityContext()) {
                    if (mFullVideoView != null) {
                        mFullVideoView.removeAllViews();
                    }

                    if (mWebView != null) {
                        // Loads a blank page and stops loading before cleanup and destroy, then
                        // clears the field so repeated calls do nothing.
                        mWebView.loadUrl("about:blank");
                        mWebView.stopLoading();
                        mWebView.cleanWebClient();
                        mWebView.destroy();
                        mWebView = null;
                    }
                }
            }
        };
        getActivityContext().getApplication().registerActivityLifecycleCallbacks(mLifecycleCallback);
        // The loading view stays up until onPageFinish hides it.
        showPageLoading();
    }

    private void initData() {
        loadUrl();
        // Handlers are registered after loading starts, on the same WebView instance.
        getPresenter().registerHandlers(mWebView);
    }

    protected int getLayoutId() {
        return Res.layout.nd_bw_dialog_web_large;
    }

    @Override
    public Config getConfig() {
        return mConfig;
    }

    @Override
    public IBridgeWebView getWebView() {
        return mWebView;
    }

    @Override
    public void closeDialog() {
        super.closeDialog();
    }

    private void intView() {
        mContainerDialog = findViewById(Res.id.nd_bw_dialog_container);
        mFullVideoView = findViewById(Res.id.nd_bw_video_fullView);
        mainView = findViewById(Res.id.nd_bw_dialog_main);
        // The main view stays hidden until the first page finishes.
        mainView.setVisibility(View.GONE);

        bottomMenuView = findViewById(Res.id.nd_bw_iv_webview_bottom);
        mUrlBack = findViewById(Res.id.nd_bw_webview_back);
        mUrlForward = findViewById(Res.id.nd_bw_webview_go);
        mRefresh = findViewById(Res.id.nd_bw_webview_refresh);
        // Back and forward stay disabled until onPageFinish can query the history.
        mUrlBack.setEnabled(false);
        mUrlForward.setEnabled(false);

        mUrlBack.setOnClickListener(this);
        mUrlForward.setOnClickListener(this);
        mRefresh.setOnClickListener(this);

        // The layout's own size is kept as the fallback whenever a configured size is rejected.
        ViewGroup.LayoutParams lp = mContainerDialog.getLayoutParams();
        mContainerW = lp.width;
        mContainerH = lp.height;

        // A configured size is used only if it is at least 270dp and no larger than the matching
        // screen dimension. In portrait the width is checked against the screen height. For
        // example, if 270dp is 540px, a width of 400 keeps the layout width, while 900 on a
        // 1920-wide screen is used.
        if (orientation == 0) {
            //横屏模式
            lp.width = (configContainerW < MyUtils.dip2px(getActivityContext(), 270.0F) || configContainerW > ScreenShotHelper.getScreenWidth()) ? mContainerW : configContainerW;
            lp.height = (configContainerH < MyUtils.dip2px(getActivityContext(), 270.0F) || configContainerH > ScreenShotHelper.getScreenHeight()) ? mContainerH : configContainerH;
        } else {
            //竖屏模式
            lp.width = (configContainerW < MyUtils.dip2px(getActivityContext(), 270.0F) || configContainerW > ScreenShotHelper.getScreenHeight()) ? mContainerW : configContainerW;
            lp.height = (configContainerH < MyUtils.dip2px(getActivityContext(), 270.0F) || configContainerH > ScreenShotHelper.getScreenWidth()) ? mContainerH : configContainerH;
        }

        mContainerDialog.setLayoutParams(lp);
        // Saved so that leaving full screen can restore the background.
        mBackgroundDw = mContainerDialog.getBackground();

        // Runs after sizing, so toggleFullScreen saves the config-adjusted size as the one to
        // restore.
        if (mConfig != null && mConfig.isFullScreen()) {
            toggleFullScreen();
        }

        if (mConfig != null && !mConfig.isWithBottomMenu()) {
            // A single toggle, which hides the bottom menu if the layout shows it.
            toggleBottomMenu();
        }

    }

    private void initWebView() {
        // The factory key is "tbs" when Config asks for it and "def" otherwise.
        String name = "def";
        if (mConfig != null && mConfig.isTbsWeb()) {
            name = "tbs";
        }
        // Passing this as the callback routes page start, finish and custom-view events back to
        // this dialog.
        mWebView = BridgeWebViewFactory.create(getActivityContext(), name, mCookies, this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) findViewById(Res.id.nd_bw_webview_container)).addView(mWebView.getWebView(), lp);
    }

    private void loadUrl() {
        if (mWebView != null) {
            mWebView.loadUrl(mPageUrl);
        }
    }

    @Override
    public void showPageLoading() {
        // The view is looked up lazily because this can run before or after intView.
        if (pbView == null) {
            pbView = findViewById(Res.id.nd_bw_pb_layout);
        }
        pbView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePageLoading() {
        if (pbView == null) {
            pbView = findViewById(Res.id.nd_bw_pb_layout);
        }
        pbView.setVisibility(View.GONE);
    }

    @Override
    public void onPageFinish() {

        // Reveals the main view on the first finish; later finishes leave it visible.
        if (mainView.getVisibility() != View.VISIBLE) {
            mainView.setVisibility(View.VISIBLE);
        }

        // Button states are refreshed from the WebView history after every page finish.
        if(mWebView.canGoBack()){
            mUrlBack.setEnabled(true);
        }else{
            mUrlBack.setEnabled(false);
        }

        if(mWebView.canGoForward()){
            mUrlForward.setEnabled(true);
        }else{
            mUrlForward.setEnabled(false);
        }

        hidePageLoading();
    }

    @Override
    public void onPageStarted() {
        showPageLoading();
    }


    @Override
    public void onShowCustomView(View view) {
        // Forces landscape and hides the container before checking state. If a custom view is
        // already showing, the WebView is told the new one is hidden and nothing is attached.
        getActivityContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getContainerView().setVisibility(View.INVISIBLE);
        if (xCustomView != null) {
            mWebView.onCustomViewHidden();
            return;
        }
        getFullVideoView().addView(view);
        xCustomView = view;
        getFullVideoView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (xCustomView == null)// 不是全屏播放状态
            return;

        // Restores the activity's orientation through the presenter before the video frame is
        // removed.
        getPresenter().setOriginalOrientation();

        xCustomView.setVisibility(View.GONE);
        getFullVideoView().removeView(xCustomView);
        xCustomView = null;
        getFullVideoView().setVisibility(View.GONE);
        // Tells the WebView its custom view is gone, after the view has left the frame.
        mWebView.onCustomViewHidden();
        getContainerView().setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        // Finishing the browser view closes the dialog.
        closeDialog();
    }

    @Override
    public void onFileSelect(Context context, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> filePathCallbackLowSDK, String[] acceptTypes) {
        getPresenter().onFileSelect(context, filePathCallback, filePathCallbackLowSDK, acceptTypes);
    }

    /**
     * The base dismiss runs first (it removes the overlay and hides the keyboard). The destroyed
     * callback is then invoked directly to tear down the WebView while the activity lives on, and
     * it is unregistered afterwards.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mLifecycleCallback != null) {
            mLifecycleCallback.onActivityDestroyed(getActivityContext());
        }
        getActivityContext().getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallback);
        NDBrowserCore.getInstance().unregisterActLifecycleCallback(getActivityContext());
    }

    @Override
    public void toggleBottomMenu() {
        if (bottomMenuView != null) {
            if (bottomMenuView.getVisibility() == View.VISIBLE) {
                bottomMenuView.setVisibility(View.GONE);
            } else {
                bottomMenuView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void toggleFullScreen() {
        // Each call flips the state. Entering saves the current size and background, then sets
        // MATCH_PARENT; leaving restores both.
        ViewGroup.LayoutParams lp = mContainerDialog.getLayoutParams();
        if (isFullScreen) {
            lp.width = mContainerW;
            lp.height = mContainerH;
            mContainerDialog.setLayoutParams(lp);
            mContainerDialog.setBackground(mBackgroundDw);
        } else {
            mContainerW = lp.width;
            mContainerH = lp.height;
            mBackgroundDw = mContainerDialog.getBackground();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mContainerDialog.setLayoutParams(lp);

        }
        isFullScreen = !isFullScreen;

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        getPresenter().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Button ids are matched against the bottom menu's back, forward and refresh ids, and each
        // action is skipped when the WebView is gone.
        if (v.getId() == Res.id.nd_bw_webview_back) {
            if (mWebView != null) {
                mWebView.goBack();
            }
        } else if (v.getId() == Res.id.nd_bw_webview_go) {
            if (mWebView != null) {
                mWebView.goForward();
            }
        }else if (v.getId() == Res.id.nd_bw_webview_refresh) {
            if (mWebView != null) {
                mWebView.reload();
            }
        }
    }

    @Override
    public View getContainerView() {
        return mContainerDialog;
    }

    @Override
    public FrameLayout getFullVideoView() {
        return mFullVideoView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves full-screen video. Without a WebView it defers to the base class.
        // Otherwise it goes back in history, or, when there is no history and cancel is enabled,
        // blanks the page and lets DialogManager handle back. Other keys fall through to false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (xCustomView != null) {
                onHideCustomView();
                getPresenter().setOriginalOrientation();
                return true;
            }

            if (mWebView == null) return super.onKeyDown(keyCode, event);

            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                if (enableCancel) {
                    mWebView.loadUrl("about:blank");
                    DialogManager.back();
                }
            }

        }
        return false;

    }
}
