package com.nd.union.component.gme;

import android.os.Handler;
import android.os.Looper;

import com.lorriria.TMG.ITMGContext;

/**
 * Calls the voice engine's Poll on the main thread every POLL_DELAY ms, so its events reach the
 * delegates there. One helper per process; paused while the app is in the background.
 */
public class EnginePollHelper {

    private static final int POLL_DELAY = 33;

    private static EnginePollHelper helper;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean paused;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!paused) {
                ITMGContext context = ITMGContext.GetInstance(null);
                if (context != null) {
                    context.Poll();
                }
            }
            handler.postDelayed(this, POLL_DELAY);
        }
    };

    public static synchronized void createEnginePollHelper() {
        if (helper == null) {
            helper = new EnginePollHelper();
            helper.handler.postDelayed(helper.poll, POLL_DELAY);
        }
    }

    public static synchronized void destroyEnginePollHelper() {
        if (helper != null) {
            helper.handler.removeCallbacks(helper.poll);
            helper = null;
        }
    }

    public static synchronized void pauseEnginePollHelper() {
        if (helper != null) {
            helper.paused = true;
        }
    }

    public static synchronized void resumeEnginePollHelper() {
        if (helper != null) {
            helper.paused = false;
        }
    }
}
