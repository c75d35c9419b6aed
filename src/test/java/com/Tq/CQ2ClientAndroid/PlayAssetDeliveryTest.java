package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.Tq.C3Engine.Cocos2dxHelper;
import com.Tq.C3Engine.EngineRecord;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * A pack other than on_demand_3001 comes through Play asset delivery: on mobile data the
 * download waits until the user allows it, then the pack's zip is unpacked into the resource folder.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayAssetDeliveryTest {

    @Test
    public void aPlayPackIsFetchedAfterTheMobileDataConfirmationAndUnpacked() throws Exception {
        CQ2ClientActivity activity = SigninHost.launch().get();
        assertFalse(Cocos2dxHelper.isHadPackRes("on_demand_map"));
        Cocos2dxHelper.doStartOnDemandPack("on_demand_map");
        GameHost.await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File version = new File(activity.getResPath(), "version_map.dat");
        GameHost.await(() -> new File(activity.getResPath(), "map/ashfield.dmap").isFile() && version.isFile());
        assertTrue(Cocos2dxHelper.isHadPackRes("on_demand_map"));
        assertEquals("1001\n", new String(Files.readAllBytes(version.toPath()), "UTF-8"));
        // The engine's progress ends with the whole pack: the game's unpacked state (10, told from the UI
        // thread) or Play's COMPLETED (posted to the GL thread at about the same moment), whichever ran last.
        GameHost.idle(300);
        assertEquals("on_demand_map", EngineRecord.demandPackName());
        int state = EngineRecord.demandPackState();
        assertTrue("state " + state, state == 10 || state == AssetPackStatus.COMPLETED);
        assertEquals(EngineRecord.demandPackTotal(), EngineRecord.demandPackReceived());
    }
}
