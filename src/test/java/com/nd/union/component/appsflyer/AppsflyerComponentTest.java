/*
 * Checks the AppsFlyer component through UnionGameSDK.sendMessage after onAppCreate.
 * onComponentInit answers code 0, and takeAppsflyerId answers the same id on two calls.
 * initAppsflyer sent with an Activity context throws. Results go into a plain list that is read
 * straight after the calls with no looper pumping, so these callbacks must run before sendMessage
 * returns.
 */
package com.nd.union.component.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.ComponentManager;
import com.nd.union.internal.SdkManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppsFlyer starts with the app (onAppCreate -> initAppsflyer, key from the manifest) and answers its id. */
@RunWith(RobolectricTestRunner.class)
public class AppsflyerComponentTest {
    private final List<String> results = new ArrayList<>();
    private Application app;

    @Before
    public void fresh() throws Exception {
        // The SDK's singletons outlive a test in Robolectric's shared sandbox; the app starts anew.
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

    @Test
    public void startsWithTheAppAndKeepsItsId() {
        UnionGameSDK.onAppCreate(app);
        UnionGameSDK.sendMessage(app, "onComponentInit", null, record());
        UnionGameSDK.sendMessage(app, "takeAppsflyerId", null, record());
        UnionGameSDK.sendMessage(app, "takeAppsflyerId", null, record());
        // Entry 0 is the onComponentInit answer; entries 1 and 2 are the two id requests.
        assertEquals("0 null", results.get(0));
        // An id longer than 10 characters that matches on both calls shows that the id is kept
        // rather than made anew for each request.
        assertTrue(results.toString(), results.get(1).length() > 10 && results.get(1).equals(results.get(2)));
    }

    @Test
    public void initFromAnActivityIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnionGameSDK.onAppCreate(app);
        // The overload without a callback is used; the refusal arrives as a thrown
        // RuntimeException, not as a callback code.
        assertThrows(RuntimeException.class, () -> UnionGameSDK.sendMessage(activity, "initAppsflyer", new Bundle()));
    }
}
