package com.nd.union.component.deeplink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** U7: invitation codes (DeepLinkComponent): the saved one, else channel, else install referrer. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkComponentTest {
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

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
