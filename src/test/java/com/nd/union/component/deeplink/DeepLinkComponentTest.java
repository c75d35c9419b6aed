package com.nd.union.component.deeplink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.ComponentManager;
import com.nd.union.internal.SdkManager;
import com.nd.union.util.ChannelConfigManager;

import java.lang.reflect.Field;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** U7: invitation codes (DeepLinkComponent): the saved one, else channel, else install referrer. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkComponentTest {
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    @Before
    public void fresh() throws Exception {
        // The SDK's singletons outlive a test in Robolectric's shared sandbox; the app starts anew.
        for (Class<?> c : new Class<?>[]{SdkManager.class, ComponentManager.class, ChannelConfigManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private String invitationCode(Application app) throws InterruptedException {
        UnionGameSDK.sendMessage(app, "getInvitationCode", null, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                results.add(code + " " + data);
            }
        });
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String r = results.poll(25, TimeUnit.MILLISECONDS);
            if (r != null) {
                return r;
            }
        }
        throw new AssertionError("no callback");
    }

    /** The request is sealed with the key the code names in place of the app's; the server can't read it. */
    @Test
    public void buildDeepLinkIsRefusedByTheServer() throws Exception {
        standin.server.StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        UnionGameSDK.onAppCreate(app);
        UnionGameSDK.init(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get(), new UnionCallback<Void>() {
            @Override
            public void callback(int code, Void data) {
                results.add("init " + code);
            }
        });
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("init 0", results.poll());
        android.os.Bundle link = new android.os.Bundle();
        link.putString("link", "https://localhost/invite?code=INV-7731");
        link.putString("appId", UnionGameSDK.getAppId());
        link.putString("platformId", UnionGameSDK.getPlatformId());
        UnionGameSDK.sendMessage(app, "buildDeepLink", link, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                results.add(code + " " + data);
            }
        });
        String r = null;
        for (int i = 0; i < 200 && r == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            r = results.poll(25, TimeUnit.MILLISECONDS);
        }
        assertEquals("-2 info cannot be read with this app's key", r);
    }

    @Test
    public void savedCodeElseNoneWithoutPlayStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UnionGameSDK.onAppCreate(app);
        // No channel in the APK and no install referrer service: no code.
        assertEquals("0 ", invitationCode(app));
        app.getSharedPreferences("union_nd_component_sp", Context.MODE_PRIVATE).edit().putString("invitationCode", "INV-7731").commit();
        assertEquals("0 INV-7731", invitationCode(app));
    }
}
