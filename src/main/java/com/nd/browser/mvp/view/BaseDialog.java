/*
 * Provides a full-screen dialog base that registers itself with DialogManager when constructed and
 * removes itself again in onStop. It hides the status and navigation bars, keeps them hidden, and
 * lets the window extend into a display cutout. On request it shows a loading overlay that blocks
 * touches, built lazily over the content root. Loading requests are posted to a Handler, so they
 * run in the order they were requested on the looper of the thread that built the dialog. hide()
 * only hides the content root, while dismiss() clears the overlay and keyboard, and closeDialog()
 * also restores any saved activity system-UI flags.
 */
package com.nd.browser.mvp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.browser.manager.DialogManager;
import com.nd.browser.mvp.view.iview.IBaseView;
import com.nd.browser.r.Res;
import com.nd.browser.sdk.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Subclasses pick the title through getTitleId and can turn off the loading overlay through
 * loadingEnable.
 */
@SuppressWarnings("EmptyMethod")
public abstract class BaseDialog extends Dialog implements IBaseView {
    private static final String TAG = "BaseDialog";
    /**
     * Owning activity: show() checks it before showing, and the restore of UI flags writes to its
     * window.
     */
    private Activity mContext;

    /**
     * Subclasses must set this before onCreate runs, because onCreate reads it to decide on cutout
     * layout.
     */
    protected Config mConfig;
    private int layoutResID;
    /**
     * Content root, captured only by setContentView(int); while it is null, hide() falls back to
     * the real Dialog.hide.
     */
    private View mRootView;

    private LinearLayout mLoadingLayout = null;

    /**
     * Set true after a successful show and false on dismiss or hide; nothing in this class reads
     * it.
     */
    private boolean isShow = false;

    protected BaseDialog(Activity context) {
        this(context, Res.style.nd_bw_dialog_full);
    }

    private BaseDialog(Activity context, int style) {
        super(context, style);
        mContext = context;
        // Dialogs start non-cancelable; a subclass may call setCancelable again after
        // construction.
        setCancelable(false);
        // Every instance is added here even if never shown; the matching remove happens in onStop.
        DialogManager.add(this);
    }

    @Override
    public Activity getActivityContext() {
        return mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Window flags are applied before super.onCreate, so they are in place before any content
        // is attached.
        hideSystemUi();
        super.onCreate(savedInstanceState);
        // hideSystemUi already requests cutout layout on API 16+, so this call adds it again only
        // when the config asks for notch support.
        if (mConfig != null && mConfig.isShowNotch()) {
            setFullScreenWindowLayoutInDisplayCutout(this.getWindow());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the DialogManager.add from the constructor.
        DialogManager.remove(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.layoutResID = layoutResID;
        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.FILL);
            //去掉后dialog会有白条(左右各一)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // Must run after content is set, because it looks up the title and close views in the
        // inflated layout.
        initTitle();
        // Saved so that hide() and show() can toggle content visibility without hiding the window
        // itself.
        mRootView = findViewById(android.R.id.content);
        // Applied again once the content view exists, since setting content can replace the decor
        // view state.
        hideSystemUi();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.FILL);
            //去掉后dialog会有白条(左右各一)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // This overload never records mRootView, so hide() on such a dialog hides the whole
        // window.
        initTitle();
    }

    /**
     * A title id of 0 (the default) or -1 leaves the layout's own title text unchanged. The close
     * icon, when the layout has one, routes to onBack.
     */
    private void initTitle() {
        TextView mTitleTv = findViewById(Res.id.nd_bw_tv_dialog_title);
        int titleId = getTitleId();
        if (null != mTitleTv && titleId != -1 && titleId != 0) {
            mTitleTv.setText(titleId);
        }
        View closeIcon = findViewById(Res.id.nd_bw_iv_dialog_close);
        if (null != closeIcon) {
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
        }
    }

    @Override
    public void onBack() {
        // Back navigation is decided by DialogManager, not by this dialog.
        DialogManager.back();
    }

