/*
 * Tests the NDBrowser messages sent through UnionGameSDK against a launched game activity under
 * Robolectric. Both tests first run the channel init and wait for result 1. The first test opens
 * the browser dialog, plays the page side by calling its JavaScript bridge, answers the screenshot
 * activity the bridge starts, checks the script evaluated in return, and closes the dialog. The
 * second test asks for a one-time-token launch with no signed-in user and checks the error code it
 * gets.
 */
package com.nd.union.component.ndbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.Tq.CQ2ClientAndroid.CQ2ClientActivity;
import com.Tq.CQ2ClientAndroid.ChannelAdapter;
import com.Tq.CQ2ClientAndroid.GameHost;
import com.nd.browser.service.ScreenShotService;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The launched game opens and closes NDBrowser through UnionGameSDK.sendMessage (NdBrowserComponent); the page's
 * screenshot answer comes back through the game's onActivityResult. */
@RunWith(RobolectricTestRunner.class)
public class NdBrowserComponentTest {

    @Test
    public void launchScreenshotThenCloseBrowser() throws Exception {
        CQ2ClientActivity activity = GameHost.launchGame().get();
        ChannelAdapter.ChannelInit();
        // The browser messages are sent only once the channel reports init result 1.
        GameHost.await(() -> ChannelAdapter.GetInitResult() == 1);
        final List<Integer> codes = new ArrayList<>();
        UnionCallback<String> callback = new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                codes.add(code);
            }
        };
        Bundle args = new Bundle();
        args.putString("url", "https://localhost/event.html");
        UnionGameSDK.sendMessage(activity, "launchBrowser", args, callback);
        // Runs the main-thread work that launchBrowser posts, so the dialog is showing when it is
        // fetched below.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The WebView sits somewhere inside the dialog's decor view, so findWebView searches for
        // it. Its shadow records the last URL loaded.
        ShadowWebView page = shadowOf(findWebView(dialog.getWindow().getDecorView()));
        assertEquals("https://localhost/event.html", page.getLastLoadedUrl());

        // The page asks for a screenshot; the user's answer reaches the game's activity.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(activity,
                ScreenShotService.class), Robolectric.setupService(ScreenShotService.class).onBind(null));
        // The test only has the object registered under NDBrowserBridge, so send is found by
        // reflection. setAccessible lets the call go through even when the bridge's class is not
        // public.
        Object bridge = page.getJavascriptInterface("NDBrowserBridge");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        // cb_shot is the id that has to come back in the script evaluated on the page.
        send.invoke(bridge, "screenshot", "{}", "cb_shot");
        shadowOf(Looper.getMainLooper()).idle();
        // The screenshot request shows up as an activity started for result with request code
        // 4097. The test answers it with RESULT_OK and an empty Intent.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4097, asked.requestCode);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // The asserts pass the evaluated script as the failure message. It must name cb_shot and a
        // .png file.
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("cb_shot")
                && page.getLastEvaluatedJavascript().contains(".png"));

        UnionGameSDK.sendMessage(activity, "closeBrowser", null);
        // Advances the looper clock by 200 ms, so work that the close posts with a delay runs too.
        // A plain idle would run only the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
        // Over the whole test, the launch callback receives exactly two codes, 18 then 19.
        assertEquals("[18, 19]", codes.toString());
    }

    @Test
    public void oneTimeTokenLaunchNeedsASignedInUser() throws Exception {
        standin.server.StandInServer.ensureStarted();
        CQ2ClientActivity activity = GameHost.launchGame().get();
        ChannelAdapter.ChannelInit();
        GameHost.await(() -> ChannelAdapter.GetInitResult() == 1);
        final List<Integer> codes = new ArrayList<>();
        UnionCallback<Object> callback = new UnionCallback<Object>() {
            @Override
            public void callback(int code, Object data) {
                codes.add(code);
            }
        };
        // The raw cast lets the UnionCallback<Object> be passed to init, so init and the browser
        // launch both record into codes.
        UnionGameSDK.init(activity, (UnionCallback) callback);
        // Waits up to 200 rounds of 25 ms for init's answer before sending the launch.
        for (int i = 0; i < 200 && codes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Bundle args = new Bundle();
        args.putString("url", "https://localhost/event.html");
        args.putString("roleId", "r-9");
        UnionGameSDK.sendMessage(activity, "launchBrowserWithOneTimeToken", args, callback);
        // Waits for a second code, which is the launch's answer.
        for (int i = 0; i < 200 && codes.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Init answers 0. Since no user signs in during this test, the one-time-token launch
        // answers -2.
        assertEquals("[0, -2]", codes.toString());
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
