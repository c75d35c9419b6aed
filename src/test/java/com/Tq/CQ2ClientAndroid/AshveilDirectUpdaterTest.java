package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import standin.server.SigninRoutes;

/**
 * G15: at the start the updater reads the published release, offers it on its own screen and
 * downloads the APK; an APK the installed app can't be updated with is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AshveilDirectUpdaterTest {

    /** A new app process: the updater watches the application of this test's start. */
    @Before
    public void newProcess() throws Exception {
        java.lang.reflect.Field instance = AshveilDirectUpdater.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void unpublish() {
        SigninRoutes.publishRelease(null, 0);
    }

    @Test
    public void aPublishedUpdateIsOfferedDownloadedAndAMismatchingApkRefused() throws Exception {
        SigninRoutes.publishRelease("Ashveil-2.apk", 2);
        CQ2ClientActivity game = SigninHost.launch().get();
        GameHost.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(game).getNextStartedActivity();
        assertEquals(AshveilUpdateActivity.class.getName(), prompt.getComponent().getClassName());
        Robolectric.buildActivity(AshveilUpdateActivity.class, prompt).setup();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("A new version of Ashveil is ready"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.await(() -> ShadowAlertDialog.getLatestDialog() != offer
                && shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()
                .startsWith("The update could not be downloaded."));
        assertTrue(new File(game.getExternalFilesDir(null), "direct-update/Ashveil-2.apk").isFile());
        assertTrue(ShadowLog.getLogsForTag("AshveilUpdate").stream().anyMatch(l -> l.throwable != null
                && l.throwable.getMessage().equals("Not an APK")));
    }
}
