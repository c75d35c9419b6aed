/*
 * Moves Runnables between the main thread and a lazily created cached thread pool. runOnUiThread
 * runs the task inline when already on the main thread and otherwise posts it to a shared
 * main-looper Handler. post and postDelayed always queue, even when called from the main thread.
 * runOnSubThread hands work to the pool when called from the main thread or a thread named
 * "JavaBridge", and runs it inline on any other thread.
 */
package com.nd.tool.share.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    /**
     * 缓存线程池实例
     */
    private static volatile ExecutorService mThreadPool;

    /**
     * 主线程
     */
    private static Thread uiThread;
    /**
     * volatile so the double-checked creation in getUiHandler publishes a fully built Handler to
     * other threads.
     */
    private static volatile Handler uiHandler;

    /**
     * 判断当前线程是否是主线程或WebView的JsBridge线程
     *
     * @return true: 主线程或WebView的JsBridge线程; false: 非主线程且非WebView的JsBridge线程
     */
    private static boolean isMainThreadOrWebThread() {
        Thread currentThread = Thread.currentThread();
        if (uiThread == null) {
            uiThread = Looper.getMainLooper().getThread();
        }
        // The WebView JavaScript bridge thread is matched by name, since it is not the main thread
        // but is still sent to the pool.
        return (currentThread == uiThread) ||
                TextUtils.equals("JavaBridge", currentThread.getName());
    }

    /**
     * 获取主线程 Handler
     * <p/>
     * 该 Handler 只能用于主线程通信
     *
     * @return 主线程 Handler 实例
     */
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
        Thread currentThread = Thread.currentThread();
        if (uiThread == null) {
            uiThread = Looper.getMainLooper().getThread();
        }
        return (currentThread == uiThread);
    }


    /**
     * 在主线程执行 Runnable
     *
     * @param runnable Runnable 实例
     */
    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            getUiHandler().post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delayed) {
        // The delay is in milliseconds, and the task always runs on the main thread, whatever
        // thread calls this.
        getUiHandler().postDelayed(runnable, delayed);
    }

    public static void post(Runnable runnable) {
        getUiHandler().post(runnable);
    }

    public static void runOnSubThread(final Runnable runnable) {
        if (isMainThreadOrWebThread()) {
            if (mThreadPool == null) {
                synchronized (ThreadUtils.class) {
                    if (mThreadPool == null) {
                        // A cached pool creates threads on demand and reuses idle ones; nothing
                        // here shuts it down.
                        mThreadPool = Executors.newCachedThreadPool();
                    }
                }
            }
            mThreadPool.execute(runnable);
        } else {
            // Off the main and bridge threads the task runs on the caller's thread, so this call
            // blocks until it finishes.
            runnable.run();
        }
    }

}
