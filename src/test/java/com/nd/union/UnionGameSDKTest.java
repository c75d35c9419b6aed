package com.nd.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.nd.union.component.ComponentManager;
import com.nd.union.internal.SdkManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The union SDK's jobs as the game calls them through UnionGameSDK, against the stand-in union
 * server (ChannelConfig.json nd_sdk_api_host).
 */
@RunWith(RobolectricTestRunner.class)
public class UnionGameSDKTest {
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private Application app;

    @Before
    public void fresh() throws Exception {
        // The SDK's singletons outlive a test in Robolectric's shared sandbox.
        for (Class<?> c : new Class<?>[]{SdkManager.class, ComponentManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
    }

    private <T> UnionCallback<T> record() {
        return new UnionCallback<T>() {
            @Override
            public void callback(int code, T data) {
                results.add(code + " " + data);
            }
        };
    }

    /** Runs the main looper until a result arrives (callbacks come through it). */
    private String next() throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String r = results.poll(50, TimeUnit.MILLISECONDS);
            if (r != null) {
                return r;
            }
        }
        throw new AssertionError("no callback");
    }

    @Test
    public void sendMessageReachesTheRegisteredTracerouteComponent() throws Exception {
        UnionGameSDK.onAppCreate(app);
        Bundle args = new Bundle();
        args.putString("url", "http://127.0.0.1/");
        UnionGameSDK.sendMessage(app, "tracerRoute", args, record());
        String r = next();
        assertTrue(r, r.startsWith("0 {"));
        JSONObject json = new JSONObject(r.substring(2));
        assertEquals("http://127.0.0.1/", json.getString("url"));
        assertEquals("Success", json.getString("message"));
    }
}
