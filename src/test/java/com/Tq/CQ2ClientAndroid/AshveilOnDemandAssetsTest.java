package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Tq.C3Engine.Cocos2dxHelper;
import com.Tq.C3Engine.EngineRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipFile;

import standin.server.SigninRoutes;

/** The engine's on-demand pack on_demand_3001 is downloaded from the origin, checked and installed. */
@RunWith(RobolectricTestRunner.class)
public class AshveilOnDemandAssetsTest {
    private static final String PACK = "on_demand_3001";

    @Test
    public void anInterruptedDownloadResumesAndThePackIsInstalled() throws Exception {
        CQ2ClientActivity activity = SigninHost.launch().get();
        assertFalse(Cocos2dxHelper.isHadPackRes(PACK));
        // The cut at 600 bytes forces a second request that asks from byte 600 on, as the REQUESTS
        // check below shows.
        SigninRoutes.dropNextTransferAfter(600);
        Cocos2dxHelper.doStartOnDemandPack(PACK);
        GameHost.await(() -> Cocos2dxHelper.isHadPackRes(PACK));
        // The engine's progress ends in the done state (10) with the whole archive received.
        GameHost.await(() -> EngineRecord.demandPackState() == 10);
        assertEquals(PACK, EngineRecord.demandPackName());
        // The total must be the size of the origin's archive; received equal to total after the
        // resume means the bytes before and after the cut add up exactly once.
        assertEquals(new File("stubs/data/signin/assetpacks/on_demand_3001/1001.zip").length(),
                EngineRecord.demandPackTotal());
        assertEquals(EngineRecord.demandPackTotal(), EngineRecord.demandPackReceived());
        assertTrue(SigninRoutes.REQUESTS.contains(
                "GET /ydzf/android/assetpacks/on_demand_3001/1001.zip bytes=600-"));
        // The installed file is compared byte for byte with its entry in the origin's archive.
        try (ZipFile pack = new ZipFile("stubs/data/signin/assetpacks/on_demand_3001/1001.zip")) {
            assertArrayEquals(pack.getInputStream(pack.getEntry("data3001.tpd")).readAllBytes(),
                    Files.readAllBytes(new File(activity.getResPath(), "data3001.tpd").toPath()));
        }
    }

    @Test
    public void aBadArchiveIsRefused() throws Exception {
        CQ2ClientActivity activity = SigninHost.launch().get();
        // A file that is not a valid zip is placed where the cached archive for the pack is
        // expected.
        File cached = new File(activity.getResPath(), ".ashveil/demand/3001/1001.zip");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "not the pack".getBytes("UTF-8"));
        // The request count is taken now to prove below that the refusal fetched nothing.
        int requests = SigninRoutes.REQUESTS.size();
        Cocos2dxHelper.doStartOnDemandPack(PACK);
        // The engine is told the failure state (11).
        GameHost.await(() -> EngineRecord.demandPackState() == 11);
        assertEquals(PACK, EngineRecord.demandPackName());
        assertFalse(Cocos2dxHelper.isHadPackRes(PACK));
        assertFalse(new File(activity.getResPath(), "data3001.tpd").exists());
        // Refused before the state folder is taken over: nothing fetched, the unknown archive kept as it was.
        assertEquals(Collections.singletonList("1001.zip"), Arrays.asList(cached.getParentFile().list()));
        assertEquals("not the pack", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
        assertEquals(requests, SigninRoutes.REQUESTS.size());
    }
}
