/*
 * Checks that TDRisk's black box comes out as a 26-character token only when both an app key and a
 * partner are configured. blackBox initializes TDRisk with the given builder and then waits for
 * the token callback.
 */
package com.telriren.mobrisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TDRiskTest {

    /**
     * Re-initializes TDRisk with the builder, then waits up to 10 s for getBlackBox's answer,
     * returning null on timeout.
     */
    private static String blackBox(TDRisk.Builder builder) throws InterruptedException {
        TDRisk.initWithOptions(RuntimeEnvironment.getApplication(), builder);
        BlockingQueue<String> box = new ArrayBlockingQueue<>(1);
        TDRisk.getBlackBox(box::add);
        return box.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void blackBoxIsADeviceTokenOnlyWithFullOptions() throws Exception {
        String token = blackBox(new TDRisk.Builder().appKey("key").appName("cq2").country(TDRisk.COUNTRY_US)
                .partner("partner").disableGPS());
        // With the full options the token is 26 characters long.
        assertEquals(26, token.length());
        // Leaving out appName and disableGPS gives back the same token.
        assertEquals(token, blackBox(new TDRisk.Builder().appKey("key").country(TDRisk.COUNTRY_US).partner("partner")));
        // Without appKey, the answer is not a 26-character token.
        assertNotEquals(26, blackBox(new TDRisk.Builder().country(TDRisk.COUNTRY_US).partner("partner")).length());
    }
}
