/*
 * Drives the account sign-in and registration flow on the main thread. start chooses between three
 * routes: a silent sign-in with stored proof credentials, a saved-account picker, or a manual
 * form. Each route ends in send, which runs the HTTP exchange on a background thread and posts the
 * reply back to the UI thread. There, done parses the reply, updates saved accounts and invokes a
 * native login or switch callback by reflection. The static fields are read and written on the
 * main thread, and background threads reach them only through runOnUiThread. A successful callback
 * starts a periodic renewal that re-authenticates with stored credentials while the login screen
 * is visible.
 */
package com.Tq.CQ2ClientAndroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.List;

public final class AccountLogin {
    /**
     * Used both as the repost delay of the renewal runnable and as the minimum age of the last
     * authorization before renewLoginIfDue contacts the server again.
     */
    private static final long RENEW_INTERVAL_MS = 30_000L;
    /**
     * Held weakly so a dialog of a destroyed activity is not kept alive; start checks it to avoid
     * stacking a second dialog over one that is showing.
     */
    private static WeakReference<Dialog> openDialog = new WeakReference<>(null);
    /**
     * The single outstanding sign-in request, or null. send refuses to start another while it is
     * set, and a posted result is dropped unless it still equals the request that produced it.
     */
    private static LoginRequest inFlight;
    private static final Handler renewalHandler = new Handler(Looper.getMainLooper());
    private static WeakReference<Activity> renewalActivity = new WeakReference<>(null);
    /**
     * elapsedRealtime stamp of the last successful sign-in or renewal, so time spent asleep counts
     * toward the interval.
     */
    private static long lastAuthorization;
    /**
     * True while a renewal thread runs, which keeps later ticks from starting an overlapping one.
     */
    private static boolean renewing;
    // Bumped on every stop so results of older renewal threads are ignored.
    private static int renewalGeneration;
    /**
     * Ticks every RENEW_INTERVAL_MS on the main looper. It stops itself once the owning activity
     * is finishing or destroyed, and otherwise reposts whether or not a renewal was actually sent.
     */
    private static final Runnable renewal = new Runnable() {
        public void run() {
            Activity activity = renewalActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                stopLoginRenewal();
                return;
            }
            renewLoginIfDue();
            renewalHandler.postDelayed(this, RENEW_INTERVAL_MS);
        }
    };

    public static void login(Activity activity) {
        start(activity, false);
    }

    public static void switchAccount(Activity activity) {
        start(activity, true);
    }

    /**
     * The work runs inside runOnUiThread so the static state is touched only on the main thread,
     * whichever thread called login or switchAccount.
     */
    private static void start(Activity activity, boolean switchAccount) {
        activity.runOnUiThread(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            // When this is true, the saved-credential shortcut and the allowLogin gate are both
            // bypassed, so the user ends on the picker or the form.
            boolean foregroundRequired = switchAccount
                    && !AccountForeground.useSavedLoginForSdkSwitch(activity);
            if (foregroundRequired) AccountForeground.cancelled();
            // A second call while this activity's dialog is already on screen does nothing, rather
            // than opening another dialog.
            Dialog visible = openDialog.get();
            if (visible != null && visible.isShowing()
                    && visible.getOwnerActivity() == activity)
                return;
            // A pending request for the same activity that AccountForeground still accepts is left
            // to finish. Any other request is cancelled through its transport and forgotten, and
            // its later result fails the inFlight identity check in send.
            if (inFlight != null) {
                if (inFlight.activity == activity
                        && AccountForeground.accepts(activity, inFlight.recovery))
                    return;
                inFlight.transport.cancel();
                inFlight = null;
            }
            if (!foregroundRequired && !AccountForeground.allowLogin(activity))
                return;
            AshveilBranding.show(activity);
            // Any scheduled retry and the renewal loop stop before a fresh sign-in, so the old
            // session is not renewed while a new one is chosen.
            AccountLoginRetry.cancel();
            stopLoginRenewal();
            AccountProof.Credentials proof
                    = AccountProof.Credentials.read(activity);
            // Silent path: with a foreground authorization and a valid stored proof, the request
            // is sent with no dialog and SaveAccount.KEEP, which leaves the saved list untouched.
            // On failure, done falls back to the picker.
            if (!foregroundRequired
                    && AccountForeground.authorization(activity) != null
                    && proof.valid()) {
                send(activity, null, proof.account, proof.password,
                        false, switchAccount, "", SaveAccount.KEEP);
                return;
            }
            picker(activity, switchAccount);
        });
    }

    /**
     * An empty saved list goes straight to the manual form, which also guarantees AccountPicker a
     * non-empty list for its initial selection.
     */
    private static void picker(Activity activity, boolean switchAccount) {
        SavedAccounts accounts = new SavedAccounts(activity);
        List<String> names = accounts.names();
        if (names.isEmpty()) {
            form(activity, switchAccount, false, "");
            return;
        }
        new AccountPicker(activity, switchAccount, accounts, names).show();
    }

    /**
     * Builds either the sign-in form or the registration form in a new dialog; the account
     * argument prefills the username field.
     */
    private static void form(Activity activity, boolean switchAccount, boolean register, String account) {
        boolean accounts = !register && !new SavedAccounts(activity).names().isEmpty();
        // Close and back-cancel are offered only for a switch, for a registration form (back to
        // sign-in) or when saved accounts exist (back to the picker). A first sign-in with no
        // saved accounts cannot be dismissed.
        boolean close = switchAccount || register || accounts;
        Dialog dialog = dialog(activity, true, register, close);
        EditText u = (EditText) view(dialog, "nd_et_login_account");
        EditText p = (EditText) view(dialog, "nd_et_login_password");
        u.setText(account);
        View c = view(dialog, "nd_iv_dialog_close");
        c.setVisibility(close ? View.VISIBLE : View.GONE);
        // Where close or cancel leads: registration returns to the sign-in form, sign-in with
        // saved accounts returns to the picker, and otherwise nothing further opens.
        Runnable back = () -> {
            if (register) form(activity, switchAccount, false, "");
            else if (accounts) picker(activity, switchAccount);
        };
        c.setOnClickListener(v -> {
            dialog.dismiss();
            back.run();
        });
        view(dialog, "nd_tv_confirm_btn_confirm").setOnClickListener(v
                -> submit(activity, dialog, u, p, register, switchAccount));
        // The link toggles modes, so from registration it leads back to an empty sign-in form.
        view(dialog, "nd_tv_fast_register_link").setOnClickListener(v -> {
            dialog.dismiss();
            form(activity, switchAccount, !register, "");
        });
        dialog.setOnCancelListener(d -> back.run());
        show(dialog);
    }

    /**
     * Validates input and shows any problem in the dialog instead of sending. Only the account is
     * trimmed; the password is used exactly as typed.
     */
    private static void submit(Activity activity, Dialog dialog,
                               EditText usernameField, EditText passwordField,
                               boolean register, boolean switchAccount) {
        String account = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        String email = "";
        // Registration is validated first, so its error message wins over the generic empty-field
        // message below.
        if (register) {
            String value = AshveilAccountUi.registrationField(
                    dialog, "ashveil.account.email").getText().toString();
            String error = AshveilRegistration.error(
                    account, value, password,
                    AshveilAccountUi.registrationField(
                            dialog,
                            "ashveil.account.confirm").getText().toString());
            if (error != null) {
                AshveilAccountUi.message(dialog, error);
                return;
            }
            email = AshveilRegistration.email(value);
        }
        if (account.isEmpty() || password.isEmpty()) {
            AshveilAccountUi.message(dialog,
                    "Enter your account and password.");
            return;
        }
        // The remember checkbox decides whether done adds the account to the saved list or removes
        // it after a successful sign-in.
        SaveAccount save = AshveilAccountUi.remember(dialog)
                ? SaveAccount.REMEMBER : SaveAccount.FORGET;
        // Only the MD5 hex of the password leaves this method, and that hashed value is what done
        // stores when remembering the account.
        send(activity, dialog, account, md5(password), register,
                switchAccount, email, save);
    }

    /**
     * Starts at most one network request at a time. Extra calls while one is pending are ignored,
     * so a double tap on confirm sends once.
     */
    private static void send(final Activity activity, final Dialog dialog,
                             final String account, final String password,
                             final boolean register, final boolean switchAccount,
                             final String email, final SaveAccount save) {
        if (inFlight != null) return;
        // Focus is cleared and the soft keyboard hidden before the request starts.
        if (dialog != null) {
            dialog.getWindow().getDecorView().clearFocus();
            InputMethodManager input = activity.getSystemService(
                    InputMethodManager.class);
            if (input != null) {
                input.hideSoftInputFromWindow(
                        dialog.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
        // LoginRequest captures the foreground authorization at send time. inFlight is set before
        // the thread starts so start can cancel the request.
        final LoginRequest request = new LoginRequest(activity);
        inFlight = request;
        AshveilAccountUi.pending(dialog, true, register);
        // Back cannot dismiss the dialog while the request runs; done restores cancelability
        // afterward.
        setRequestCancelable(dialog, false);
        new Thread(new Runnable() {
            public void run() {
                String result;
                try {
                    result = get(activity, account, password,
                            register, email, request.transport);
                } catch (Exception e) {
                    // Any exception, including cancellation or unavailable endpoints, becomes an
                    // "err " reply so done shows it as the message.
                    result = register
                            ? "err Account creation is temporarily unavailable. Please try again."
                            : "err Cannot reach the server";
                }
                final String response = result;
                activity.runOnUiThread(() -> {
                    // A request cancelled or replaced in start is no longer inFlight, so its
                    // result is dropped without touching the UI.
                    if (inFlight != request) return;
                    inFlight = null;
                    if (AccountForeground.accepts(
                            activity, request.recovery)) {
                        done(activity, dialog, account, password,
                                response, switchAccount,
                                register, save);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the main thread with the raw reply. A reply counts as success only when it has
     * exactly three space-separated tokens and AccountProof accepts its proof for the second
     * token.
     */
    private static void done(Activity activity, Dialog dialog,
                             String account, String password,
                             String response, boolean switchAccount,
                             boolean register, SaveAccount save) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        AshveilAccountUi.pending(dialog, false, register);
        // Cancelability returns to whatever the close button allowed when the dialog was built.
        if (dialog != null) {
            dialog.setCancelable(view(dialog,
                    "nd_iv_dialog_close").getVisibility() == View.VISIBLE);
        }
        // The -1 limit keeps trailing empty tokens. For example, "a 42 " splits into three parts
        // with an empty third token, while "a 42" yields two parts and fails the length check.
        String[] parts = response.split(" ", -1);
        String uin = parts.length == 3 ? parts[1] : "";
        if (!uin.isEmpty()
                && AccountProof.parseProof(uin, response) != null) {
            AccountProof.setActiveCredentials(uin, password);
            // KEEP, used by the silent path, skips the saved list. FORGET removes the account only
            // if it is currently saved, so an unsaved account raises no removal warning.
            if (save != SaveAccount.KEEP) {
                SavedAccounts accounts = new SavedAccounts(activity);
                if (save == SaveAccount.REMEMBER
                        && !accounts.remember(uin, password)) {
                    Toast.makeText(activity,
                            "Signed in, but this account could not be saved on this device.",
                            Toast.LENGTH_LONG).show();
                } else if (save == SaveAccount.FORGET
                        && accounts.names().contains(uin)
                        && !accounts.forget(uin)) {
                    Toast.makeText(activity,
                            "This device could not remove the saved sign-in.",
                            Toast.LENGTH_LONG).show();
                }
            }
            if (register) {
                Toast.makeText(activity,
                        "Account created. Welcome to Ashveil Online.",
                        Toast.LENGTH_LONG).show();
            }
            if (dialog != null) dialog.dismiss();
            // The switch callback is chosen for an explicit switch, or when AccountForeground asks
            // for it even on a plain login call.
            boolean switched = switchAccount
                    || AccountForeground.requiresSdkSwitchCallback(activity);
            String callback = switched
                    ? "nativeChannelCommonSdkOnSwitchAccount"
                    : "nativeChannelCommonSdkOnLogin";
            if (switched && AccountForeground.authorization(activity) != null) {
                Log.i("AshveilForeground",
                        "Foreground SDK switch callback");
            }
            // The native entry point is found by reflection and receives the account, the value of
            // ChannelAdapter.GetAppId() and the third reply token. Renewal and authorized() follow
            // only if the call succeeds; a failure is just logged.
            try {
                Class.forName("com.Tq.C3Engine.RelayNative").getMethod(callback,
                                int.class, String.class, String.class, String.class, String.class)
                        .invoke(null, 1, uin, ChannelAdapter.GetAppId(), parts[2], "");
                startLoginRenewal(activity);
                AccountForeground.authorized(activity);
            } catch (Exception e) {
                Log.e("AccountLogin", callback, e);
            }
            return;
        }
        // Every failure reaches here, including replies whose proof is rejected. A reply prefixed
        // "err " shows its own text, so "err Cannot reach the server" shows "Cannot reach the
        // server".
        AccountForeground.cancelled();
        String message = response.startsWith("err ")
                ? response.substring(4)
                : "Unable to sign in. Please try again.";
        AshveilAccountUi.message(dialog, message);
        // No dialog means this was the silent stored-proof sign-in, so the error is toasted and
        // the picker opens for a manual choice.
        if (dialog == null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            picker(activity, switchAccount);
            return;
        }
        // If the dialog has this text view, the alternate-account link is repurposed to reopen the
        // password form with the account prefilled.
        if (!(view(dialog, "nd_other_account_login") instanceof TextView)) return;
        TextView password_mode = (TextView) view(dialog, "nd_other_account_login");
        password_mode.setText("Use password");
        password_mode.setOnClickListener(v -> {
            dialog.dismiss();
            form(activity, switchAccount, false, account);
        });
    }

    /**
     * Calling stop first bumps the generation and clears pending ticks, so only one loop is ever
     * scheduled.
     */
    private static void startLoginRenewal(Activity activity) {
        stopLoginRenewal();
        renewalActivity = new WeakReference<>(activity);
        lastAuthorization = SystemClock.elapsedRealtime();
        renewalHandler.postDelayed(renewal, RENEW_INTERVAL_MS);
    }

    /**
     * Increments the generation so results from renewal threads already running are discarded. It
     * also clears renewing so a new loop can start a renewal at once.
     */
    public static void stopLoginRenewal() {
        renewalGeneration++;
        renewalHandler.removeCallbacks(renewal);
        renewalActivity.clear();
        renewing = false;
    }

    /**
     * Does nothing unless an activity is registered, no sign-in is pending, no renewal is running,
     * the login screen is visible and at least RENEW_INTERVAL_MS has passed. For example, a tick
     * 29,999 ms after the last authorization is skipped and the next tick 30 s later sends.
     */
    public static void renewLoginIfDue() {
        Activity activity = renewalActivity.get();
        if (activity == null || inFlight != null || renewing
                || !AshveilBranding.isLoginVisible()
                || SystemClock.elapsedRealtime() - lastAuthorization
                < RENEW_INTERVAL_MS) {
            return;
        }
        AccountProof.Credentials session
                = AccountProof.Credentials.read(activity);
        // The stored credentials are read on the main thread and copied into locals before the
        // thread starts.
        if (!session.valid()) return;
        String account = session.account;
        String password = session.password;
        // Snapshot compared on return: if stop or a new start ran meanwhile, the result is ignored
        // and renewing keeps the state the newer call set.
        int generation = renewalGeneration;
        renewing = true;
        new Thread(new Runnable() {
            public void run() {
                boolean authorized = false;
                try {
                    // A null authorization means this request is neither bound to nor cancellable
                    // through AccountForeground. Any exception just counts as a failed renewal.
                    authorized = AccountProof.parseProof(
                            account,
                            get(activity, account,
                                    password, false, "", null)) != null;
                } catch (Exception ignored) {
                }
                final boolean result = authorized;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (generation != renewalGeneration) return;
                        renewing = false;
                        // A failure leaves lastAuthorization unchanged, so the next tick finds the
                        // renewal due and tries again.
                        if (result) {
                            lastAuthorization = SystemClock.elapsedRealtime();
                            Log.i("AccountLogin",
                                    "Login authorization renewed");
                        } else {
                            Log.w("AccountLogin",
                                    "Login authorization renewal failed; will retry");
                        }
                    }
                });
            }
        }, "AshveilLoginRenewal").start();
    }

    /**
     * A blocking HTTP exchange, called only from background threads. The endpoint is read from the
     * auth_endpoint.txt asset and chosen by the register flag.
     */
    private static String get(Context context, String account, String password, boolean register, String email, AccountForeground.Authorization authorization) throws Exception {
        if (!AshveilAssetProvider.endpointsReady())
            throw new IOException("Remote endpoints are unavailable");
        byte[] body = AshveilAuth.form(account, password, email, register);
        HttpURLConnection connection = AshveilAuth.open(
                AshveilAuth.endpoint(context.getAssets().open(
                        "auth_endpoint.txt"), register),
                body.length);
        // Binding before the cancelled check lets a cancel from the main thread reach the live
        // connection. A cancel that came earlier is caught by the check and fails with
        // IOException.
        if (authorization != null) authorization.bind(connection);
        try {
            if (authorization != null && authorization.cancelled)
                throw new IOException("Cancelled");
            return AshveilAuth.exchange(connection, body);
        } finally {
            if (authorization != null) authorization.connection = null;
            connection.disconnect();
        }
    }

    /**
     * Decides what done does to the saved account list after a successful sign-in.
     */
    private enum SaveAccount { KEEP, REMEMBER, FORGET }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes; %02x prints a negative byte
     * such as -1 as "ff" and pads 10 to "0a".
     */
    private static String md5(String value) {
        try {
            StringBuilder result = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8")))
                result.append(String.format("%02x", b));
            return result.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Builds a full-screen translucent dialog owned by the activity, so start can compare
     * getOwnerActivity. Outside touches never cancel it.
     */
    private static Dialog dialog(Activity activity, boolean password, boolean register, boolean cancelable) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setOwnerActivity(activity);
        AshveilAccountUi.prepare(activity, dialog, password, register);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);
        // Copies the activity's system UI visibility flags onto the dialog's window.
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                activity.getWindow().getDecorView().getSystemUiVisibility());
        return dialog;
    }

    /**
     * getIdentifier returns 0 when a name is not found, so a miss in the running package falls
     * back to the fixed package name.
     */
    private static int res(Context c, String n, String type) {
        int r = c.getResources().getIdentifier(n, type, c.getPackageName());
        return r != 0 ? r : c.getResources().getIdentifier(n, type, "com.Tq.CQ2ClientAndroid");
    }

    private static View view(Dialog d, String n) {
        return d.findViewById(res(d.getContext(), n, "id"));
    }

    /**
     * Every shown dialog is recorded so start can detect one already on screen.
     */
    private static void show(Dialog d) {
        openDialog = new WeakReference<>(d);
        d.show();
    }

    private static void setRequestCancelable(Dialog dialog, boolean cancelable) {
        if (dialog != null) dialog.setCancelable(cancelable);
    }

    /**
     * Pairs the foreground authorization seen at send time with a transport handle that is never
     * null. The transport is the same object when an authorization existed, otherwise a fresh one
     * that lets start cancel.
     */
    private static final class LoginRequest {
        final Activity activity;
        final AccountForeground.Authorization recovery;
        final AccountForeground.Authorization transport;

        LoginRequest(Activity activity) {
            this.activity = activity;
            recovery = AccountForeground.authorization(activity);
            transport = recovery != null
                    ? recovery : new AccountForeground.Authorization();
        }
    }

    /**
     * Dialog listing saved accounts with one selected. It signs in directly with stored
     * credentials, forgets entries, or hands over to the manual form.
     */
    private static final class AccountPicker {
        private final Activity activity;
        private final boolean switchAccount;
        private final SavedAccounts accounts;
        private final Dialog dialog;
        private List<String> names;
        private String selected;

        AccountPicker(Activity activity, boolean switchAccount,
                      SavedAccounts accounts, List<String> names) {
            this.activity = activity;
            this.switchAccount = switchAccount;
            this.accounts = accounts;
            this.names = names;
            // Requires a non-empty list, which picker guarantees.
            this.selected = names.get(0);
            // Cancelable only when switching, matching the visibility of the close button set in
            // show.
            dialog = dialog(activity, false, false, switchAccount);
        }

        void show() {
            View close = view(dialog, "nd_iv_dialog_close");
            close.setVisibility(switchAccount ? View.VISIBLE : View.GONE);
            close.setOnClickListener(v -> dialog.dismiss());
            view(dialog, "nd_tv_confirm_btn_confirm")
                    .setOnClickListener(v -> continueSignIn());
            resetManualAction();
            refresh();
            AccountLogin.show(dialog);
        }

        private void refresh() {
            AshveilAccountUi.showSavedAccounts(
                    dialog, names, selected, this::select, this::forget);
        }

        /**
         * Reselecting the current account is ignored. A new choice clears the old message and
         * restores the alternate-account link that done may have repurposed.
         */
        private void select(String account) {
            if (account.equals(selected)) return;
            selected = account;
            AshveilAccountUi.message(dialog, "");
            resetManualAction();
            refresh();
        }

        private void resetManualAction() {
            TextView manual = (TextView) view(dialog, "nd_other_account_login");
            manual.setText("Use another account");
            manual.setOnClickListener(v -> openForm(""));
        }

        /**
         * The list is re-read from storage after a removal. If it becomes empty, the manual form
         * replaces the picker; if the selected entry was removed, the first remaining one is
         * selected.
         */
        private void forget(String account) {
            if (!accounts.forget(account)) {
                AshveilAccountUi.message(dialog,
                        "This device could not remove the saved sign-in.");
                return;
            }
            names = accounts.names();
            if (names.isEmpty()) {
                openForm("");
                return;
            }
            if (!names.contains(selected)) selected = names.get(0);
            AshveilAccountUi.message(dialog, "");
            resetManualAction();
            refresh();
        }

        /**
         * A selected name without stored credentials opens the form prefilled with that name.
         * Otherwise the stored password is sent and the account stays saved.
         */
        private void continueSignIn() {
            SavedAccounts.Credential credential = accounts.find(selected);
            if (credential == null) {
                openForm(selected);
                return;
            }
            send(activity, dialog, credential.account,
                    credential.password, false, switchAccount, "",
                    SaveAccount.REMEMBER);
        }

        /**
         * The picker is dismissed before the form opens so only one account dialog is on screen.
         */
        private void openForm(String account) {
            dialog.dismiss();
            form(activity, switchAccount, false, account);
        }
    }
}
