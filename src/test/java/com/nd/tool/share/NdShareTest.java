package com.nd.tool.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.nd.tool.share.model.Share;
import com.nd.tool.share.model.ShareError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NdShareTest {
    private Activity activity;
    private final List<Integer> errors = new ArrayList<>();
    private final ShareCallback callback = new ShareCallback() {
        public void onSuccess() {
        }

        public void onCancel() {
        }

        public void onTerminate() {
        }

        public void onError(int code) {
            errors.add(code);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        NdShare.init(activity);
    }

    @Test
    public void shareTextSendsToInstalledPlatform() throws Exception {
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsApp, filter);

        NdShare.shareText(activity, Share.WHATSAPP, "join me", callback);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("join me", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(List.of(), errors);
    }

    @Test
    public void notInstalledAndUnconfiguredPlatformsReportErrors() {
        NdShare.shareText(activity, Share.DISCORD, "join me", callback);
        NdShare.shareURL(activity, Share.FACEBOOK, "t", "d", (Uri) null, "http://127.0.0.1/", callback);
        NdShare.shareText(activity, Share.VK, "join me", callback);
        assertEquals(List.of(ShareError.NOT_INSTALL_DISCORD, ShareError.NOT_INSTALLED_FB, ShareError.PLATFORM_NO_SUPPORT), errors);
    }
}
