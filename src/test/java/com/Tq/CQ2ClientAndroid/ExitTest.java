/*
 * Checks the BACK key path twice on one launched game. The first time, the exit hint's negative
 * button must leave the process alive; the second time, its positive button must kill it.
 * ShadowProcess keeps a record of kills, so it is cleared first to keep earlier kills out of the
 * result.
 */
package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** BACK goes through ChannelAdapter.ChannelExit to the SDK's exit answer, then the exit hint. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void backAsksTheSdkThenShowsExitHintWhoseOkExits() throws Exception {
        CQ2ClientActivity activity = GameHost.launchGame().get();
        ShadowProcess.clearKilledProcesses();
        // True means the activity consumed the key instead of passing it on.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Idling lets the work queued by the key press run until the hint dialog shows.
        GameHost.idle(50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dlg_exit_message), shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the hint without exiting.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameHost.idle(20);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameHost.idle(50);
        // The latest dialog is the second hint, opened by the second BACK press.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.idle(20);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
