package com.nd.overseas.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A countdown on the UI thread: after delay, ticks every interval with the seconds elapsed,
 * and finishes after count ticks. start again restarts it; cancel stops it without finishing.
 */
public class CountDownTimer2 {

    public interface TickListener {
        void onTick(int elapsedSeconds);

        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;

    public void start(long delay, final long interval, final int count, final TickListener listener) {
        cancel();
        task = new Runnable() {
            private int elapsed;

            @Override
            public void run() {
                elapsed++;
                if (elapsed >= count) {
                    task = null;
                    listener.onFinish();
                    return;
                }
                listener.onTick(elapsed);
                handler.postDelayed(this, interval);
            }
        };
        handler.postDelayed(task, delay);
    }

    public void cancel() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }
}
