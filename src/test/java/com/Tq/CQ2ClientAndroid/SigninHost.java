package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import standin.keystore.AndroidKeyStore;
import standin.server.StandInServer;

/**
 * The host's part for the game's own sign-in: what Android has before the activity starts (the
 * device keystore, the manifest's AshveilAssetProvider created) and the stand-in server, plus the
 * user's hands on the sign-in dialog.
 */
final class SigninHost {
    private SigninHost() {
    }

    static void prepare() {
        try {
            StandInServer.ensureStarted();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AndroidKeyStore.install();
        Robolectric.setupContentProvider(AshveilAssetProvider.class, "com.Tq.CQ2ClientAndroid.ashveilassets");
    }

    /**
     * Launches the game (GameHost) and makes one pause/resume round once the engine runs, so that
     * the process-wide foreground flag of AccountForeground starts as in a new process: tests
     * share one class loader, and an earlier test may have left its activity paused. Then tells
     * the window it is visible, as the window manager does for a resumed activity (Robolectric
     * leaves app windows invisible).
     */
    static ActivityController<CQ2ClientActivity> launch() throws Exception {
        ActivityController<CQ2ClientActivity> game = GameHost.launchGame();
        game.pause().resume();
        game.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        GameHost.idle(50);
        return game;
    }

    /** Signs in to an existing account through the engine's doLogin and the dialog. */
    static void signIn(String name, String password) throws Exception {
        existingAccount(name, password);
        com.Tq.C3Engine.Cocos2dxHelper.doLogin();
        Dialog form = awaitDialog(null);
        submit(form, name, password);
        GameHost.await(() -> !form.isShowing());
    }

    /** An account that already exists on the sign-in server (registered there beforehand). */
    static void existingAccount(String name, String password) throws Exception {
        byte[] form = ("a=" + name + "&p=" + md5(password) + "&e=" + name + "%40example.com")
                .getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL("https://localhost/v2/register-email").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form);
        }
        c.getInputStream().readAllBytes();
    }

    static String md5(String value) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(value.getBytes(StandardCharsets.UTF_8))));
    }

    /** Waits for a sign-in dialog other than the given one to show. */
    static Dialog awaitDialog(Dialog previous) throws Exception {
        GameHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static View view(Dialog dialog, String name) {
        View view = dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(name, "id", dialog.getContext().getPackageName()));
        assertNotNull(name, view);
        return view;
    }

    static void type(Dialog dialog, String name, String text) {
        ((EditText) view(dialog, name)).setText(text);
    }

    /** Fills the form's account and password and submits it. */
    static void submit(Dialog dialog, String account, String password) {
        type(dialog, "nd_et_login_account", account);
        type(dialog, "nd_et_login_password", password);
        view(dialog, "nd_tv_confirm_btn_confirm").performClick();
    }

    /** The dialog's message line, once it shows one. */
    static String awaitMessage(Dialog dialog) throws Exception {
        GameHost.await(() -> message(dialog).length() > 0);
        return message(dialog);
    }

    static String message(Dialog dialog) {
        return String.valueOf(((android.widget.TextView) dialog.getWindow().getDecorView()
                .findViewWithTag("ashveil.account.message")).getText());
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }
}
