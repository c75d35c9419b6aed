/*
 * Base for the SDK's full-screen dialogs bound to an Activity: each instance registers with
 * DialogManager when it is built and is removed in onStop. onCreate applies the device locale,
 * picks either a portrait cutout mode or an immersive full-screen mode, and mirrors the layout for
 * RTL locales. setContentView stretches the window, wires the title and close button, applies
 * per-layout replacement strings from the app info, and records the root view. show, hide and
 * dismiss pair page-view analytics through the isShow flag, and a loading overlay is created,
 * hidden or removed by messages posted to mHandler.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.iview.ActivityView;
import com.nd.overseas.r.Res;
import com.nd.overseas.util.DeviceUtils2;
import com.nd.overseas.util.NotchUtil2;
import com.nd.overseas.util.SdkUtil;

import java.util.Map;
import java.util.Set;

public abstract class BaseDialog extends Dialog implements ActivityView {

    private static final String TAG = "BaseDialog";
    /**
     * Overlay stacked over the content by showProgressBar; it is null until first shown and again
     * after removeProgressBar.
     */
    private LinearLayout mLoadingLayout = null;
    /**
     * Optional name for analytics; getPageName falls back to the class name when it is empty.
     */
    private String pageName;
    /**
     * Message codes for mHandler; they only need to differ from each other.
     */
    private static final int MSG_SHOW_LOADING = 9001;
    private static final int MSG_HIDE_LOADING = 9002;
    private static final int MSG_REMOVE_LOADING = 9003;

    /**
     * Last id passed to setContentView(int), which setExtCustomerText matches against layout
     * names; it stays 0 if only setContentView(View) is used.
     */
    private int layoutResID;

    /**
     * The android.R.id.content view. hide makes it invisible instead of hiding the window, and
     * show makes it visible again.
     */
    protected View mRootView;

    private Activity mContext;

    /**
     * True from a successful show until the next hide or dismiss, so pageViewEnd is sent at most
     * once per pageViewStart.
     */
    private boolean isShow = false;

    /**
     * Snapshot of the host Activity's system UI flags, read only by the deprecated helpers at the
     * end of the class.
     */
    private int activityUiOptions = 0;

    /**
     * Built with the Looper of the thread that runs the constructor, so every loading-overlay
     * change posted here happens on that thread. Returning false also lets Handler.handleMessage
     * run, which does nothing by default.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    showProgressBar();
                    break;
                case MSG_HIDE_LOADING:
                    hideProgressBar();
                    break;
                case MSG_REMOVE_LOADING:
                    removeProgressBar();
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    protected BaseDialog(Activity context) {
        // Every subclass goes through the nd_dialog_full theme.
        this(context, Res.style.nd_dialog_full);
    }

    private BaseDialog(Activity context, int theme) {
        super(context, theme);
        mContext = context;
        // Back presses and outside touches don't dismiss the dialog on their own; closing goes
        // through closeDialog or dismiss.
        setCancelable(false);
        // Registered as soon as the dialog is built, even if it is never shown; onStop removes it
        // again.
        DialogManager.add(this);
    }

    public void clearFocusNotAle(Window window) {
        // Undoes focusNotAle at the end of show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void closeDialog() {
        dismiss();
    }

    @Override
    public void dismiss() {
        Log.d(TAG, "dismiss->" + toString());
        // removeLoading only posts a message, so the overlay is actually removed on a later
        // handler turn, after super.dismiss has run.
        removeLoading();
        hideInputKey();
        // An exception from super.dismiss is swallowed, so the analytics end and the isShow reset
        // below still happen.
        try {
            super.dismiss();
        } catch (Exception e) {
        }

        // Ends the page view only if a matching start was sent and the dialog is not a special
        // one.
        if (isShow && isNeedAnalytics()) {
            AnalyticsHelper.pageViewEnd(getActivityContext(), getPageName(), "");
        }
        isShow = false;
    }

    public void focusNotAle(Window window) {
        // Set before super.show and cleared right after it, so the window is added without input
        // focus and only becomes focusable once the system UI flags have been applied.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public Activity getActivityContext() {
        return mContext;
    }

    /**
     * 获取界面名称，未设置时为类名
     */
    public String getPageName() {
        // Example: an AlertDialog with no page name reports com.nd.overseas.mvp.view.AlertDialog.
        if (TextUtils.isEmpty(pageName)) {
            return getClass().getName();
        }
        return pageName;
    }

    /**
     * 隐藏键盘
     */
    private void hideInputKey() {
        // 关闭键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Window window = getWindow();
        // Does nothing if the window has not been created yet.
        if (imm != null && window != null) {
            imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
        }
    }

    private void hideProgressBar() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void hide() {
        // Ordinary dialogs keep their window showing and only make their content invisible;
        // special dialogs, and any dialog without mRootView, hide the window itself.
        if (mRootView != null && !isSpecialDialog()) {
            mRootView.setVisibility(View.INVISIBLE);
        } else {
            super.hide();
        }
        // Same pairing rule as in dismiss, so hiding and then dismissing sends only one end event.
        if (isShow && isNeedAnalytics()) {
            AnalyticsHelper.pageViewEnd(getActivityContext(), getPageName(), "");
        }
        isShow = false;
    }

    @Override
    public void hideLoading() {
        // Posted, so it may run after calls that follow it on the same thread.
        mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
    }

    /**
     * 隐藏虚拟按键
     */
    public void hideNavigationBar(Window window) {
        // Called from show after onCreate, so this flag value and the listener below replace what
        // hideSystemUi set. At first only the navigation bar is hidden; on each visibility change
        // the listener applies the fuller full-screen set.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                //Android 4.4及以上增加IMMERSIVE_STICKY标记
                int flag = Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LOW_PROFILE;
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                flag |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN
                );
            }
        });
    }

    protected void hideSystemUi() {
        int uiOptions;
        // Below Jelly Bean nothing is changed and the default system UI stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            int flagImmersive = 0;
            // Kept final so the two listeners below can capture it and apply the same flags again.
            final int finalOptions;

            //Android 4.4及以上处理沉浸式，导航栏会悬浮在内容上方
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat the navigation bar is translucent and the immersive sticky flags are
                // added, so a swiped-in bar hides again on its own.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                flagImmersive = View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            // 去掉 LAYOUT_STABLE 及最高位
            finalOptions = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    flagImmersive) & 0x7ffffeff;

            uiOptions = finalOptions;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            // Applies the same flags again whenever the system changes visibility, such as when a
            // bar reappears after a touch.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            getWindow().getDecorView().setSystemUiVisibility(finalOptions);
                        }
                    });

            // Applies the flags again when the decor view gains or loses focus.
            getWindow().getDecorView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    getWindow().getDecorView().setSystemUiVisibility(finalOptions);
                }
            });

            // The notch flag is added only when app info exists and asks for it.
            if (NdSdkFacade.getInstance().getAppInfo() != null && NdSdkFacade.getInstance().getAppInfo().showNotch())
                NotchUtil2.addNotchScreenFlag(getWindow());
        }
    }

    protected boolean isDisplayInCutOut() {
        // Subclasses return true to use setSystemUiImmDisplay instead of immersive mode, but only
        // while in portrait.
        return false;
    }

    private boolean immDisplayInPort() {
        // Checked in onCreate to choose the system UI mode and in show to skip hideNavigationBar;
        // rotating between these calls can change the answer.
        return isDisplayInCutOut() && getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 获取title id
     */
    protected int getTitleId() {
        // 0 and -1 both mean initTitle leaves the title text alone; subclasses return a string
        // resource id to set it.
        return 0;
    }

    /**
     * 初始化loading
     */
    private void initProgressBar(Context context) {
        try {
            Log.d(TAG, "initProgressBar()->mProgressBar=" + mLoadingLayout);
            // Builds a centred LinearLayout around the loading layout and adds it last, full-size,
            // to the content FrameLayout, so it sits on top of the dialog's views.
            mLoadingLayout = new LinearLayout(context);
            mLoadingLayout.setGravity(Gravity.CENTER);
            View v = LayoutInflater.from(context).inflate(Res.layout.nd_dialog_loading, null);
            mLoadingLayout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Consuming every touch keeps the views underneath from getting input while the
            // overlay is visible.
            mLoadingLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            View contentView = findViewById(android.R.id.content);
            // If the content view is missing or not a FrameLayout, the overlay is built but never
            // attached, so showing it has no visible effect.
            if (contentView != null && contentView instanceof FrameLayout) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((FrameLayout) contentView).addView(mLoadingLayout, layoutParams);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 初始化title
     */
    private void initTitle() {
        // Both lookups allow layouts that have no title or no close view.
        TextView titleTextView = findViewById(Res.id.nd_tv_dialog_title);

        int titleId = getTitleId();
        if (titleTextView != null && titleId != 0 && titleId != -1) {
            titleTextView.setText(titleId);
        }

        View view = findViewById(Res.id.nd_iv_dialog_close);
        if (view != null) {
            // The close view calls onBack, which subclasses may override (AlertDialog closes and
            // confirms there); by default it calls DialogManager.back.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
        }
    }

    protected boolean loadingEnable() {
        // Subclasses return false to make showLoading do nothing; hideLoading and removeLoading
        // still run.
        return true;
    }

    /**
     * 判断弹窗是否需要打点
     */
    private boolean isNeedAnalytics() {
        // Special dialogs send no page-view events and also hide their whole window in hide.
        return !isSpecialDialog();
    }

    /**
     * 针对某些不需要打点的特殊弹窗使用这个方法进行区分
     *
     * @return 是否需要过滤
     */
    private boolean isSpecialDialog() {
        return this instanceof LoadingDialog || this instanceof ScreenshotUserInfoDialog;
    }

    /**
     * 可被覆盖
     */
    public void onActivityResult(Activity activity, int requestCode, int returnCode,
                                 Intent data2) {
    }

    /**
     * back事件
     */
    public void onBack() {
        // Default back handling is left to DialogManager, which holds every live dialog.
        DialogManager.back();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The language is set before the system UI is configured; a failure in setLanguage is
        // swallowed so the dialog still opens.
        String locale = DeviceUtils2.getLocale(mContext);
        try {
            NdSdkFacade.getInstance().setLanguage(mContext, locale, true, "dialog onCreate");
        } catch (Exception e) {
        }
        // Exactly one of the two system UI modes is applied.
        if (immDisplayInPort()) {
            setSystemUiImmDisplay();
        } else {
            hideSystemUi();
        }
        // For a right-to-left locale the whole decor view is mirrored.
        if (SdkUtil.isRtlLayout(locale)) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop->" + toString());
        super.onStop();
        // Pairs with DialogManager.add in the constructor.
        DialogManager.remove(this);
    }

    private void removeProgressBar() {
        View contentView;

        // Detaches the overlay and clears the field, so the next showLoading builds a new one.
        if (mLoadingLayout != null) {
            contentView = findViewById(android.R.id.content);
            if (contentView != null && contentView instanceof FrameLayout) {
                ((FrameLayout) contentView).removeView(mLoadingLayout);
            }
            mLoadingLayout = null;
        }
    }

    public void removeLoading() {
        // Also posted by dismiss, so the overlay is removed on a later turn of the handler thread.
        mHandler.sendEmptyMessage(MSG_REMOVE_LOADING);
    }

    /**
     * Sets the content view.
     *
     * @param layoutResID the layout resource ID
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Must be stored before setExtCustomerText, which compares layout ids against it.
        this.layoutResID = layoutResID;
        Window window = getWindow();
        if (window != null) {
            // Fills the whole screen whatever size the theme gives the window.
            window.setGravity(Gravity.FILL);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        initTitle();
        setExtCustomerText();
        // Set only here, not in setContentView(View).
        mRootView = findViewById(android.R.id.content);
    }

    private void setExtCustomerText() {
        if (NdSdkFacade.getInstance().getAppInfo() == null) {
            return;
        }
        // Keys are layout resource names; each value holds rows of [view id name, string resource
        // name].
        Map<String, String[][]> map = NdSdkFacade.getInstance().getAppInfo().getCustomerTextMap();
        if (map == null || map.isEmpty()) {
            return;
        }

        // A row that is null or has fewer than two entries throws, and this catch stops the
        // remaining rows and layouts.
        try {
            Set<String> set = map.keySet();
            if (set == null || set.isEmpty()) {
                return;
            }

            for (String layoutId : set) {
                if (TextUtils.isEmpty(layoutId)) {
                    continue;
                }
                // getIdentifier returns 0 for an unknown name, which never matches a layout
                // actually set here.
                int id = getContext().getResources().getIdentifier(
                        layoutId, "layout", getContext().getPackageName());
                if (layoutResID != id) {
                    continue;
                }

                String[][] a = map.get(layoutId);
                if (a == null || a.length <= 0) {
                    continue;
                }

                // Example: a row {nd_tv_dialog_title, nd_title_text} sets that TextView to that
                // string when both names resolve and the view exists in this layout.
                for (int i = 0; i < a.length; i++) {
                    if (TextUtils.isEmpty(a[i][0]) || TextUtils.isEmpty(a[i][1])) {
                        continue;
                    }
                    int componentId = getContext().getResources().getIdentifier(
                            a[i][0], "id", getContext().getPackageName());
                    int stringId = getContext().getResources().getIdentifier(
                            a[i][1], "string", getContext().getPackageName());
                    // 0 means the name did not resolve, so that row is skipped.
                    if (componentId <= 0 || stringId <= 0) {
                        continue;
                    }
                    TextView textView;
                    // A matching view that is not a TextView throws a ClassCastException, and the
                    // catch ends all further processing.
                    if ((textView = findViewById(componentId)) != null) {
                        textView.setText(stringId);
                    }
                }
                // Only the first key whose layout matches is applied.
                break;
            }
        } catch (Exception e) {
        }
    }


    private void setSystemUiImmDisplay() {
        // Portrait cutout mode: the window fills the screen, the status bar stays and only the
        // navigation bar is hidden.
        final Window window = getWindow();

        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        // WindowInsetsController exists only from API 30 (R); on older systems only the flags
        // below apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController windowInsetsController = window.getDecorView().getWindowInsetsController();
            if (windowInsetsController != null) {
                windowInsetsController.show(WindowInsets.Type.systemBars());
                windowInsetsController.hide(WindowInsets.Type.navigationBars());
            }
        }
        if (NdSdkFacade.getInstance().getAppInfo() != null && NdSdkFacade.getInstance().getAppInfo().showNotch())
            NotchUtil2.addNotchScreenFlag(getWindow());
        // Draws the system bar backgrounds itself and drops the translucent status bar, so content
        // shows under a plain status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // ORed into the current flags rather than replacing them; the light status bar gives dark
        // status icons, and LAYOUT_FULLSCREEN lets content extend under the bar.
        uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public void setContentView(View view) {
        // Unlike the int overload this leaves layoutResID and mRootView untouched and applies no
        // customer text, so hide hides the whole window unless mRootView was set earlier.
        super.setContentView(view);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.FILL);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        initTitle();
    }

    @Override
    public void show() {
        try {
            // For a finishing Activity the dialog is closed instead, which still runs dismiss and
            // the loading cleanup.
            if (mContext == null || mContext.isFinishing()) {
                closeDialog();
                return;
            }

            Window window = getWindow();
            focusNotAle(window);
            super.show();
            // Set before the analytics start so that the next hide or dismiss sends the matching
            // end.
            isShow = true;
            if (isNeedAnalytics()) {
                AnalyticsHelper.pageViewStart(getActivityContext(), getPageName(), "");
            }

            // Undoes hide, which only made the content invisible.
            if (mRootView != null) {
                mRootView.setVisibility(View.VISIBLE);
            }
            // Skipped in portrait cutout mode, so the flags from setSystemUiImmDisplay are kept.
            if (!immDisplayInPort()) {
                hideNavigationBar(window);
            }
            clearFocusNotAle(window);
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    public void showLoading() {
        if (loadingEnable()) {
            // Posted through mHandler, so several calls in a row just set the same visibility.
            mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        }
    }

    private void showProgressBar() {
        // When no overlay exists it is created and attached; otherwise only visibility is toggled.
        if (mLoadingLayout == null) {
            initProgressBar(getContext());
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    @Deprecated
    private void resetActivityUiOptions() {
        // Does nothing unless initActivityUiOptions stored a non-zero snapshot.
        if (activityUiOptions != 0) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= 11) {
                        mContext.getWindow().getDecorView().setSystemUiVisibility(activityUiOptions);
                    }
                }
            };
            // Runs at once on the main thread, otherwise hands the work to the Activity's UI
            // thread.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                r.run();
            } else {
                mContext.runOnUiThread(r);
            }
        }
    }

    @Override
    public void hideMainVIew() {
        //do nothing
    }

    @Deprecated
    private void hideSystemUi1() {
        int uiOptions;
        // Derives the dialog flags from the Activity snapshot: any full-screen bit gives
        // FULLSCREEN with LAYOUT_FULLSCREEN, any hide-navigation bit gives HIDE_NAVIGATION with
        // LAYOUT_HIDE_NAVIGATION, and from API 19 the immersive flags are added to either.
        if (Build.VERSION.SDK_INT >= 16 && activityUiOptions != 0) {

            int flagFullScreen = 0;
            int flagHideNavigation = 0;

            if ((activityUiOptions & View.SYSTEM_UI_FLAG_FULLSCREEN) > 0 || (activityUiOptions & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) > 0) {
                flagFullScreen = 1;
            }
            if ((activityUiOptions & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) > 0 || (activityUiOptions & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) > 0) {
                flagHideNavigation = 1;
            }

            uiOptions = 0;
            if (flagFullScreen != 0)
                uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (flagHideNavigation != 0) {
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            if (flagFullScreen != 0 || flagHideNavigation != 0) {
                if (Build.VERSION.SDK_INT >= 19) {
                    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                // 去掉 LAYOUT_STABLE 及最高位
                uiOptions &= 0x7ffffeff;
            }
            final Window window = getWindow();
            if (window != null) {
                if (flagHideNavigation != 0 && Build.VERSION.SDK_INT >= 19) {
                    int orientation = mContext.getResources().getConfiguration().orientation;
                    // The translucent navigation bar is used only in landscape.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    }
                }
                window.getDecorView().setSystemUiVisibility(uiOptions);
                final int finalUiOptions = uiOptions;
                // Applies the derived flags again whenever system UI visibility changes.
                window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (Build.VERSION.SDK_INT > 11) {
                            window.getDecorView().setSystemUiVisibility(finalUiOptions);
                        }
                    }
                });
            }
        }
    }

    @Deprecated
    private void initActivityUiOptions(final Activity context) {
        if (Build.VERSION.SDK_INT >= 11) {
            // Snapshot of the Activity's current flags.
            activityUiOptions = context.getWindow().getDecorView().getSystemUiVisibility();

            // If LAYOUT_STABLE is set, it is cleared from the Activity's decor view on the UI
            // thread, and from the snapshot only when that Runnable runs.
            if ((activityUiOptions & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) > 0) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            activityUiOptions &= (~View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                            context.getWindow().getDecorView().setSystemUiVisibility(activityUiOptions);
                        }
                    }
                });
            }
        }
    }
}
