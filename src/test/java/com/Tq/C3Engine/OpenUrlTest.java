/*
 * Checks that OpenUrl and startDownloadAPK each start a chooser that wraps an ACTION_VIEW intent,
 * and which address that intent carries.
 */
package com.Tq.C3Engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.Tq.CQ2ClientAndroid.CQ2ClientActivity;
import com.Tq.CQ2ClientAndroid.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's OpenUrl and startDownloadAPK open a browser chooser on the rewritten address. */
@RunWith(RobolectricTestRunner.class)
public class OpenUrlTest {

    /**
     * Takes the next started activity, which must be a chooser, and returns the VIEW intent inside
     * it. Each call uses up one started intent, so calls must follow the order of the actions.
     */
    private static Intent chosen(CQ2ClientActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view;
    }

    @Test
    public void openUrlAndStorePageReachTheChooser() throws Exception {
        CQ2ClientActivity activity = GameHost.launchGame().get();
        Cocos2dxHelper.OpenUrl("https://www.facebook.com/somegame");
        GameHost.idle(20);
        // The address passed in is not what opens: OpenUrl replaces it with a different fixed
        // address.
        assertEquals("https://emberfall.example/community", chosen(activity).getDataString());

        Cocos2dxHelper.startDownloadAPK();
        GameHost.idle(20);
        // startDownloadAPK opens the store page for the app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=com.Tq.CQ2ClientAndroid",
                chosen(activity).getDataString());
    }
}
