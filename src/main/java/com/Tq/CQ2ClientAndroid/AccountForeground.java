/*
 * Restores a game session after the app returns from the background. entered() records the world
 * server on the GL thread. paused() marks the session as paused, and resumed() builds a Recovery
 * that polls the native side through prepareResume. The login flow is then gated by allowLogin,
 * authorized and start until AccountLoginRetry reconnects to the saved server. Recovery steps are
 * posted to a main-looper Handler through later(), which keeps one pending step per Recovery and
 * skips it once current() fails.
 */
package com.Tq.CQ2ClientAndroid;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public final class AccountForeground {
    /**
     * Recovery phases advance INSPECTING, then WAITING (native status 2), AUTHENTICATING
     * (allowLogin), READY (authorized) and CONNECTING (reconnect started).
     */
    private static final int INSPECTING = -1;
    private static final int AUTHENTICATING = 1;
    private static final int WAITING = 0;
    private static final int READY = 2;
    private static final int CONNECTING = 3;

	/**
	 * Snapshot taken when the world is entered. server stays -1 until the GL-thread read arrives
	 * with unchanged credentials, and resumeSession ignores any session whose server is below 0.
	 */
	private static final class Session {
		final WeakReference<Activity> activity;
		final AccountProof.Credentials credentials;
        int server = -1;
        boolean paused;

        Session(Activity activity) {
            this.activity = new WeakReference<>(activity);
            credentials = AccountProof.Credentials.read(activity);
        }
    }

	/**
	 * Volatile because the GL-thread runnable in inspect reads it. While it is true, current()
	 * rejects every recovery; useSavedLoginForSdkSwitch consumes it and entered resets it.
	 */
	private static volatile boolean userSwitchRequested;

	/**
	 * Only the instance held in recovery is live. cancelled is volatile for the GL-thread check.
	 * sdkWaiting and sdkSwitchWaiting remember a login or switch that arrived during inspection,
	 * so it can be replayed later.
	 */
	private static final class Recovery {
		final Session session;
		final Authorization authorization = new Authorization();
		final long started = SystemClock.elapsedRealtime();
        volatile boolean cancelled;
        boolean sdkWaiting;
        boolean sdkSwitchWaiting;
        int phase = INSPECTING;
        long authorized;
        Runnable scheduled;

        Recovery(Session session) {
            this.session = session;
        }
    }

	/**
	 * engine is a non-final package field, so another implementation can be assigned in its place.
	 */
	interface NativeSession {
		void runOnGl(Runnable action) throws Exception;
		int worldServer();
		int prepareResume(int server);
	}

	/**
	 * Lets a cancel reach an HTTP request whether the cancel runs before or after the connection
	 * is bound. Both fields are volatile, so in either order at least one side sees the other and
	 * disconnects.
	 */
	static final class Authorization {
		volatile HttpURLConnection connection;
        volatile boolean cancelled;

        void bind(HttpURLConnection connection) {
            this.connection = connection;
            if (cancelled) {
                connection.disconnect();
            }
        }

        void cancel() {
            cancelled = true;
            HttpURLConnection current = connection;
            if (current != null) {
                current.disconnect();
            }
        }
    }

    static NativeSession engine = new EngineSession();
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Starts true, so logins before the first pause are not deferred.
	 */
	private static boolean foreground = true;
	private static Session session;
	private static boolean deferredSwitch;
    /**
     * Activity whose login was refused while in the background; resumed() replays it for that same
     * activity.
     */
    private static WeakReference<Activity> deferredLogin = new WeakReference<>(null);
	private static Recovery recovery;

	private AccountForeground() {}

    public static void entered(final Activity activity) {
        if (activity == null) {
            return;
        }
        // All state changes happen on the UI thread; only the server read runs on the GL thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                userSwitchRequested = false;
                deferredSwitch = false;
                deferredLogin.clear();
                clearRecovery();
                final Session entered = new Session(activity);
                session = entered;
                try {
                    engine.runOnGl(new Runnable() {
                        public void run() {
                            final int server = engine.worldServer();
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The identity check drops the result if another entered() or
                                    // destroyed() replaced the session, or if the account changed,
                                    // before the GL read came back.
                                    if (session == entered
                                            && entered.credentials.same(AccountProof.Credentials.read(activity))) {
                                        entered.server = server;
                                    }
                                    Log.i("AshveilForeground", "Entered-world snapshot: " + server);
                                }
                            });
                        }
                    });
                } catch (Exception unavailable) {
                    // Without the GL helper there is no snapshot, so resume recovery is not
                    // attempted.
                    session = null;
                }
            }
        });
    }

	/**
	 * Leaving the foreground clears any recovery and fails any proof retry that is still waiting.
	 */
	public static void paused(Activity activity) {
        Log.i("AshveilForeground", "Activity paused");
        foreground = false;
		clearRecovery();
        if (session != null && session.activity.get() == activity) {
            session.paused = true;
        }
        AccountLoginRetry.cancelAndFailWaitingProof();
    }

	public static void destroyed(Activity activity) {
        paused(activity);
        session = null;
        // Only this activity's deferred login is dropped; one belonging to another activity
        // survives.
        if (deferredLogin.get() == activity) {
            deferredLogin.clear();
        }
    }

	public static void resumed(Activity activity) {
		foreground = true;
		Log.i("AshveilForeground", "Activity resumed");
        // resumeSession runs first, so a recovery it creates already exists when the deferred
        // login or switch is replayed.
        resumeSession(activity);
		if (deferredLogin.get() == activity) {
			deferredLogin.clear();
			boolean switchAccount = deferredSwitch;
			deferredSwitch = false;
			if (switchAccount) {
				AccountLogin.switchAccount(activity);
			} else {
				AccountLogin.login(activity);
			}
        }
    }

    private static void resumeSession(Activity activity) {
        Session current = session;
        // Recovery needs a paused session for this activity with a server snapshot already
        // recorded.
        if (current == null || !current.paused || current.server < 0 || current.activity.get() != activity) {
            return;
        }
        current.paused = false;
        // A finishing activity or a different signed-in account drops the snapshot instead of
        // restoring it.
        if (!available(activity) || !current.credentials.same(AccountProof.Credentials.read(activity))) {
            session = null;
            return;
        }
        final Recovery returning = new Recovery(current);
        // clearRecovery nulls recovery, so it must run before the new instance is stored.
        clearRecovery();
        recovery = returning;
        later(returning, new Runnable() {
            public void run() {
                inspect(returning);
			}
		}, 1000L);
	}

	/**
	 * Inspection stops after 12 s from the Recovery start. Status 2 leads to login; any other
	 * non-negative status is polled every 500 ms, except status 1, which stops being polled once 5
	 * s have passed. For example, status 1 at 3 s polls again, while status 1 at 6 s finishes; a
	 * negative status finishes at once.
	 */
	private static void inspect(final Recovery returning) {
		if (!current(returning)) {
            return;
        }
        if (SystemClock.elapsedRealtime() - returning.started > 12000L) {
            finishInspection(returning);
            return;
        }
        try {
            engine.runOnGl(new Runnable() {
                public void run() {
                    // Only volatile flags are read here, because this runs on the GL thread.
                    if (returning.cancelled || userSwitchRequested) {
                        return;
                    }
                    final int status = engine.prepareResume(returning.session.server);
                    final Activity activity = returning.session.activity.get();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
						public void run() {
                            if (!current(returning)) {
								return;
							}
                            Log.i("AshveilForeground", "Native return state: " + status);
							if (status == 2) {
								// Dropping the session stops a later resume from starting a second
								// recovery from the same snapshot.
								session = null;
                                returning.phase = WAITING;
                                later(returning, new Runnable() {
                                    public void run() {
                                        // If allowLogin already advanced the phase during the 500
                                        // ms delay, the login call is skipped so it is not made
                                        // twice.
                                        if (returning.phase == WAITING) {
                                            if (returning.sdkSwitchWaiting) {
                                                AccountLogin.switchAccount(activity);
											} else {
                                                AccountLogin.login(activity);
                                            }
                                        }
                                    }
                                }, 500L);
                                return;
							} else if (status >= 0
									&& (status != 1
											|| SystemClock.elapsedRealtime() - returning.started < 5000L)) {
								// Native side is still settling; poll again shortly.
								later(returning, new Runnable() {
									public void run() {
										inspect(returning);
									}
                                }, 500L);
                            } else {
                                finishInspection(returning);
                            }
                        }
                    });
                }
            });
        } catch (Exception failed) {
            // Failing to reach the GL thread abandons the recovery.
            clearRecovery();
        }
    }

    /**
     * A pending manual switch is consumed and refused. A live recovery for this activity records
     * that a switch is waiting. A paused session in the background with the same account sets
     * deferredSwitch, which resumed() only acts on when deferredLogin also points at this
     * activity.
     */
    static boolean useSavedLoginForSdkSwitch(Activity activity) {
        if (userSwitchRequested) {
            userSwitchRequested = false;
            return false;
        }

        Recovery current = recovery;
        if (current != null && current(current) && current.session.activity.get() == activity) {
			current.sdkSwitchWaiting = true;
			return true;
		}
		Session entered = session;
		if (!foreground && entered != null && entered.paused && entered.activity.get() == activity
				&& entered.credentials.same(AccountProof.Credentials.read(activity))) {
			deferredSwitch = true;
			return true;
		}
		return false;
	}

	static void requestManualSwitch() {
		userSwitchRequested = true;
	}

	/**
	 * True only while authenticating a recovery whose login was started by a switch.
	 */
	static boolean requiresSdkSwitchCallback(Activity activity) {
		Recovery current = recovery;
		return current != null && current(current) && current.session.activity.get() == activity
                && current.phase == AUTHENTICATING && current.sdkSwitchWaiting;
    }

    static boolean allowLogin(Activity activity) {
        if (!foreground) {
			// The login is remembered and refused; resumed() replays it for this activity.
			deferredLogin = new WeakReference<>(activity);
			return false;
		}
		Recovery current = recovery;
		if (current == null) {
			// With no recovery this is an ordinary login, so the snapshot is dropped and no later
			// resume tries to restore it.
			session = null;
			return true;
		}
		if (!current(current) || current.session.activity.get() != activity) {
			clearRecovery();
			session = null;
			return true;
		}
		// During inspection the request is recorded, and finishInspection replays it.
		if (current.phase == INSPECTING) {
			current.sdkWaiting = true;
			return false;
		}
		// AUTHENTICATING, READY and CONNECTING refuse duplicate logins; only WAITING lets one
		// through.
		if (current.phase != WAITING) {
			return false;
		}
        current.phase = AUTHENTICATING;
        Log.i("AshveilForeground", "Foreground authentication started");
			return true;
	}

	/**
	 * Accepted only while authenticating the live recovery for the same activity; the start time
	 * opens start()'s 10 s window.
	 */
	static void authorized(final Activity activity) {
        final Recovery returning = recovery;
        if (returning == null || !current(returning)
                || returning.phase != AUTHENTICATING || returning.session.activity.get() != activity) {
            return;
        }
        returning.phase = READY;
        returning.authorized = SystemClock.elapsedRealtime();
        later(returning, new Runnable() {
			public void run() {
				start(returning, activity);
			}
		}, 500L);
    }

	/**
	 * start() retries every 500 ms while startAutomatic reports false. For example, with
	 * authorization at t, attempts run at t+0.5 s, t+1 s and so on, and the first one after t+10 s
	 * clears the recovery instead. Once a reconnect starts, the recovery is cleared 45 s later
	 * unless something clears it sooner.
	 */
	private static void start(final Recovery returning, final Activity activity) {
		if (!current(returning) || returning.phase != READY) {
			return;
		}
		if (SystemClock.elapsedRealtime() - returning.authorized > 10000L) {
			clearRecovery();
			return;
		}
		AccountLoginRetry.startAutomatic(activity, returning.session.server, new AccountLoginRetry.StartResult() {
			public void finished(boolean started) {
				if (!current(returning)) {
					return;
				}
				if (started) {
					returning.phase = CONNECTING;
					Log.i("AshveilForeground", "Foreground reconnect started");
					later(returning, new Runnable() {
						public void run() {
							clearRecovery();
						}
					}, 45000L);
				} else {
					later(returning, new Runnable() {
						public void run() {
							start(returning, activity);
						}
					}, 500L);
				}
			}
		});
	}

	/**
	 * Resets recovery, snapshot and any deferred login or switch.
	 */
	static void cancelled() {
		if (recovery != null) {
            Log.i("AshveilForeground", "Foreground recovery cancelled");
        }
        clearRecovery();
        session = null;
		deferredLogin.clear();
		deferredSwitch = false;
	}

	/**
	 * The handle is handed out only during AUTHENTICATING, so a request can be bound to the
	 * current attempt.
	 */
	static Authorization authorization(Activity activity) {
		Recovery current = recovery;
		return current != null && current(current) && current.phase == AUTHENTICATING
				&& current.session.activity.get() == activity ? current.authorization : null;
    }

    /**
     * A null authorization is always accepted. Otherwise it must still be the live recovery's
     * handle, so responses from a cleared recovery are rejected.
     */
    static boolean accepts(Activity activity, Authorization authorization) {
        return authorization == null || authorization(activity) == authorization;
    }

    private static void finishInspection(Recovery returning) {
        Activity activity = returning.session.activity.get();
        // The flags and current() are read before clearRecovery, because clearing makes current()
        // false.
        boolean login = (returning.sdkWaiting || returning.sdkSwitchWaiting) && current(returning);
        boolean switchAccount = returning.sdkSwitchWaiting;
        clearRecovery();
		if (login) {
			if (switchAccount) {
				AccountLogin.switchAccount(activity);
			} else {
				AccountLogin.login(activity);
			}
        }
    }

    private static boolean available(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Besides answering, this clears the recovery and snapshot when the account has changed.
     */
    private static boolean current(Recovery returning) {
        Activity activity = returning.session.activity.get();
        if (recovery != returning || returning.cancelled || userSwitchRequested || !foreground
                || !available(activity)) {
            return false;
        }
        // A different signed-in account invalidates the pending recovery.
        if (!returning.session.credentials.same(AccountProof.Credentials.read(activity))) {
            clearRecovery();
            session = null;
            return false;
        }
        return true;
	}

	/**
	 * Replacing the previous pending step leaves at most one queued per Recovery. The wrapper
	 * rechecks current() when it runs, so steps for a cleared or stale recovery do nothing.
	 */
	private static void later(final Recovery returning, final Runnable action, long delay) {
		if (returning.scheduled != null) {
			handler.removeCallbacks(returning.scheduled);
		}
		returning.scheduled = new Runnable() {
			public void run() {
				if (current(returning)) {
					action.run();
				}
			}
		};
		handler.postDelayed(returning.scheduled, delay);
	}

	/**
	 * Marking the recovery cancelled stops the GL runnable, cancel() disconnects any bound
	 * request, and removing the callback drops the pending step.
	 */
	private static void clearRecovery() {
		if (recovery != null) {
			recovery.cancelled = true;
			recovery.authorization.cancel();
			if (recovery.scheduled != null) {
				handler.removeCallbacks(recovery.scheduled);
			}
        }
        recovery = null;
    }

    /**
     * Loads the native library lazily. worldServer and prepareResume return -1 when it cannot
     * load, which resumeSession treats as no snapshot and inspect treats as finished. runOnGl
     * calls the engine helper reflectively, and any reflection failure is thrown to the callers.
     */
    private static final class EngineSession implements NativeSession {
        boolean loaded;

        private boolean load() {
			if (!loaded) {
				try {
                    System.loadLibrary("ashveil_login_retry");
					loaded = true;
                } catch (LinkageError unavailable) {
                    return false;
                }
            }
            return true;
        }

        public void runOnGl(Runnable action) throws Exception {
            Class<?> helper = Class.forName("com.Tq.C3Engine.Cocos2dxHelper");
            helper.getMethod("runOnGl", Runnable.class).invoke(null, action);
        }

        public int worldServer() {
            return load() ? nativeWorldServer() : -1;
        }

        public int prepareResume(int server) {
			return load() ? nativePrepareResume(server) : -1;
		}
	}

	private static native int nativeWorldServer();
    private static native int nativePrepareResume(int server);
}
