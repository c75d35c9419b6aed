/*
 * Moves Runnable tasks between Android's main thread and background threads. A Handler bound to
 * the main Looper posts work to the UI thread, and a cached thread pool runs work off it. Each is
 * created on first use, once, with double-checked locking on the class over a volatile field.
 * runOnUiThread and runOnSubThread first test the calling thread and run the task inline when it
 * is already on the wanted kind of thread, so callers cannot assume the task runs later.
 */
package com.nd.union.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程切换工具类
 */
public class ThreadUtils {
    /**
     * UI线程
     */
    private static Thread uiThread;
    /**
     * Handler
     */
    private static volatile Handler uiHandler = null;
    /**
     * 子线程池
     */
    private static volatile ExecutorService mThreadPool = null;

    /**
     * 初始化UI线程Handler
     */
    private static Handler getUiHandler() {
        // The unlocked check skips the lock once the Handler exists, and the second check inside
        // the lock stops two racing threads from each creating one; volatile makes the finished
        // assignment visible to other threads.
        if (uiHandler == null) {
            synchronized (ThreadUtils.class) {
                if (uiHandler == null) {
                    uiHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        return uiHandler;
    }

    /**
     * 是否是UI线程
     */
    private static boolean isMainThread() {
        Thread currentThread = Thread.currentThread();
        // uiThread is cached without a lock; racing callers may both assign it, but each writes
        // the thread of the same main Looper.
        if (uiThread == null) {
            uiThread = Looper.getMainLooper().getThread();
        }
        return currentThread == uiThread;
    }

    /**
     * 是否是Web线程或者UI线程
     */
    private static boolean isMainThreadOrWebThread() {
        Thread currentThread = Thread.currentThread();
        if (uiThread == null) {
            uiThread = Looper.getMainLooper().getThread();
        }
        // A thread named JavaBridge counts here like the main thread, so runOnSubThread also moves
        // its work into the pool.
        return currentThread == uiThread || TextUtils.equals("JavaBridge", currentThread.getName());
    }

    /**
     * 将一个任务投递到UI线程执行
     *
     * @param runnable 任务
     * @note runnable 不能执行耗时操作
     */
    public static void post(Runnable runnable) {
        getUiHandler().post(runnable);
    }

    /**
     * 在UI线程中延迟执行一个任务
     *
     * @param runnable    任务
     * @param delayMillis 延迟时间，针对某个操作不能立刻执行的情况
     * @note 该方法会等待一定的延迟时间后执行传入的 runnable 任务，并且 runnable 不能执行耗时操作
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        getUiHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * 在子线程中立即执行一个任务
     *
     * @param runnable 任务
     * @note 该方法会立即执行传入的 runnable 任务，并且 runnable 允许执行耗时操作
     */
    public static void runOnSubThread(Runnable runnable) {
        // Only main-thread or JavaBridge callers hand the task to the pool; any other thread runs
        // it synchronously, blocking that caller until the task finishes.
        if (isMainThreadOrWebThread()) {
            if (mThreadPool == null) {
                synchronized (ThreadUtils.class) {
                    if (mThreadPool == null) {
                        // A cached pool starts a new thread whenever none is idle, so the number
                        // of tasks running at once has no bound here.
                        mThreadPool = Executors.newCachedThreadPool();
                    }
                }
            }
            mThreadPool.execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 在UI线程中执行一个任务，当前为UI线程时立即执行，否则投递到UI线程
     *
     * @param runnable 任务
     * @note runnable 不能执行耗时操作
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the task has finished before this method returns; from any other
        // thread it is queued and runs later on the main thread.
        if (isMainThread()) {
            runnable.run();
        } else {
            getUiHandler().post(runnable);
        }
    }

}
