/*
 * Runs the game's start-up as a Robolectric JUnit test, either through a test runner or as a
 * program through main. The test brings up the local server and the manifest's analytics provider,
 * then launches the game activity and asks the channel layer to initialize. It waits for the union
 * SDK's init result and then prints the visible view tree of the activity and of every dialog
 * still showing, using the recursive print helper.
 */
package com.Tq.CQ2ClientAndroid;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tq.C3Engine.C3DemoGLSurfaceView;
import com.Tq.C3Engine.RelayNative;
import com.nd.analytics.provider.NdAnalyticProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The start (README: mvn -q test-compile exec:exec@start). Plays the host and the engine's first
 * step: launches the launcher activity from the manifest under Robolectric, lets the render loop
 * start the engine stand-in, makes the engine's first call into Java, ChannelAdapter.ChannelInit(),
 * and prints what the screen shows and what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * JUnitCore lets the class run as a plain program; the exit code is 0 only when the single
     * test passed, so scripts can check it.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println("start failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Brought up before the provider and the game exist, so their first network calls find it
        // running.
        StandInServer.ensureStarted();
        // Android creates the manifest's providers before the activity (GameHost adds the game's own).
        Robolectric.setupContentProvider(NdAnalyticProvider.class, "com.Tq.CQ2ClientAndroid.NdAnalyticProvider");
        CQ2ClientActivity activity = GameHost.launchGame().get();
        System.out.println("launched " + activity.getClass().getName() + ", resources in " + activity.getResPath());
        System.out.println("engine stand-in reads client version " + RelayNative.nativeGetClientVersion()
                + " from the copied resources");
        // The returned flag is only printed, never asserted.
        boolean init = ChannelAdapter.ChannelInit();
        try {
            // A timeout is caught rather than failing the run, so the screen is still printed when
            // init never succeeds.
            GameHost.await(() -> ChannelAdapter.GetInitResult() == 1);
        } catch (AssertionError e) {
            System.out.println("the union SDK's init gave no success within 20 s");
        }
        // Lets pending main-thread work, such as a dialog shown by the init answer, settle before
        // the screen is read.
        GameHost.idle(100);
        System.out.println("ChannelAdapter.ChannelInit() returned " + init
                + ", union SDK init result " + ChannelAdapter.GetInitResult());
        System.out.println("screen:");
        print(activity.getWindow().getDecorView(), "  ");
        // Dialogs shown earlier and since dismissed can still be in this list, so only those still
        // showing are printed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("  dialog:");
                print(d.getWindow().getDecorView(), "    ");
            }
        }
    }

    /**
     * Invisible or gone views are skipped with their whole subtree. Each view prints as its simple
     * class name and size, plus its text, its drawable's intrinsic size, or a game-surface marker;
     * for example a 200x40 TextView showing Login prints as TextView 200x40 "Login".
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String what = v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            what += " \"" + ((TextView) v).getText() + "\"";
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            what += " image " + ((ImageView) v).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) v).getDrawable().getIntrinsicHeight();
        } else if (v instanceof C3DemoGLSurfaceView) {
            what += " (game surface)";
        }
        boolean group = v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0;
        // Leaves, including ViewGroups without children, print one line and stop; groups print
        // themselves and then each child two spaces deeper.
        if (!group || v instanceof TextView) {
            System.out.println(indent + what);
            return;
        }
        System.out.println(indent + what);
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
