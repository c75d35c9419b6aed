/*
 * Runs a repeating heartbeat on the main looper for the single shared instance. open cancels any
 * earlier task, then posts a new one that first fires after intervalMinutes. Each run that finds
 * the manager not paused, a user logged in and the context still reachable notifies the heartbeat
 * tick listener, calls RequestFacade.clearSession and posts itself again. close removes the
 * pending task, drops the handler and sets paused, so a later open starts a fresh chain on a new
 * handler.
 */
package com.nd.overseas.heartbeat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.internal.SdkCallbacks;
import com.nd.overseas.request.RequestFacade;

import java.lang.ref.WeakReference;

/**
 * 心跳请求
 */
public class HeartbeatManager {

    /**
     * 心跳间隔，单位：分钟
     */
    public static int interval = 30;

    private Handler handler;

    private HeartbeatManager() {
    }

    private static HeartbeatManager instance;

    public static HeartbeatManager getInstance() {
        if (instance == null) {
            synchronized (HeartbeatManager.class) {
                if (instance == null) {
                    instance = new HeartbeatManager();
                }
            }
        }
        return instance;
    }


    /**
     * Copied from the static interval once, when the singleton is built, so later changes to
     * interval do not alter the delay. With the default 30 the delay is 30 * 60 * 1000 = 1,800,000
     * ms.
     */
    private int intervalMinutes = interval;
    /**
     * Written by open and close and read inside the task on the main thread; volatile makes a
     * change made on another thread visible there.
     */
    private volatile boolean paused = true;
    private Runnable heartbeatTask;

    public void open(final Context context) {
        Log.d("oversea_ndsdk", "heart->open");
        paused = false;
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        } else {
            // Without this, calling open twice would leave two self-reposting tasks and double the
            // heartbeat rate.
            if (heartbeatTask != null) {
                handler.removeCallbacks(heartbeatTask);
            }
        }

        // Held weakly so the pending task does not keep the context alive; once it is collected
        // the task stops reposting.
        final WeakReference<Context> contextRef = new WeakReference<>(context);

        heartbeatTask = new Runnable() {
            @Override
            public void run() {
                Context ctx = contextRef.get();
                // If any check fails the task is not posted again, so the heartbeat stays stopped
                // until open is called anew.
                if (!paused && NdSdkFacade.getInstance().isLoggedIn() && ctx != null) {
                    sendHeartbeat(ctx);
                    if (handler != null) {
                        handler.postDelayed(this, intervalMinutes * 60 * 1000);
                    }
                }
            }
        };

        // The first heartbeat comes one full interval after open, not at once.
        handler.postDelayed(heartbeatTask, intervalMinutes * 60 * 1000);
    }

    private void sendHeartbeat(Context context) {
        SdkCallbacks.notifyHeartbeatTick();

        Log.d("oversea_ndsdk", "heart->sendHeartbeat");
        RequestFacade.clearSession(context);
    }

    public void close() {
        Log.d("oversea_ndsdk", "heart->close");
        if (handler != null) {
            if (heartbeatTask != null) {
                handler.removeCallbacks(heartbeatTask);
            }
        }
        heartbeatTask = null;
        // A task already running when close is called sees a null handler and does not repost.
        handler = null;
        paused = true;
    }

}
