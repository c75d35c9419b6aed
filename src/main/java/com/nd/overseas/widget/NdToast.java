/*
 * Shows SDK toasts with a custom centred layout. The string, resource-id and callback-result entry
 * points all end in showToast(Context, String, int). That method skips null or finishing
 * activities, inflates the layout, sets text and duration, and shows the toast. Before showing,
 * hookToast wraps the toast's internal Handler in HandlerProxy through reflection, so a
 * WindowManager.BadTokenException raised while the toast is handled is swallowed.
 */
package com.nd.overseas.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.LanguageUtils;

import java.lang.reflect.Field;

/**
 * toast
 */
public class NdToast {

    // 替换Toast内部的Handler，吞掉BadTokenException
    private static void hookToast(Toast toast) {
        try {
            // A missing field or denied access is only printed, and the toast then shows unhooked.
            Field tnField = Toast.class.getDeclaredField("");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handleField = tn.getClass().getDeclaredField("mHandler");
            handleField.setAccessible(true);
            // The proxy keeps the original handler and forwards messages to it, so only the
            // exception handling changes.
            handleField.set(tn, new HandlerProxy((Handler) handleField.get(tn)));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread
     * calling showToast, and that thread needs one.
     */
    private static class HandlerProxy extends Handler {
        private Handler mHandler;

        public HandlerProxy(Handler paramHandler) {
            this.mHandler = paramHandler;
        }

        @Override
        public void handleMessage(Message paramMessage) {
            try {
                // Only BadTokenException is caught; any other exception still propagates.
                this.mHandler.handleMessage(paramMessage);
            } catch (WindowManager.BadTokenException e) {
                //catch it and do nothing
            }
        }
    }

    /**
     * @param activity SSO的返回值用toast提示用户
     * @param listener
     */
    public static void httpToast(Context activity, NdCallbackListener listener, int defaultTips) {
        // A non-empty callback result is shown; otherwise the string resource defaultTips is
        // shown.
        String resultTips = listener.getResult();
        if (TextUtils.isEmpty(resultTips)) {
            showToast(activity, defaultTips);
        } else {
            showToast(activity, resultTips);
        }
    }

    /**
     * 直接显示字符串
     */
    public static void showToast(Context activity, String tips) {
        // Empty text shows nothing. The resource-id overloads go straight to the three-argument
        // version and skip this check.
        if (TextUtils.isEmpty(tips)) {
            return;
        }
        showToast(activity, tips, Toast.LENGTH_SHORT);
    }


    public static void showToast(Context activity, int string) {
        showToast(activity, string, Toast.LENGTH_SHORT);
    }

    /**
     * 将字符串从资源文件中取出
     */
    public static void showToast(Context activity, int string, int duration) {
        // Resolves the resource id through LanguageUtils before showing.
        String src = LanguageUtils.getString(activity, string);
        showToast(activity, src, duration);
    }

    /**
     * toast的真正位置
     */
    public static void showToast(Context activity, String tips, int duration) {
        // A null context or a finishing Activity shows nothing; non-Activity contexts such as an
        // application context pass through.
        if (activity == null || activity instanceof Activity && ((Activity) activity).isFinishing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View inflate = inflater.inflate(Res.layout.nd_toast_layout, null);

        TextView textView = (TextView) inflate.findViewById(Res.id.nd_tv_toast_message);

        Toast toast = new Toast(activity);
        // Hooked before show so the proxy is in place when the toast's handler runs.
        hookToast(toast);
        toast.setView(inflate);
        toast.setGravity(Gravity.CENTER, 0, 0);
        textView.setText(tips);
        toast.setDuration(duration);
        toast.show();
    }

}
