/*
 * Fetches a short proof for the current account over HTTP on one background thread and passes the
 * result to the native engine by reflection, publishing an empty string when no proof can be
 * obtained. At most one Request is active, and generation is bumped on every cancel or new
 * request. finish publishes only for a request whose generation is still current and that is not
 * cancelled. setActiveCredentials cancels any request made for older credentials, and
 * transport-level failures are first offered to AccountLoginRetry, which may schedule a retry
 * instead of failing.
 */
package com.Tq.CQ2ClientAndroid;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

/**
 * Requests a fresh account proof for the active credentials and publishes
 * it, or an empty proof on failure, to the native engine.
 */
public final class AccountProof {
    private static final Object GATE = new Object();
    private static final String FAILURE =
            "Cannot verify your login. Please sign in again.";
    /**
     * One thread with a one-slot queue that discards the oldest waiting task, so at most one
     * request waits behind the running one; a discarded request never reaches finish.
     */
    static Executor worker = new ThreadPoolExecutor(1, 1, 0,
            TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1),
            new ThreadFactory() {
                @Override public Thread newThread(Runnable target) {
                    return new Thread(target, "AccountProof");
                }
            }, new ThreadPoolExecutor.DiscardOldestPolicy());
    static Transport transport = new HttpTransport();

    private static Request active;
    /**
     * Volatile so Credentials.read can return it without the lock; its initial empty account fails
     * valid.
     */
    private static volatile Credentials activeCredentials =
            new Credentials("", "");
    /**
     * Compared by finish and by the no-activity failure path to detect that they were superseded.
     */
    private static int generation;

    private AccountProof() {}

    final static class Credentials {
        final String account;
        final String password;

        Credentials(String accountName, String digest) {
            account = accountName;
            password = digest;
        }

        /**
         * Ignores the activity and returns the credentials last set through setActiveCredentials.
         */
        static Credentials read(Activity activity) {
            return activeCredentials;
        }

        boolean same(Credentials other) {
            return account.equals(other.account)
                    && password.equals(other.password);
        }

        /** A non-empty account and a 32-character lowercase hex digest. */
        boolean valid() {
            // For example, a 32-character digest containing an uppercase 'A' passes the length
            // check but fails the loop.
            if (account.length() == 0 || password.length() != 32) return false;
            for (int index = 0; index < password.length(); index++) {
                char value = password.charAt(index);
                if ((value < '0' || value > '9') && (value < 'a'
                        || value > 'f')) return false;
            }
            return true;
        }
    }

    interface Transport {
        String login(Activity activity, Credentials credentials,
                     Request request) throws Exception;
    }

    /**
     * connection is set by the transport while an exchange is open, so cancel on another thread
     * can disconnect it.
     */
    static final class Request {
        final WeakReference<Activity> activity;
        final Credentials credentials;
        final int generation;
        volatile boolean cancelled;
        volatile HttpURLConnection connection;

        Request(Activity source, Credentials proofFor, int current) {
            activity = new WeakReference<Activity>(source);
            credentials = proofFor;
            generation = current;
        }

        void cancel() {
            cancelled = true;
            // Read into a local once because the worker may clear the field at the same time.
            HttpURLConnection current = connection;
            if (current != null) current.disconnect();
        }
    }

    static void setActiveCredentials(String account, String digest) {
        Credentials next = new Credentials(account, digest);
        synchronized (GATE) {
            // Setting the same credentials again keeps the running request; a change bumps
            // generation so that any result for the old ones is dropped.
            if (activeCredentials.same(next)) return;
            activeCredentials = next;
            cancelLocked();
        }
    }

    public static void cancel() {
        synchronized (GATE) { cancelLocked(); }
    }

    /** Withdraw active proof without authorizing a replacement request. */
    static boolean cancelWithoutSuccessor() {
        synchronized (GATE) {
            boolean wasActive = active != null;
            cancelLocked();
            return wasActive;
        }
    }

    /** Publish an empty proof. */
    static void publishFailure() { publish(""); }

    /**
     * The caller must hold GATE.
     */
    private static void cancelLocked() {
        generation++;
        if (active != null) active.cancel();
        active = null;
    }

    /**
     * Can be called from any thread; a null activity fails at once, and otherwise begin runs on
     * the UI thread.
     */
    public static void request(final Activity activity) {
        if (activity == null) {
            failRequestWithoutActivity();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override public void run() { begin(activity); }
        });
    }

    /**
     * Cancels any pending proof and publishes an empty proof on the main
     * thread unless a newer request has started meanwhile.
     */
    private static void failRequestWithoutActivity() {
        final int invalidGeneration;
        synchronized (GATE) {
            cancelLocked();
            // Captured after the cancel, so a request started before the posted task runs makes
            // the comparison fail and is not answered with an empty proof.
            invalidGeneration = generation;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                synchronized (GATE) {
                    if (generation == invalidGeneration) publish("");
                }
            }
        });
    }

    /**
     * A repeated call for the same screen and credentials while a request is active is ignored.
     * Invalid credentials finish at once as a non-transport failure, so the failure toast shows
     * and no network call is made.
     */
    private static void begin(final Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            failRequestWithoutActivity();
            return;
        }
        final Credentials credentials;
        final Request request;
        synchronized (GATE) {
            credentials = Credentials.read(activity);
            if (active != null && active.activity.get() == activity
                    && active.credentials.same(credentials)) return;
            if (active != null) active.cancel();
            request = new Request(activity, credentials, ++generation);
            active = request;
        }
        if (!credentials.valid()) {
            finish(request, null, false);
            return;
        }
        Log.i("AshveilLoginRetry", "Fresh proof request started");
        worker.execute(new Runnable() {
            @Override public void run() {
                String proof = null;
                boolean transportFailure = false;
                try {
                    if (!request.cancelled)
                        proof = parseProof(credentials.account,
                                transport.login(activity, credentials, request));
                } catch (Exception failure) {
                    // Only plain I/O errors count as retryable transport failures; TLS errors,
                    // refused responses and any non-I/O exception are a final failure.
                    transportFailure = failure instanceof IOException
                            && !(failure instanceof SSLException)
                            && !(failure instanceof
                                    AshveilAuth.RefusedResponse);
                }
                // If the screen is gone, finish is never called and the request stays active until
                // the next cancel or request.
                Activity live = request.activity.get();
                if (live != null) {
                    final String finalProof = proof;
                    final boolean finalTransportFailure = transportFailure;
                    live.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            finish(request, finalProof,
                                    finalTransportFailure);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the UI thread and drops stale or cancelled requests silently. A closed screen gets
     * an empty proof, and a result for credentials other than the current ones is dropped without
     * publishing.
     */
    private static void finish(Request request, String proof,
                               boolean transportFailure) {
        Activity activity = request.activity.get();
        synchronized (GATE) {
            if (active != request || request.generation != generation
                    || request.cancelled) return;
            active = null;
            if (activity == null || activity.isFinishing()
                    || activity.isDestroyed()) {
                Log.i("AshveilLoginRetry", "Proof request ended with its screen");
                publish("");
                return;
            }
            if (!request.credentials.same(Credentials.read(activity)))
                return;
        }
        // If a retry gets scheduled, schedule has already cancelled the proof, so nothing is
        // published now.
        if (proof == null && transportFailure) {
            Log.i("AshveilLoginRetry", "Proof transport failure observed");
            if (AccountLoginRetry.proofTransportFailed(activity)) return;
        }
        if (proof == null) {
            synchronized (GATE) {
                // Checked again because proofTransportFailed cancels, and so bumps generation,
                // when the attempt was stale; the toast is then skipped.
                if (request.generation != generation || request.cancelled)
                    return;
            }
            Toast.makeText(activity, FAILURE,
                    Toast.LENGTH_LONG).show();
            // When the retry logic owns this screen's attempt it cancels, which bumps generation
            // and skips the publish below; otherwise an empty proof is published.
            if (AccountLoginRetry.finishProofFailure(activity)) return;
        }
        synchronized (GATE) {
            if (request.generation != generation || request.cancelled)
                return;
            if (proof == null) publish("");
            else {
                Log.i("AshveilLoginRetry", "Fresh proof accepted");
                publish(proof);
            }
        }
    }

    /**
     * Calls the engine's static nativeSetUnionToken by reflection; if the class or method cannot
     * be reached, nothing is published.
     */
    private static void publish(String proof) {
        try {
            Class.forName("com.Tq.C3Engine.RelayNative")
                    .getMethod("nativeSetUnionToken", String.class)
                    .invoke(null, proof);
        } catch (Exception ignored) {
        }
    }

    /**
     * Example: "ok user1 0123456789abcdef" with wantedAccount "user1" yields the token. With limit
     * -1 a trailing space keeps an empty fourth field, so "ok user1 0123456789abcdef " returns
     * null.
     */
    static String parseProof(String wantedAccount, String response) {
        if (response == null) return null;
        String[] fields = response.split(" ", -1);
        if (fields.length != 3 || !"ok".equals(fields[0])
                || !wantedAccount.equals(fields[1])
                || fields[2].length() != 16) return null;
        for (int index = 0; index < fields[2].length(); index++) {
            char value = fields[2].charAt(index);
            if ((value < '0' || value > '9') && (value < 'a'
                    || value > 'f')) return null;
        }
        return fields[2];
    }

    private static final class HttpTransport implements Transport {
        @Override public String login(Activity activity,
                                      Credentials credentials,
                                      Request request) throws Exception {
            // The endpoint is read from a bundled asset on every call.
            byte[] form = AshveilAuth.form(credentials.account,
                    credentials.password, "", false);
            InputStream stream = activity.getAssets()
                    .open("auth_endpoint.txt");
            HttpURLConnection connection = AshveilAuth.open(
                    AshveilAuth.endpoint(stream, false), form.length);
            // Stored on the request so Request.cancel can disconnect it; the cancelled check below
            // covers a cancel that came before the field was set.
            request.connection = connection;
            try {
                if (request.cancelled) throw new IOException("Cancelled");
                return AshveilAuth.exchange(connection, form);
            } finally {
                request.connection = null;
                connection.disconnect();
            }
        }
    }
}
