/*
 * Moves work between the Android main thread and a shared thread pool. The main-thread Handler and
 * the pool are each created lazily on first use, with double-checked locking on the class, and
 * then kept. runOnSubThread and runOnUiThread run the task inline when the caller is already on a
 * suitable thread, so either may execute synchronously.
 */
package com.nd.paysdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {

    private static volatile Handler uiHandler;
    private static Thread uiThread; //main
    private static volatile ExecutorService mThreadPool=null;

    private static Handler getUiHandler() {
        if (uiHandler == null) {
            synchronized (ThreadUtils.class) {
                if (uiHandler == null) {
                    uiHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return uiHandler;
    }

    private static boolean isMainThread() {
        Thread thread = Thread.currentThread();
        if (uiThread == null) {
            uiThread = Looper.getMainLooper().getThread();
        }
        return thread == uiThread;
    }

    private static boolean isMainThreadOrWebThread() {
        Thread thread = Thread.currentThread();
        if (uiThread == null) {
            uiThread = Looper.getMainLooper().getThread();
        }
        // A thread named "JavaBridge" counts like the main thread here, so work called from it is
        // also moved to the pool.
        return thread == uiThread || TextUtils.equals("JavaBridge", thread.getName());
    }

    public static void postDelayed(Runnable run, long delayMillis) {
        getUiHandler().postDelayed(run, delayMillis);
    }

    public static void runOnSubThread(Runnable r) {
        if (isMainThreadOrWebThread()) {
            if (mThreadPool == null) {
                synchronized (ThreadUtils.class) {
                    if (mThreadPool == null) {
                        // The SynchronousQueue holds no tasks: each execute hands the task to an
                        // idle thread or starts a new one, up to 2000 threads. Beyond that,
                        // ThreadPoolExecutor's default policy throws RejectedExecutionException,
                        // and threads above the 10 core ones end after 60 s idle.
                        mThreadPool = new ThreadPoolExecutor(10, 2000,                  //线程池创建
                            60, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>());
                    }
                }
            }
           mThreadPool.execute(r);
        } else {
            // Any other thread is treated as a background thread already, so the task runs
            // synchronously before this method returns.
            r.run();
        }
    }

    /**
     * 在ui线程运行
     *
     * @param r
     */
    public static void runOnUiThread(final Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            // Off the main thread the task is queued, so it runs after this method returns.
            getUiHandler().post(r);
        }
    }
}
