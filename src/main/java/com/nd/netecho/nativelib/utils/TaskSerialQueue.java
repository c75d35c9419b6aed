/*
 * Runs submitted Runnables one at a time on a single worker thread and reports any exception to
 * the caller's callback on the Android main thread. A shared instance comes from getInstance, but
 * the public constructor lets separate queues exist too. Waiting tasks sit in a bounded FIFO
 * queue. shutdown stops new submissions and gives queued work up to ten seconds to finish.
 */
package com.nd.netecho.nativelib.utils;

import android.os.Handler;
import android.os.Looper;

import com.nd.netecho.nativelib.traceroute.TraceRoute;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskSerialQueue<T> {
    private final ExecutorService mExecutor;

    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile TaskSerialQueue mInstance = null;

    /**
     * Capacity of the waiting queue: with the one thread busy and 256 tasks waiting, the next
     * submit is rejected.
     */
    private final int mLimitedQueueSize = 256;

    private final Handler mMainHandler;

    public interface Callback<T> {
        void onError(Exception ex);
    }

    public TaskSerialQueue() {
        // 创建一个固定大小的线程池，这里大小为1，意味着线程池中只有一个线程
        // corePoolSize 和 MaxPoolSize 都是 1
        // keepAliveTime = 60L 意味着如果线程池中有非核心线程空闲时间超过 60 秒，则这个线程将被终止
        // linkedQueue = mLimitedQueueSize
        // Linked 链表结构 FIFO
        mExecutor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(mLimitedQueueSize));
        // 创建一个 Handler 绑定到 主线程的 looper 上
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The unsynchronized check avoids locking once the instance exists, and the second check
     * inside the lock stops two threads from each creating one.
     */
    public static TaskSerialQueue getInstance() {
        if (null == mInstance) {
            synchronized (TraceRoute.class) {
                if (null == mInstance) {
                    mInstance = new TaskSerialQueue();
                }
            }
        }
        return mInstance;
    }


    public void submitTask(Runnable task, Callback<T> callback) {
        // 提交新的任务进入线程池
        try {
            // Exceptions from the task are caught inside the worker, so the thread goes on to the
            // next task, and the callback is posted so that it runs on the main thread.
            mExecutor.submit(() -> {
                try {
                    task.run();
                } catch (Exception ex) {
                    mMainHandler.post(() -> {
                        if (callback != null) {
                            callback.onError(ex);
                        }
                    });
                }
            });
        } catch (Exception ex) {
            // Reached when submit itself throws, such as a RejectedExecutionException when the
            // queue is full or the executor is shut down; the error still goes to the callback on
            // the main thread.
            mMainHandler.post(() -> {
                if (callback != null) {
                    callback.onError(ex);
                }
            });
        }
    }

    /**
     * After this, later submitTask calls land in the rejection path; if queued work has not
     * finished within 10 seconds, or the wait is interrupted, shutdownNow interrupts running work
     * and drops pending tasks.
     */
    public void shutdown() {
        // 在适当的时候关闭线程池
        mExecutor.shutdown();
        try {
            // 等待线程池中的任务执行完毕
            if (!mExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
                mExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            mExecutor.shutdownNow();
        }
    }

}
