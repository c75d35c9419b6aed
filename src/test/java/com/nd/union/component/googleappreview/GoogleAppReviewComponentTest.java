/*
 * Checks that launchReview, sent with an Activity after onAppCreate, answers code -2 with the
 * not-available string resource; the text is taken from the callback's getMessage, not from its
 * data.
 */
package com.nd.union.component.googleappreview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The in-app review request answers "not available" (no Google Play services here). */
@RunWith(RobolectricTestRunner.class)
public class GoogleAppReviewComponentTest {

    @Test
    public void launchReviewIsNotAvailable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnionGameSDK.onAppCreate(activity.getApplication());
        final List<String> results = new ArrayList<>();
        UnionGameSDK.sendMessage(activity, "launchReview", null, new UnionCallback<Object>() {
            @Override
            public void callback(int code, Object data) {
                results.add(code + " " + getMessage());
            }
        });
        // One idle runs the posted answer; the list must then hold exactly one entry, as its
        // toString shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[-2 " + activity.getString(R.string.nduin_googleappreview_not_available) + "]", results.toString());
    }
}