    private void hideInputKey() {
        InputMethodManager imm = (InputMethodManager) (getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        Window window = getWindow();
        if (imm != null && window != null) {
            // The decor view's token identifies this dialog's window; the call is skipped if the
            // service or window is missing.
            imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void showLoading() {
        if (loadingEnable()) {
            // Gated by loadingEnable, while hide and remove always post their message.
            mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        }
    }

    @Override
    public void hideLoading() {
        mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
    }

    @Override
    public void removeLoading() {
        mHandler.sendEmptyMessage(MSG_REMOVE_LOADING);
    }

    private static final int MSG_SHOW_LOADING = 2001;
    private static final int MSG_HIDE_LOADING = 2002;
    private static final int MSG_REMOVE_LOADING = 2003;
    /**
     * Created with no explicit Looper, so it binds to the looper of the thread that constructs the
     * dialog. Because messages run in posting order, a show followed by a remove ends with no
     * overlay.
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
            }
            return false;
        }
    });

    /**
     * Builds a centered indeterminate spinner inside a LinearLayout and adds it full-size on top
     * of the content FrameLayout. Any exception during this is swallowed.
     */
    private void initProgressBar(Context context) {
        try {
            Log.d(TAG, "initProgressBar()->mProgressBar=" + mLoadingLayout);
            mLoadingLayout = new LinearLayout(context);
            mLoadingLayout.setGravity(Gravity.CENTER);

            ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
            progressBar.setIndeterminate(true);
            progressBar.setIndeterminateDrawable(getContext().getDrawable(Res.drawable.nd_bw_progress_large));
            mLoadingLayout.addView(progressBar, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));


            // Consuming every touch stops the views underneath from receiving taps while the
            // overlay is visible.
            mLoadingLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            View layout = findViewById(android.R.id.content);
            // The overlay is attached only when the content root is a FrameLayout.
            if (layout != null && layout instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                ((FrameLayout) layout).addView(mLoadingLayout, params);
            }

        } catch (Exception e) {
        }
    }

    private void showProgressBar() {
        // Builds the overlay lazily on the first show, and again after removeProgressBar has
        // cleared the reference.
        if (mLoadingLayout == null) {
            initProgressBar(getContext());
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        if (mLoadingLayout != null) {
            // GONE keeps the overlay attached, so the next show just makes it visible again.
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This detaches the overlay from the content root. The mLoadingLayout reference is cleared,
     * so the next show request builds and attaches a new overlay.
     */
    private void removeProgressBar() {
        if (mLoadingLayout != null) {
            View layout = findViewById(android.R.id.content);
            if (layout != null && layout instanceof FrameLayout) {
                ((FrameLayout) layout).removeView(mLoadingLayout);
            }
            mLoadingLayout = null;
        }
    }

    /**
     * Override to return a string resource id for the title view.
     */
    protected int getTitleId() {
        return 0;
    }

    protected boolean loadingEnable() {
        return true;
    }

    /**
     * Hook with no behavior here, for dialogs that need results from activities they start.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void show() {
        try {
            // When the activity is gone or finishing, the dialog is closed instead of shown;
            // exceptions from showing are only printed.
            if (mContext == null || mContext.isFinishing()) {
                closeDialog();
                return;
            }
            super.show();
            isShow = true;
            // Undoes a previous hide(), which set the root GONE but left the window showing.
            if (mRootView != null) {
                mRootView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        Log.d(TAG, "dismiss->" + this.toString());
        // Overlay removal is posted, so it runs after dismiss returns, on the handler's thread.
        removeLoading();
        hideInputKey();
        try {
            // Failures of the real dismiss are swallowed, and isShow is still cleared afterwards.
            super.dismiss();
        } catch (Exception ex) {
        }
        isShow = false;
    }

    private boolean isSpecialDialog() {
        return false;
    }

    @Override
    public void hide() {
        // isSpecialDialog always returns false here, so the branch depends only on whether
        // mRootView was captured.
        if ((mRootView == null) || isSpecialDialog()) {
            super.hide();
        } else {
            // Only the content disappears; the window stays attached, and show() makes the content
            // visible again.
            mRootView.setVisibility(View.GONE);
        }
        isShow = false;
    }

    /**
     * 关闭当前dialog
     */
    @Override
    public void closeDialog() {
        dismiss();
        // Runs after dismiss so the activity gets its original flags back once the dialog window
        // is gone.
        resetActivityUiOptions();
    }

    /**
     * 关闭当前dialog后，恢复所属activity的uioption
     */
    private int activityUiOptions = 0;

    private void resetActivityUiOptions() {
        // Zero means nothing was saved; only initActivityUiOptions stores a value here.
        if (activityUiOptions != 0) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= 11) {
                        mContext.getWindow().getDecorView().setSystemUiVisibility(activityUiOptions);
                    }
                }
            };

            // Runs inline when already on the main thread, otherwise hands the work to the
            // activity's UI thread.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                //如果当前刚好是在主线程中，就直接执行不用创建handler了
                r.run();
            } else {
                mContext.runOnUiThread(r);
            }
        }
    }

