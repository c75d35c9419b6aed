/*
 * Drives NDBrowser on a plain Activity the way a host would: init, register a logic handler,
 * launch a page in a dialog, then close it. The test calls the page's bridge object by reflection,
 * the way page script would, idles the main looper, and reads the JavaScript the SDK evaluated in
 * answer. The second test covers the screenshot call through the bound ScreenShotService and the
 * gallery pick, both returned through NDBrowser.onActivityResult. NativeMethods gives
 * openNativeHandle its targets, and findWebView locates the page's WebView inside a dialog's view
 * tree.
 */
package com.nd.browser.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.os.Looper;
import android.webkit.WebView;

import com.nd.browser.logic.LogicCallBack;
import com.nd.browser.logic.LogicHandler;
import com.nd.browser.service.ScreenShotService;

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

/** NDBrowser as NdBrowserComponent drives it: init, launch a page, JS bridge calls, screenshot, chooser, close. */
@RunWith(RobolectricTestRunner.class)
public class NDBrowserTest {

    @Test
    public void launchAnswersJsHandlersAndCloses() throws Exception {
        // A bare Activity, so only the browser SDK is involved and none of the game.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        NDBrowser.init(activity);
        // Answers at once with JSON that embeds the page's data as it is; for data "7" the page
        // receives {"role":"knight","asked":7}.
        NDBrowser.registerLogic("getGameRole", new LogicHandler() {
            @Override
            public void handler(String data, LogicCallBack callBack) {
                callBack.onCallBack("{\"role\":\"knight\",\"asked\":" + data + "}");
            }
        });
        // The browser SDK's own Config from this package; the access token is set but nothing
        // below checks it.
        Config config = new Config();
        config.setAccessToken("token-1");
        // Records the callbacks in order; the final assertion expects launch, then the forwarded
        // message, then close.
        NDBrowser.launch(activity, "https://localhost/page.html", config, new BwCallback() {
            @Override
            public void onLaunch() {
                events.add("launch");
            }

            @Override
            public void onClose() {
                events.add("close");
            }

            @Override
            public void sendMessage(String message) {
                events.add("message:" + message);
            }
        });
        // Runs the work launch posted, so the dialog is showing when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = findWebView(dialog.getWindow().getDecorView());
        ShadowWebView page = shadowOf(webView);
        assertEquals("https://localhost/page.html", page.getLastLoadedUrl());

        // The engine finishes the page; the page's script then calls the bridge.
        page.getWebViewClient().onPageFinished(webView, "https://localhost/page.html");
        // Looked up by the name the page uses; its class is not visible here, so send is reached
        // by reflection, with setAccessible in case that class is not public.
        Object bridge = page.getJavascriptInterface("NDBrowserBridge");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        // Each bridge call is send(method, data, callback id); the answer is evaluated JavaScript
        // that carries the id.
        send.invoke(bridge, "getDeviceInfo", "{}", "cb_1");
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest evaluated script is kept, so each answer is checked right after its own
        // idle.
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("\"cb_1\"")
                && page.getLastEvaluatedJavascript().contains("Platform"));
        send.invoke(bridge, "getGameRole", "7", "cb_2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("knight"));
        // openNativeHandle runs only a static method that the host marked for pages.
        String call = "{\"target\":\"" + NativeMethods.class.getName()
                + "\",\"method\":\"%s\",\"params\":[{\"type\":\"java.lang.String\",\"value\":\"v\"}]}";
        // target names the class and params lists typed values; the format fills in the method
        // name.
        send.invoke(bridge, "openNativeHandle", String.format(call, "offered"), "");
        // Has no @JavascriptInterface mark, so it must be refused and add nothing to CALLS.
        send.invoke(bridge, "openNativeHandle", String.format(call, "notOffered"), "");
        shadowOf(Looper.getMainLooper()).idle();
        // CALLS is static and never cleared, so the exact list holds only while this is the one
        // test calling openNativeHandle.
        assertEquals("[offered:v]", NativeMethods.CALLS.toString());
        // Forwarded to the host's BwCallback.sendMessage, recorded as message:hello-host.
        send.invoke(bridge, "sendMessage", "hello-host", "");
        shadowOf(Looper.getMainLooper()).idle();

        NDBrowser.close();
        // Idled for 200 ms of looper time so close's delayed work runs before the dialog, the
        // WebView and the onClose callback are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
        assertTrue(page.wasDestroyCalled());
        assertEquals("[launch, message:hello-host, close]", events.toString());
    }

    @Test
    public void screenshotAndFileChooserReturnTheirResults() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NDBrowser.init(activity);
        // Launch without config or callback; only the page's bridge is used here.
        NDBrowser.launch(activity, "https://localhost/page.html");
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ShadowWebView page = shadowOf(webView);
        Object bridge = page.getJavascriptInterface("NDBrowserBridge");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);

        // Android binds the manifest's ScreenShotService; the user allows the capture.
        ScreenShotService.ScreenShotBinder binder = (ScreenShotService.ScreenShotBinder)
                Robolectric.setupService(ScreenShotService.class).onBind(null);
        // From now on, binding to this component hands the SDK the binder above.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, ScreenShotService.class), binder);
        send.invoke(bridge, "screenshot", "{}", "cb_shot");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        // The capture request carries 0x1001; answering it with RESULT_OK plays the user's
        // consent.
        assertEquals(0x1001, ask.requestCode);
        NDBrowser.onActivityResult(activity, ask.requestCode, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        String answer = page.getLastEvaluatedJavascript();
        // The answer must carry the callback id and a .png file name.
        assertTrue(answer, answer.contains("cb_shot") && answer.contains(".png"));

        // The page's file input opens the gallery; the chosen picture goes back to the page.
        final Uri[][] chosen = new Uri[1][];
        // Params for a single image pick; createIntent returns null, so the SDK has to build the
        // gallery intent itself.
        page.getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Uri picture = Uri.parse("content://media/external/images/media/12");
        // The request code is passed back unchanged, so the result only arrives if NDBrowser
        // recognizes its own code.
        NDBrowser.onActivityResult(activity, pick.requestCode, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, chosen[0][0]);
        NDBrowser.close();
        // Cleanup, so the dialog does not outlast the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Static methods a page may ask for by name; only the marked one is offered. */
    public static class NativeMethods {
        /**
         * Records each call as name and value, in call order.
         */
        static final List<String> CALLS = new ArrayList<>();

        @JavascriptInterface
        public static void offered(String value) {
            CALLS.add("offered:" + value);
        }

        public static void notOffered(String value) {
            CALLS.add("notOffered:" + value);
        }
    }

    /**
     * Depth-first over the view tree, children in index order; returns the first WebView found, or
     * null when there is none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
