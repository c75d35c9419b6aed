/*
 * Tests DeepLinkComponent through UnionGameSDK.sendMessage, and each test starts by resetting four
 * SDK singletons. answer() sends one action and pumps the main looper until its callback string
 * arrives. The short-link test inits against the local server, builds two links and follows each
 * short link's redirect. The tapped-link test binds the advertising id service to a local Binder,
 * then launches GameHost once with a link and once without. The invitation-code test checks the
 * empty answer first, then a code saved in shared preferences.
 */
package com.nd.union.component.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.Tq.CQ2ClientAndroid.GameHost;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.ComponentManager;
import com.nd.union.internal.SdkManager;
import com.nd.union.util.ChannelConfigManager;
import com.nd.union.util.advert.AdvertisingIdClient;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deep links (DeepLinkComponent): short links, the link the game was opened with, invitation codes. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkComponentTest {
    /**
     * Filled as text both by answer()'s callback and by the init callback, for example "init 0".
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    @Before
    public void fresh() throws Exception {
        // The SDK's singletons outlive a test in Robolectric's shared sandbox; the app starts anew.
        for (Class<?> c : new Class<?>[]{SdkManager.class, ComponentManager.class, ChannelConfigManager.class, AdvertisingIdClient.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private String answer(Context context, String action, android.os.Bundle params) throws InterruptedException {
        UnionGameSDK.sendMessage(context, action, params, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                results.add(code + " " + data);
            }
        });
        // 200 rounds of an idle plus a 25 ms poll give about 5 seconds before the AssertionError.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String r = results.poll(25, TimeUnit.MILLISECONDS);
            if (r != null) {
                return r;
            }
        }
        throw new AssertionError("no callback");
    }

    /** Two links get two short links, each leading back to its link; a request without a link is refused. */
    @Test
    public void buildDeepLinkGivesShortLinks() throws Exception {
        standin.server.StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        UnionGameSDK.onAppCreate(app);
        // init needs an Activity, so a new one is built here; its answer is recorded as "init "
        // plus the code.
        UnionGameSDK.init(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get(), new UnionCallback<Void>() {
            @Override
            public void callback(int code, Void data) {
                results.add("init " + code);
            }
        });
        // Waits up to about 5 seconds for the init callback before any link is built.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("init 0", results.poll());
        String[] shortLinks = new String[2];
        for (int i = 0; i < 2; i++) {
            android.os.Bundle link = new android.os.Bundle();
            // The links carry different codes, INV-0 and INV-1, so the two short links can be told
            // apart.
            link.putString("link", "https://localhost/invite?code=INV-" + i);
            link.putString("appId", UnionGameSDK.getAppId());
            link.putString("platformId", UnionGameSDK.getPlatformId());
            String r = answer(app, "buildDeepLink", link);
            assertTrue(r, r.startsWith("0 https://localhost/jsdk/firebase/dynamicLink/l/"));
            // r holds the code, a space and the short link; substring(2) keeps only the link.
            shortLinks[i] = r.substring(2);
            HttpURLConnection open = (HttpURLConnection) new URL(shortLinks[i]).openConnection();
            // Redirects are not followed, so the 302 status and its Location header can be read;
            // the Location must equal the original link exactly.
            open.setInstanceFollowRedirects(false);
            assertEquals(302, open.getResponseCode());
            assertEquals("https://localhost/invite?code=INV-" + i, open.getHeaderField("Location"));
        }
        assertNotEquals(shortLinks[0], shortLinks[1]);
        android.os.Bundle noLink = new android.os.Bundle();
        noLink.putString("appId", UnionGameSDK.getAppId());
        // Without a link, the answer is code -2 with the error text and the server code 4020.
        assertEquals("-2 link missing(code 4020)", answer(app, "buildDeepLink", noLink));
    }

    /** A tapped dynamic link opens the game; its getDeepLink answers the link, and none after a plain start. */
    @Test
    public void getDeepLinkAnswersTheTappedLink() throws Exception {
        // The phone has Play services with its advertising id service.
        Application app = RuntimeEnvironment.getApplication();
        // A package named com.google.android.gms is installed, and its advertising id intent is
        // bound to a local Binder, so the advertising id lookup gets an answer.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(gms.packageName),
                new ComponentName(gms.packageName, "AdvertisingIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        // Every transaction answers with no exception and the same id string,
                        // whatever its code.
                        reply.writeNoException();
                        reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                        return true;
                    }
                });
        // The tapped link carries the target link encoded in its link query parameter; getDeepLink
        // must answer the decoded target.
        Uri tapped = Uri.parse("https://localhost/dl?link=" + Uri.encode("https://localhost/invite?code=INV-7731"));
        assertEquals("0 https://localhost/invite?code=INV-7731", answer(GameHost.launch(tapped).get(), "getDeepLink", null));
        // A plain launch answers code -2 with empty data, so the text is "-2 " with a trailing
        // space.
        assertEquals("-2 ", answer(GameHost.launch().get(), "getDeepLink", null));
    }

    @Test
    public void savedCodeElseNoneWithoutPlayStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UnionGameSDK.onAppCreate(app);
        // No channel in the APK and no install referrer service: no code.
        assertEquals("0 ", answer(app, "getInvitationCode", null));
        // commit() writes synchronously, so the code is stored before the next request.
        app.getSharedPreferences("union_nd_component_sp", Context.MODE_PRIVATE).edit().putString("invitationCode", "INV-7731").commit();
        // Once a code is saved under invitationCode in union_nd_component_sp, it is answered in
        // place of the empty string.
        assertEquals("0 INV-7731", answer(app, "getInvitationCode", null));
    }
}
