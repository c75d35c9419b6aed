package com.nd.union.component.ndbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** U7: the game opens and closes NDBrowser through UnionGameSDK.sendMessage (NdBrowserComponent). */
@RunWith(RobolectricTestRunner.class)
public class NdBrowserComponentTest {

    @Test
    public void launchThenCloseBrowser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnionGameSDK.onAppCreate(activity.getApplication());
        final List<Integer> codes = new ArrayList<>();
        UnionCallback<String> callback = new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                codes.add(code);
            }
        };
        UnionGameSDK.sendMessage(activity, "init", null);
        Bundle args = new Bundle();
        args.putString("url", "https://localhost/event.html");
        UnionGameSDK.sendMessage(activity, "launchBrowser", args, callback);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("https://localhost/event.html", shadowOf(findWebView(dialog.getWindow().getDecorView())).getLastLoadedUrl());

        UnionGameSDK.sendMessage(activity, "closeBrowser", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
        assertEquals("[18, 19]", codes.toString());
    }

    @Test
    public void oneTimeTokenLaunchNeedsASignedInUser() throws Exception {
        standin.server.StandInServer.ensureStarted();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnionGameSDK.onAppCreate(activity.getApplication());
        final List<Integer> codes = new ArrayList<>();
        UnionCallback<Object> callback = new UnionCallback<Object>() {
            @Override
            public void callback(int code, Object data) {
                codes.add(code);
            }
        };
        UnionGameSDK.init(activity, (UnionCallback) callback);
        for (int i = 0; i < 200 && codes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Bundle args = new Bundle();
        args.putString("url", "https://localhost/event.html");
        args.putString("roleId", "r-9");
        UnionGameSDK.sendMessage(activity, "launchBrowserWithOneTimeToken", args, callback);
        for (int i = 0; i < 200 && codes.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("[0, -2]", codes.toString());
    }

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
