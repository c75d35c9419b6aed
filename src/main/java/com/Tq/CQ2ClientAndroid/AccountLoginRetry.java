/*
 * Coordinates one native login attempt at a time. A login click or startAutomatic records an
 * Attempt for the chosen server, engine events passed to onEvent mark redirects or transport
 * failures, and schedule posts a single delayed reconnect that runs on the GL thread. Every
 * mutable field is guarded by GATE, and cancel bumps revision so that work queued earlier can tell
 * it was superseded. AccountProof reports its outcomes back through proofTransportFailed and
 * finishProofFailure, and cancel also cancels any proof request, so both classes stay on the same
 * attempt.
 */
package com.Tq.CQ2ClientAndroid;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Tracks the current native login attempt and schedules at most one
 * transport retry for it; the attempt is withdrawn when it is cancelled,
 * its screen goes away or its credentials change.
 */
public final class AccountLoginRetry {
    private static final String TAG = "AshveilLoginRetry";
    private static final Object GATE = new Object();
    private static final Handler handler =
            new Handler(Looper.getMainLooper());
    /**
     * Non-final and package-visible, so another NativeLogin implementation can replace the
     * default, which loads its bridge library lazily.
     */
    static NativeLogin nativeLogin = new EngineLogin();

    /**
     * The single current attempt, or null when there is none; it is assigned or cleared only while
     * GATE is held.
     */
    private static Attempt active;
    /**
     * Incremented by every cancel; abortNativeLoginLater captures it so that a queued abort is
     * skipped if any cancel came after the capture.
     */
    private static long revision;

    private AccountLoginRetry() {}

    interface NativeLogin {
        int selectedServer();
        boolean reconnect(int serverId);
        boolean abortLogin(int serverId);
        void runOnGl(Runnable task) throws Exception;
    }

    interface StartResult {
        void finished(boolean started);
    }

