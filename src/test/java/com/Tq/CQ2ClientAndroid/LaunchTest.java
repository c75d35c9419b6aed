/*
 * Two Robolectric tests drive the launch through GameHost. The online test waits until the render
 * thread has started the engine, then checks the copied resources, the renderer's size, frame
 * pacing and the logo, and relaunches over the existing resource folder. The offline test removes
 * the active network and checks that each button of the not-network dialog kills the process
 * before any GL view exists.
 */
package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Process;

import com.Tq.C3Engine.C3DemoGLSurfaceView;
import com.Tq.C3Engine.Cocos2dxHelper;
import com.Tq.C3Engine.EngineRecord;
import com.Tq.C3Engine.RelayNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The launch, online (copy once, engine start, frame pacing, logo) and offline (exit dialog). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void onlineLaunchCopiesResourcesOnceStartsEngineAndClosesLogoOnEngineCall() throws Exception {
        CQ2ClientActivity activity = GameHost.launchGame().get();
        // launchGame has already waited for the engine, so the resource copy must be finished and
        // its version.dat must read 1.0.0.
        File res = new File(activity.getResPath());
        assertEquals("1.0.0", new Ini(new File(res, "version.dat").getPath()).getValue("version"));
        assertEquals("1.0.0", RelayNative.nativeGetClientVersion());
        assertTrue(new File(res, "VersionCode.dat").exists());

        C3DemoGLSurfaceView surface = GameHost.glView(activity);
        Object render = ReflectionHelpers.getField(surface, "mRender");
        assertEquals(surface.getWidth(), (int) ReflectionHelpers.getField(render, "mScreenWidth"));
        assertEquals(surface.getHeight(), (int) ReflectionHelpers.getField(render, "mScreenHeight"));
        // The last frame's time is captured first, so the wait below only passes once a new frame
        // has been drawn after the surface got its size.
        long frame = ReflectionHelpers.getField(render, "mLastTime");
        GameHost.await(() -> (long) ReflectionHelpers.getField(render, "mLastTime") > frame);
        // frames limited to about one per 30 ms, unlimited ones on the display's 16 ms ticks
        EngineRecord.minFrameGap();
        GameHost.idle(400);
        long limited = EngineRecord.minFrameGap();
        // The 25 ms bound sits between the limited gap of about 30 ms and the display's 16 ms
        // tick: a gap of 30 passes here, and one of 16 passes only the unlimited check.
        assertTrue("limited frames " + limited + " ms apart", limited >= 25);
        Cocos2dxHelper.doSetUnlimitFPS(true);
        GameHost.idle(400);
        assertTrue(EngineRecord.minFrameGap() < 25);

        assertNotNull(ReflectionHelpers.getField(activity, "mLogoImg"));
        Cocos2dxHelper.doCloseLogoView();
        GameHost.idle(20);
        assertNull(ReflectionHelpers.getField(activity, "mLogoImg"));

        // A second launch that cleared and re-copied the resource folder would remove this file.
        File marker = new File(res, "marker");
        assertTrue(marker.createNewFile());
        CQ2ClientActivity again = GameHost.launch().get();
        assertNotNull(GameHost.glView(again));
        assertTrue(marker.exists());
    }

    @Test
    public void offlineLaunchShowsNotNetworkDialogWhoseButtonsBothExit() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // The killed-process record is cleared on each round, so wasKilled reflects only the
            // button pressed in this round.
            ShadowProcess.clearKilledProcesses();
            CQ2ClientActivity activity = GameHost.launch().get();
            GameHost.idle(20);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.dlg_not_network), shadowOf(dialog).getMessage().toString());
            dialog.getButton(button).performClick();
            GameHost.idle(20);
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            // With no network the engine's surface is never added to the window.
            assertNull(GameHost.glView(activity));
        }
    }
}
