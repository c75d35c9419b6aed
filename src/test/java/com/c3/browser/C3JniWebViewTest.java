/*
 * Opens the in-game browser through C3JniWebView's static entries inside the launched game and
 * checks it from the outside. Each check works on the WebView found in the activity's view tree:
 * the loaded URL and nav bar, the page's JavaScript interface, how links leave the page, the file
 * chooser result, and the capture the engine receives through EngineRecord. The FramedWebView
 * shadow is installed for this class through @Config, so the WebView gets a real laid-out size,
 * which the capture checks compare against.
 */
package com.c3.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.Tq.C3Engine.EngineRecord;
import com.Tq.CQ2ClientAndroid.CQ2ClientActivity;
import com.Tq.CQ2ClientAndroid.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The in-game browser opened by the engine's C3Browser_* entries. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = C3JniWebViewTest.FramedWebView.class)
public class C3JniWebViewTest {

    /** A device's WebView takes the frame its layout gives it; Robolectric's hands setFrame to a provider that does nothing. */
    @Implements(WebView.class)
    public static class FramedWebView extends ShadowWebView {
        /**
         * Robolectric injects the WebView this shadow belongs to, so the override can call View's
         * own code on it.
         */
        @RealObject
        private WebView real;

        /**
         * Without this override the WebView keeps a zero width and height after layout, and the
         * checks that follow the capture would fail.
         */
        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // The @Direct reflector runs View.setFrame itself on the real object, which skips this
            // shadow and so does not call back into this method.
            return reflector(ViewFrame.class, real).setFrame(left, top, right, bottom);
        }
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Test
    public void browserShowsPageNavBarAndServesJsLinksChooserAndCapture() throws Exception {
        CQ2ClientActivity activity = GameHost.launchGame().get();
        // Set before the browser is created so the nav bar is part of the new view tree.
        C3JniWebView.C3Browser_SetNaviageBarShow(true);
        // The returned handle is kept for the capture and destroy calls further down.
        int handle = C3JniWebView.C3Browser_Browser_Create("https://localhost/notice", 10, 10, 200, 150, 7, 12, 0);
        // Gives the main looper time to add the WebView to the window before it is searched for.
        GameHost.idle(50);
        WebView web = GameHost.find(activity.getWindow().getDecorView(), WebView.class);
        assertEquals("https://localhost/notice", shadowOf(web).getLastLoadedUrl());
        assertNotNull(GameHost.find(activity.getWindow().getDecorView(), C3JniWebView.NavBar.class));

        // JS objNotifyClient: Notify runs on the render thread into the engine (the queue goes on after it)
        C3JniWebView.NotifyClient js = (C3JniWebView.NotifyClient) shadowOf(web).getJavascriptInterface("objNotifyClient");
        js.Notify(3, 4);
        AtomicBoolean after = new AtomicBoolean();
        // The GL queue runs events in the order they were queued, so once this marker has run, the
        // work Notify queued ahead of it has run too.
        GameHost.glView(activity).queueEvent(() -> after.set(true));
        GameHost.await(after::get);
        assertEquals(0, js.getSafeDistance());
        // Sharing starts a chooser intent on the activity, which the next line reads back.
        assertTrue(js.builtinShare("Share", "https://localhost/notice"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // links: opensysbrowser<url> to the system browser, other schemes to the app that takes them
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "opensysbrowserhttps://localhost/news"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://localhost/news", browser.getDataString());
        // The package manager only resolves an intent that matches this one in action, data and
        // category, so a mailto link reaches the registered app only when the browser builds its
        // intent that way.
        Intent mail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:gm@localhost")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:gm@localhost"));
        assertEquals("mailto:gm@localhost", shadowOf(activity).getNextStartedActivity().getDataString());

        // file chooser: request 10086, the picked file comes back to the page
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        ValueCallback<Uri[]> callback = picked::set;
        // Null params: the browser must build its chooser without the page's file types.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CQ2ClientActivity.REQUEST_CODE_WEBVIEW, chooser.requestCode);
        // The result goes back through the activity, which has to hand it to the page's callback
        // for the check below to pass.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://files/7")));
        assertEquals("content://files/7", picked.get()[0].toString());

        // capture, as the engine asks for it: from its own thread while the main looper runs the shown page
        Thread engine = new Thread(() -> C3JniWebView.C3Browser_CapScreen(handle));
        // Daemon, so a capture that never returns cannot keep the JVM alive; the await below fails
        // the test in that case.
        engine.setDaemon(true);
        engine.start();
        GameHost.await(() -> !engine.isAlive());
        // A positive width is only possible because FramedWebView lets layout set the frame.
        assertTrue(web.getWidth() > 0);
        assertEquals(web.getWidth(), EngineRecord.capScreenWidth());
        assertEquals(web.getHeight(), EngineRecord.capScreenHeight());

        assertTrue(C3JniWebView.C3Browser_Browser_Destroy(handle));
        GameHost.idle(20);
        // After destroy and one idle the WebView is gone from the view tree.
        assertEquals(null, GameHost.find(activity.getWindow().getDecorView(), WebView.class));

        // a capture of the closed browser returns to the engine too
        Thread late = new Thread(() -> C3JniWebView.C3Browser_CapScreen(handle));
        late.setDaemon(true);
        late.start();
        // The closed handle must still let the engine's call return, or this await times out.
        GameHost.await(() -> !late.isAlive());
    }
}