    /**
     * Replaces any attempt with one for server and asks the engine, on the GL thread, to
     * reconnect. result receives true on the UI thread only if the attempt was still current there
     * and reconnect accepted it. If the screen is unavailable or the GL task cannot be posted,
     * result gets false at once on the calling thread.
     */
    static void startAutomatic(
            final Activity activity, final int server, StartResult result) {
        if (!available(activity)) {
            result.finished(false);
            return;
        }
        synchronized (GATE) {
            cancel();
            final Attempt attempt = active = new Attempt(activity, server);
            try {
                nativeLogin.runOnGl(new Runnable() {
                    @Override public void run() {
                        final boolean started;
                        synchronized (GATE) {
                            // A cancel or a newer attempt between posting and running makes this
                            // false without calling reconnect, and the newer attempt is then left
                            // alone.
                            started = active == attempt
                                    && nativeLogin.reconnect(server);
                            if (!started && active == attempt) cancel();
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                result.finished(started);
                            }
                        });
                    }
                });
            } catch (Exception ignored) {
                cancel();
                result.finished(false);
            }
        }
    }

    /**
     * credentials is a snapshot that current compares with the stored credentials to detect a
     * change. retried limits each attempt to one retry, retry holds the posted runnable while it
     * is pending, and retryOwesProof marks a pending retry that was scheduled from a proof
     * transport failure.
     */
    private static final class Attempt {
        final WeakReference<Activity> activity;
        final AccountProof.Credentials credentials;
        final int server;
        boolean redirected;
        boolean retried;
        Runnable retry;
        boolean retryOwesProof;

        Attempt(Activity source, int target) {
            this.activity = new WeakReference<Activity>(source);
            this.credentials =
                    AccountProof.Credentials.read(source);
            this.server = target;
        }
    }

    /**
     * Work that must happen at once (the manual switch, reading the server, logging) runs on the
     * caller's thread, and the state change runs afterwards on the UI thread. The attempt current
     * at the call is captured as observed, so a failure event is ignored if the attempt was
     * replaced before the UI step ran.
     */
    public static void onEvent(final Activity activity, final String event) {
        if (activity == null) return;
        if ("EVENT_SwitchSDK_001300".equals(event)) {
            AccountForeground.requestManualSwitch();
            cancel();
        }
        // A negative value, such as the -1 returned when the bridge library failed to load, means
        // no attempt is created for this click.
        final int server = "Click_Login".equals(event)
                ? nativeLogin.selectedServer() : 0;
        if ("Click_Login".equals(event)) {
            Log.i(TAG, server >= 0
                    ? "Native login attempt observed"
                    : "Native login attempt unavailable: " + server);
        } else if ("EVENT_ACCOUNT_SERVER_FAIL_INIT_SOCKET".equals(event)
                || "EVENT_FAIL_GAME_SERVER_LOGIN".equals(event)) {
            Log.i(TAG, "Native transport failure observed");
        }
        final Attempt observed;
        synchronized (GATE) { observed = active; }
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                synchronized (GATE) {
                    if ("EVENT_SwitchSDK_001300".equals(event)) {
                        AccountForeground.cancelled();
                    } else if ("Click_Login".equals(event)) {
                        AccountForeground.cancelled();
                        cancel();
                        if (available(activity) && server >= 0)
                            active = new Attempt(activity, server);
                    } else if (active == null || active != observed
                            || active.activity.get() != activity) {
                        return;
                    } else if ("Loading_ConnectServer_CMsgAccountConnectEx_006"
                            .equals(event)) {
                        active.redirected = true;
                    } else if ("EVENT_ACCOUNT_SERVER_FAIL_INIT_SOCKET"
                            .equals(event)) {
                        // After a redirect, an account-socket failure is not retried, while a
                        // game-server login failure is retried either way.
                        if (!active.redirected) schedule(active);
                    } else if ("EVENT_FAIL_GAME_SERVER_LOGIN".equals(event)) {
                        schedule(active);
                    } else if ("EVENT_ACCOUNT_SERVER_FAIL_ACCOUNT"
                            .equals(event)) {
                        cancel();
                    }
                }
            }
        });
    }

    /**
     * Returns true when a retry is pending, telling the proof code to skip its own failure
     * handling for now.
     */
    static boolean proofTransportFailed(Activity activity) {
        synchronized (GATE) {
            if (active == null || active.activity.get() != activity)
                return false;
            Attempt attempt = active;
            boolean scheduled = schedule(attempt);
            if (scheduled && attempt.retry != null)
                attempt.retryOwesProof = true;
            return scheduled;
        }
    }

    /**
     * Proof has no second transport chance. Withdraw the native branch under
     * the same revision as the cancellation.
     */
    static boolean finishProofFailure(Activity activity) {
        // cancel runs before abortNativeLoginLater so that the abort captures the revision this
        // cancel produced. A stale attempt, with changed credentials or a hidden or closed screen,
        // is only cancelled and its native login is left alone.
        synchronized (GATE) {
            Attempt attempt = active;
            if (attempt == null || attempt.activity.get() != activity)
                return false;
            if (!current(attempt)) {
                cancel();
                return true;
            }
            cancel();
            abortNativeLoginLater(attempt.server);
            return true;
        }
    }

    /**
     * Retire the waiting proof and its pending retry atomically. A retry whose
     * proof had not yet been issued also counts as a failed wait.
     */
    public static void cancelAndFailWaitingProof() {
        synchronized (GATE) {
            // Read before cancel clears active, so its server is still known for the abort below.
            Attempt attempt = active;
            boolean failed = AccountProof.cancelWithoutSuccessor();
            if (attempt != null && attempt.retry != null && attempt.retryOwesProof)
                failed = true;
            cancel();
            if (!failed) return;
            Log.i(TAG, "Waiting proof failed with its screen");
            // Without an attempt there is no native branch to abort, so an empty proof is
            // published instead.
            if (attempt != null) abortNativeLoginLater(attempt.server);
            else AccountProof.publishFailure();
        }
    }

    /** Return a proof-waiting native branch to a retryable login state. */
    private static void abortNativeLoginLater(final int server) {
        // Captured on the calling thread; the GL task aborts only if no cancel and no new attempt
        // happened since, so a later login is not disturbed.
        final long failureRevision = revision;
        try {
            nativeLogin.runOnGl(new Runnable() {
                @Override public void run() {
                    synchronized (GATE) {
                        if (revision != failureRevision || active != null) return;
                        if (nativeLogin.abortLogin(server))
                            Log.i(TAG, "Failed proof returned to native login");
                    }
                }
            });
        } catch (Exception ignored) { }
    }

    /**
     * Even with no attempt it still bumps revision and cancels any proof request.
     */
    public static void cancel() {
        synchronized (GATE) {
            revision++;
            if (active != null && active.retry != null)
                handler.removeCallbacks(active.retry);
            active = null;
            AccountProof.cancel();
        }
    }

    /**
     * A screen can hold an attempt only while it is alive and isLoginVisible reports the login
     * view as shown.
     */
    private static boolean available(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed()
                && AshveilBranding.isLoginVisible();
    }

    /**
     * current also requires that the stored credentials still equal the snapshot, so a credential
     * change between scheduling and running drops the retry.
     */
    private static boolean current(Attempt attempt) {
        Activity activity = attempt.activity.get();
        return active == attempt && activity != null && available(activity)
                && attempt.credentials.same(AccountProof.Credentials.read(activity));
    }

    /**
     * Returns true when a retry is pending after the call. A pending retry is reused, a failure
     * after the one retry was spent returns false, and a stale attempt is cancelled with false.
     * Any proof request in flight is cancelled before the retry is posted.
     */
    private static boolean schedule(final Attempt attempt) {
        if (!current(attempt)) {
            cancel();
            return false;
        }
        if (attempt.retry != null) return true;
        if (attempt.retried) return false;
        attempt.retried = true;
        Log.i(TAG, "One transport retry scheduled");
        AccountProof.cancel();
        attempt.retry = new Runnable() {
            @Override public void run() {
                synchronized (GATE) {
                    if (!current(attempt)) {
                        if (active == attempt) cancel();
                        return;
                    }
                    // Clearing retry while retried stays true means a later failure gets no second
                    // retry.
                    attempt.retry = null;
                    attempt.retryOwesProof = false;
                    try {
                        nativeLogin.runOnGl(new Runnable() {
                            @Override public void run() {
                                synchronized (GATE) {
                                    // A cancel may land between posting and running, so the
                                    // attempt is checked again on the GL thread.
                                    if (active != attempt) return;
                                    attempt.redirected = false;
                                    if (!nativeLogin.reconnect(attempt.server)) {
                                        Log.i(TAG, "Native reconnect refused");
                                        cancel();
                                    } else {
                                        Log.i(TAG, "Native reconnect started");
                                    }
                                }
                            }
                        });
                    } catch (Exception ignored) {
                        cancel();
                    }
                }
            }
        };
        Toast.makeText(attempt.activity.get(),
                "Connection interrupted. Retrying once…",
                Toast.LENGTH_SHORT).show();
        // The retry runs on the main thread about one second later, unless cancel removes it
        // first.
        handler.postDelayed(attempt.retry, 1_000L);
        return true;
    }

    private static native int nativeSelectedServer();
    private static native boolean nativeReconnect(int serverId);
    private static native boolean nativeAbortLogin(int serverId);

    /**
     * Loads the bridge library on first use and tries again on later calls if loading failed;
     * until it loads, calls return -1 or false.
     */
    private static final class EngineLogin implements NativeLogin {
        private boolean loaded;

        private boolean load() {
            if (!loaded) {
                try {
                    System.loadLibrary("ashveil_login_retry");
                    loaded = true;
                } catch (LinkageError ignored) {
                    Log.i(TAG, "Retry bridge unavailable");
                    return false;
                }
            }
            return true;
        }

        @Override public int selectedServer() {
            return load() ? nativeSelectedServer() : -1;
        }

        @Override public boolean reconnect(int serverId) {
            return load() && nativeReconnect(serverId);
        }

        @Override public boolean abortLogin(int serverId) {
            return load() && nativeAbortLogin(serverId);
        }

        /**
         * Calls the engine helper's static runOnGl by reflection; a missing class or method
         * becomes an exception, which callers treat as a failed post.
         */
        @Override public void runOnGl(Runnable task) throws Exception {
            Class.forName("com.Tq.C3Engine.Cocos2dxHelper")
                    .getMethod("runOnGl", Runnable.class)
                    .invoke(null, task);
        }
    }
}
