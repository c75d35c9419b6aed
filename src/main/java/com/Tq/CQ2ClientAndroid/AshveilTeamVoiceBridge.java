/*
 * Connects Team Voice to a native library through one registered world activity. entered records
 * that activity, loads the library once, and starts a loop that calls nativeTick on the engine's
 * GL thread every 450 ms while the world is in the foreground. request sends JOIN or LEAVE through
 * the GL thread. Packets passed to receive and the tick status reach AshveilTeamVoice on the main
 * thread. A generation counter, bumped whenever the world changes or is cleared, lets every posted
 * task drop results from an earlier world.
 */
package com.Tq.CQ2ClientAndroid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;

/** Resolves native Team Voice requests only from the engine's current Android world. */
public final class AshveilTeamVoiceBridge {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Runnable INSPECT = AshveilTeamVoiceBridge::inspectWorld;
    private static final String UNAVAILABLE =
            "Team voice is unavailable. Try again in a moment.";
    private static final int INSPECTION_INTERVAL_MS = 450;

    /**
     * world is weak and compared by identity. generation is volatile because it is also read on
     * the GL thread.
     */
    private static WeakReference<Activity> world = new WeakReference<>(null);
    private static boolean foreground;
    private static boolean lifecycleRegistered;
    private static boolean libraryAvailable;
    private static boolean worldConnected;
    private static volatile int generation;

    private AshveilTeamVoiceBridge() {}

    /** Registers the world that just became active and invalidates work tied to its predecessor. */
    static void entered(Activity activity) {
        MAIN.post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            // Generation moves only for a different activity, so re-entering the same world keeps
            // its pending work.
            if (world.get() != activity) {
                generation++;
                world = new WeakReference<>(activity);
                worldConnected = false;
            }
            // Runs once per process. If loading fails, libraryAvailable stays false, so request
            // always returns false and no polling starts.
            if (!lifecycleRegistered) {
                activity.getApplication().registerActivityLifecycleCallbacks(new WorldLifecycle());
                lifecycleRegistered = true;
                try {
                    System.loadLibrary("ashveil_team_voice");
                    libraryAvailable = true;
                } catch (LinkageError error) {
                    Log.w("AshveilTeamVoice", "Team voice bridge could not be loaded");
                }
            }
            setForeground(true);
        });
    }

    /** Forgets the given world if it is the current one. */
    static void returnedToLogin(Activity activity) {
        MAIN.post(() -> clearWorld(activity));
    }

    /**
     * Must run on the main thread. Returns false for a type other than 1 (JOIN) or 2 (LEAVE), a
     * zero id, a missing library or world, or a JOIN in the background. True means only that the
     * call was queued. A JOIN that nativeRequest rejects later reports onJoinError, while a
     * rejected LEAVE is silent.
     */
    public static boolean request(int type, int requestId) {
        if (Looper.myLooper() != Looper.getMainLooper() || !libraryAvailable || world.get() == null ||
                (type != 1 && type != 2) || requestId == 0 || type == 1 && !foreground) return false;
        int activeGeneration = generation;
        try {
            AccountForeground.engine.runOnGl(() -> {
                if (activeGeneration != generation || nativeRequest(type, requestId) ||
                        type != 1) return;
                MAIN.post(() -> {
                    if (activeGeneration == generation) {
                        AshveilTeamVoice.onJoinError(requestId, UNAVAILABLE);
                    }
                });
            });
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void setForeground(boolean value) {
        foreground = value;
        // Cancelling first keeps at most one inspection loop scheduled.
        MAIN.removeCallbacks(INSPECT);
        if (value && libraryAvailable) MAIN.post(INSPECT);
    }

    /**
     * Status 2 marks the world connected, and a later 0 revokes the session once. Other values
     * change nothing. The next tick is scheduled only after this result posts back, so ticks
     * cannot pile up behind a slow GL thread.
     */
    private static void inspectWorld() {
        if (!foreground || world.get() == null) return;
        int inspectionGeneration = generation;
        try {
            AccountForeground.engine.runOnGl(() -> {
                if (inspectionGeneration != generation) return;
                int status = nativeTick();
                MAIN.post(() -> {
                    if (inspectionGeneration != generation || !foreground) return;
                    if (status == 2) worldConnected = true;
                    if (status == 0 && worldConnected) {
                        worldConnected = false;
                        AshveilTeamVoice.onRevoked();
                    }
                    MAIN.removeCallbacks(INSPECT);
                    MAIN.postDelayed(INSPECT, INSPECTION_INTERVAL_MS);
                });
            });
        } catch (Exception e) {
            // If the GL thread cannot take the work, the loop retries after the usual interval.
            MAIN.postDelayed(INSPECT, INSPECTION_INTERVAL_MS);
        }
    }

    /**
     * Ignores any activity that is not the current world. It invalidates pending work, stops
     * polling, ends the session and closes the panel.
     */
    private static void clearWorld(Activity activity) {
        if (activity != world.get()) return;
        generation++;
        world.clear();
        worldConnected = false;
        setForeground(false);
        AshveilTeamVoice.onRevoked();
        AshveilTeamVoicePanel.close(activity);
    }

    private static void openPanel() {
        int requestGeneration = generation;
        MAIN.post(() -> {
            Activity target = world.get();
            if (requestGeneration == generation && foreground && target != null &&
                    !target.isFinishing()) AshveilTeamVoicePanel.open(target);
        });
    }

    /**
     * Status 1 delivers a ticket only in the foreground. Status 2 revokes only when requestId is
     * zero. Status 3 and any other status report a join error, which AshveilTeamVoice ignores
     * unless it matches the open attempt. A packet that TeamVoicePacket.read cannot parse is
     * dropped.
     */
    private static void receive(byte[] packetBytes) {
        int packetGeneration = generation;
        MAIN.post(() -> {
            if (packetGeneration != generation || world.get() == null) return;
            TeamVoicePacket packet = TeamVoicePacket.read(packetBytes);
            if (packet == null) return;
            switch (packet.status) {
                case 1:
                    if (foreground) {
                        AshveilTeamVoice.onTicket(packet.requestId, packet.url, packet.token);
                    }
                    break;
                case 2:
                    if (packet.requestId == 0) AshveilTeamVoice.onRevoked();
                    break;
                case 3:
                    AshveilTeamVoice.onJoinError(packet.requestId,
                            "Join a team before starting team voice.");
                    break;
                default:
                    AshveilTeamVoice.onJoinError(packet.requestId, UNAVAILABLE);
                    break;
            }
        });
    }

    private static native boolean nativeRequest(int type, int requestId);
    private static native int nativeTick();

    /**
     * Foreground tracking follows only the current world; destroy events go to clearWorld, which
     * ignores every other activity.
     */
    private static final class WorldLifecycle
            implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            if (world.get() == activity) setForeground(true);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (world.get() == activity) setForeground(false);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            clearWorld(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    }
}
