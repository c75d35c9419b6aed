package com.nd.union.component.ndanalytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** U7: NdAnalyticsComponent's jobs through UnionGameSDK.sendMessage. */
@RunWith(RobolectricTestRunner.class)
public class NdAnalyticsComponentTest {
    private final List<String> results = new ArrayList<>();

    private <T> UnionCallback<T> record() {
        return new UnionCallback<T>() {
            @Override
            public void callback(int code, T data) {
                results.add(code + " " + data);
            }
        };
    }

    @Test
    public void emulatorCheckAnswersForThisDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UnionGameSDK.onAppCreate(app);
        UnionGameSDK.sendMessage(app, "checkEmulator", null, record());
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[0 false]", results.toString());
    }
}