    /**
     * 保存activity的uioption到成员变量 activityUiOptions，并去掉其中的 LAYOUT_STABLE 标志，
     * 关闭当前dialog后 还原
     */

    private void initActivityUiOptions(final Activity context) {
        // Reads the activity's current flags. When LAYOUT_STABLE is set, a UI-thread task clears
        // it in both the saved value and the window (API 16+), so a later restore does not put the
        // flag back.
        if (Build.VERSION.SDK_INT >= 11) {
            activityUiOptions = context.getWindow().getDecorView().getSystemUiVisibility();
            if ((activityUiOptions & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) > 0) {
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= 16) {
                            activityUiOptions = activityUiOptions & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                            context.getWindow().getDecorView().setSystemUiVisibility(activityUiOptions);
                        }
                    }
                });
            }
        }
    }

    /**
     * 隐藏状态栏
     */
    protected void hideSystemUi() {
        // Applies full-screen flags and re-applies the same value whenever the system changes
        // visibility or the decor view's focus changes, so bars that the user brings in are hidden
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int uiFlag = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, the navigation bar is made translucent and the immersive sticky
                // flags are added.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                uiFlag = uiFlag | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE;

            }
            // The combined flags are ANDed with a fixed mask before use; the result is captured
            // once for both listeners.
            final int uiOptions = (uiFlag | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
                    & 0x7ffffeff;

            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                }
            });
            getWindow().getDecorView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                }
            });

            // Every call also requests cutout layout for this window.
            setFullScreenWindowLayoutInDisplayCutout(getWindow());
        }
    }


    /**
     * 刘海屏全面屏设置
     */
    public void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        // A null window makes this a no-op.
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // SHORT_EDGES lets the window draw into the cutout area along the short screen edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        } else {
            // Below API 28, each reflective call depends on a method the device may lack. If the
            // LayoutParamsEx path throws, the Window.addExtraFlags path is tried, and each failure
            // is only logged.
            try {
                //华为刘海屏
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
                Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
                Object layoutParamsExObj = con.newInstance(layoutParams);
                Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
                method.invoke(layoutParamsExObj, 0x00010000);
            } catch (Exception e) {
                Log.e(TAG, "hw add notch screen flag api error");
                // 小米刘海屏
                try {
                    Method method = Window.class.getMethod("addExtraFlags", int.class);
                    final int flag = 0x00000100 | 0x00000200 | 0x00000400;
                    method.invoke(window, flag);
                } catch (Exception ex) {
                    Log.e(TAG, "xm add notch screen flag api error");
                }
            }
        }
    }


    /**
     * Implemented with no behavior for this base.
     */
    @Override
    public void hideMainVIew() {

    }
}
