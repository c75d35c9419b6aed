/*
 * Checks Cocos2dxHelper's process controls as ordered steps of one test, because each step
 * consumes started intents and killed-process records. Restart relaunches the activity and kills
 * the process, and terminate kills it at once. InstallAPK offers a file from the resource path
 * through a content URI and then kills the process. deleteSDCardResource empties the resource
 * folder except for its log directory.
 */
package com.Tq.C3Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.Tq.CQ2ClientAndroid.CQ2ClientActivity;
import com.Tq.CQ2ClientAndroid.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

/** Restart, terminate, install an APK, delete the resource folder. */
@RunWith(RobolectricTestRunner.class)
public class ProcessControlTest {
    private CQ2ClientActivity activity;

    @Before
    public void launch() throws Exception {
        activity = GameHost.launchGame().get();
        // Draining to null leaves getNextStartedActivity returning only what the test's own calls
        // start.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the start itself opened (the SDKs' permission requests) is not under test
        }
        // Cleared so that a kill during launch cannot satisfy the wasKilled checks.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void restartTerminateInstallAndDeleteResources() throws Exception {
        Cocos2dxHelper.restartApplication();
        GameHost.idle(20);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(CQ2ClientActivity.class.getName(), restart.getComponent().getClassName());
        // The whole flag set is compared, so any extra flag on the restart intent fails.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Cleared before each step, so every wasKilled check proves that step's own kill.
        ShadowProcess.clearKilledProcesses();
        Cocos2dxHelper.terminateProcess();
        // No idle is needed here; the kill happens within the call.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ShadowProcess.clearKilledProcesses();
        File apk = new File(activity.getResPath(), "update.apk");
        // The file must exist, because InstallAPK does nothing for a missing one.
        assertTrue(apk.createNewFile());
        Cocos2dxHelper.InstallAPK("update.apk");
        GameHost.idle(20);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // From API 24 another app may read the package only through this app's provider.
        assertEquals("content", install.getData().getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath(), install.getData().getPath().endsWith(apk.getPath()));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        File log = new File(activity.getResPath(), "log");
        assertTrue(log.mkdir());
        Cocos2dxHelper.deleteSDCardResource();
        // Only the log directory survives; the update.apk created above is removed with the rest.
        assertEquals("[log]", java.util.Arrays.toString(new File(activity.getResPath()).list()));
    }

    @Test
    public void installOfMissingApkReturnsQuietly() throws Exception {
        Cocos2dxHelper.InstallAPK("missing.apk");
        GameHost.idle(20);
        // A name not found under the resource path ends InstallAPK before any intent or kill.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
