/*
 * Calls NdShare.shareText and shareURL on a Robolectric activity and records onCancel as "cancel"
 * and onError as its code in one ordered list; onSuccess and onTerminate record nothing. Activity
 * checking is on, so a share intent that no registered activity matches cannot quietly pass. One
 * test registers a WhatsApp send target and expects a targeted send with no callbacks. The other
 * expects an error for each missing or unsupported platform, then a cancel once Facebook is
 * installed.
 */
package com.nd.tool.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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
    /**
     * Asserted with List.of, so both the order and the count of entries matter.
     */
    private final List<Object> results = new ArrayList<>();
    private final ShareCallback callback = new ShareCallback() {
        public void onSuccess() {
        }

        public void onCancel() {
            results.add("cancel");
        }

        public void onTerminate() {
        }

        public void onError(int code) {
            results.add(code);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With this on, starting an activity that nothing resolves throws instead of being
        // recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        NdShare.init(activity);
    }

    @Test
    public void shareTextSendsToInstalledPlatform() throws Exception {
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        // Registers the component and an ACTION_SEND text/plain filter, so the send intent
        // resolves to it.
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
        // An empty list: no error or cancel was reported.
        assertEquals(List.of(), results);
    }

    @Test
    public void notInstalledUnconfiguredAndSignedOutPlatformsReportBack() {
        NdShare.shareText(activity, Share.DISCORD, "join me", callback);
        // The (Uri) cast picks the shareURL overload.
        NdShare.shareURL(activity, Share.FACEBOOK, "t", "d", (Uri) null, "http://127.0.0.1/", callback);
        NdShare.shareText(activity, Share.VK, "join me", callback);
        // Facebook installed but no Facebook login: the login it starts is cancelled.
        shadowOf(activity.getPackageManager()).installPackage(packageInfo("com.facebook.katana"));
        NdShare.shareURL(activity, Share.FACEBOOK, "t", "d", (Uri) null, "http://127.0.0.1/", callback);
        assertEquals(List.of(ShareError.NOT_INSTALL_DISCORD, ShareError.NOT_INSTALLED_FB,
                ShareError.PLATFORM_NO_SUPPORT, "cancel"), results);
    }

    private static PackageInfo packageInfo(String name) {
        // Only the package names are filled in, which is all installPackage needs here.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
