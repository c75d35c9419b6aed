/*
 * Process-wide entry point that opens the in-app browser dialog over a host activity and keeps the
 * state of that launch. init prepares resources and the web view factory. launch stores the config
 * and callback and may switch the screen orientation. It also registers an application lifecycle
 * callback that reapplies the orientation on resume, and it installs a DialogManager back listener
 * that restores the orientation and reports closing once the dialog stack empties. Action handlers
 * live in a lazily created map keyed by action name, and activity results go to the top dialog.
 */
package com.nd.browser.inner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.nd.browser.def.BridgeWebViewFactory;
import com.nd.browser.logic.LogicHandler;
import com.nd.browser.manager.DialogManager;
import com.nd.browser.manager.OnDialogBackListener;
import com.nd.browser.mvp.view.BaseDialog;
import com.nd.browser.mvp.view.BrowserDialog;
import com.nd.browser.r.Res;
import com.nd.browser.sdk.BwCallback;
import com.nd.browser.sdk.Config;
import com.nd.browser.util.MyUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局控制类
 */

public class NDBrowserCore {
    private Config config;
    //region 单例实现
    private static volatile NDBrowserCore instance;

    /**
     * Double-checked locking: the volatile field makes the instance built inside the class lock
     * visible to threads that read it without locking, so only one instance is created.
     */
    public static NDBrowserCore getInstance(){
        if(instance == null){
            synchronized (NDBrowserCore.class){
                if(instance == null){
                    instance = new NDBrowserCore();
                }
            }
        }
        return instance;
    }

    private NDBrowserCore(){
    }
    //endregion

    private Application.ActivityLifecycleCallbacks lifecycleCallback;

    public void init(Context context) {
        //初始化资源
        Res.init(context);
        BridgeWebViewFactory.init(context);
    }

    public void launch(final Context context, String url) {
        launch(context,url,null,null);
    }

    /**
     * The context must be an Activity, since it is cast directly. config and callback may be null;
     * with a null config no orientation change or resume handling happens, and the dialog still
     * receives the null config.
     */
    public void launch(final Context context, String url, Config config, BwCallback callback) {
        this.mCallback = callback;
        this.config = config;

        // 屏幕方向相关
        final boolean isChangeOrientation;
        final Activity activity = (Activity) context;
        final int activityOrientation = activity.getRequestedOrientation();

        boolean isChangeOrientationTemp = false;
        // The orientation is only requested when the activity is full screen, but the flag is set
        // whenever the configured value differs and no exception occurs, so resume handling is
        // still armed for a windowed activity, where it checks full screen again before acting.
        if (config != null && config.getOrientation() != activityOrientation) {
            try {
                if (MyUtils.isActivityFullScreen(activity)) {
                    activity.setRequestedOrientation(config.getOrientation());
                }
                isChangeOrientationTemp = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Copied into a final local so the anonymous callback below can capture it.
        isChangeOrientation = isChangeOrientationTemp;

        // Replaced on every launch, so the flag and config of the latest launch apply and only
        // one registration is kept.
        if (lifecycleCallback != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallback);
            lifecycleCallback = null;
        }
        if (lifecycleCallback == null) {
            lifecycleCallback = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Registered on the Application, so this runs for every resumed activity in
                    // the app, not just the launching one; the parameter shadows the outer
                    // activity.
                    if (isChangeOrientation && config != null) {
                        try {
                            // 恢复时重新应用配置的屏幕方向
                            if (MyUtils.isActivityFullScreen(activity)) {
                                activity.setRequestedOrientation(config.getOrientation());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };
        }
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallback);

        // Replaces any listener from an earlier launch; DialogManager calls it once the dialog
        // stack is emptied by clear or back, then drops it.
        DialogManager.setOnDialogBackListener(new OnDialogBackListener() {
            @Override
            public void onFinish() {
                // The Handler posts on the calling thread's looper. After 100 ms the orientation
                // recorded before launch is restored and onClose is reported, while the lifecycle
                // callback is unregistered right away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (MyUtils.isActivityFullScreen(activity)) {
                                activity.setRequestedOrientation(activityOrientation);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            callback.onClose();
                        }
                    }
                }, 100);
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallback);
            }
        });


        DialogManager.showDialog(BrowserDialog.class, activity,
                new Class[]{String.class,Config.class}, new Object[]{url,config});
        // onLaunch is reported right after the show attempt, even if the dialog could not be
        // constructed, because showDialog returns null rather than throwing in that case.
        if (callback != null) {
            callback.onLaunch();
        }

    }

    public void unregisterActLifecycleCallback(Activity activity) {
        try {
            if (lifecycleCallback != null && activity != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private BwCallback mCallback;

    private Map<String, LogicHandler> mLogicHandlerMap;
    /**
     * A later registration for the same action replaces the earlier handler; the map is created on
     * first use.
     */
    public void registerLogic(String action, LogicHandler logicHandler) {
        if (mLogicHandlerMap == null) {
            mLogicHandlerMap = new HashMap<>();
        }
        if (mLogicHandlerMap.containsKey(action)) {
            mLogicHandlerMap.remove(action);
        }
        mLogicHandlerMap.put(action, logicHandler);

    }

    public LogicHandler getLogic(String action) {
        if (mLogicHandlerMap == null) {
            return null;
        }
        return mLogicHandlerMap.get(action);
    }

    /**
     * Returns the live map, or null if nothing has been registered yet.
     */
    public Map<String, LogicHandler> getAllLogic() {
        return this.mLogicHandlerMap;
    }

    /**
     * When clear leaves the stack empty, it fires the back listener set in launch, which restores
     * the orientation and reports onClose.
     */
    public void close() {
        // 清空弹层
        DialogManager.clear();
    }

    public String getX5CrashInfo(Context context) {
        return "";

    }

    /**
     * Only the dialog on top of the stack receives the result; with no dialog the result is
     * dropped.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BaseDialog currentDialog = DialogManager.getCurrent();
        if(currentDialog!=null){
            currentDialog.onActivityResult(activity,requestCode,resultCode,data);
        }
    }

    public BwCallback getCallback() {
        return mCallback;
    }

    public Config getConfig() {
        return config;
    }
}
