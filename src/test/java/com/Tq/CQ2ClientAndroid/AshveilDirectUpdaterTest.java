package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import standin.server.SigninRoutes;

/**
 * At the start the updater reads the published release, offers it on its own screen and
 * downloads the APK; an APK signed with the app's key goes to the installer, one signed with
 * another key is refused.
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
    public void anUpdateSignedWithTheAppsKeyIsCommittedToTheInstaller() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        update("Ashveil-2.apk");
        // Robolectric's installer answers the commit without EXTRA_STATUS, which the receiver reads as STATUS_FAILURE.
        GameHost.await(() -> shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()
                .equals("Android could not install the update."));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.Tq.CQ2ClientAndroid.DIRECT_UPDATE_STATUS".equals(i.getAction())));
    }

    @Test
    public void aPublishedUpdateIsOfferedDownloadedAndAMismatchingApkRefused() throws Exception {
        CQ2ClientActivity game = update("Ashveil-2-other-key.apk");
        GameHost.await(() -> shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()
                .startsWith("The update could not be downloaded."));
        assertTrue(new File(game.getExternalFilesDir(null), "direct-update/Ashveil-2.apk").isFile());
        assertTrue(ShadowLog.getLogsForTag("AshveilUpdate").stream().anyMatch(l -> l.throwable != null
                && l.throwable.getMessage().equals("Signed with another key")));
    }

    /**
     * Publishes the APK as version 2, gives the package manager what a device reads from the APKs
     * (the installed app signed as Ashveil-2.apk is, the download signed as the published APK is),
     * and taps Update on the offer.
     */
    private static CQ2ClientActivity update(String apk) throws Exception {
        SigninRoutes.publishRelease(apk, 2);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo =
                signedBy("Ashveil-2.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.setLongVersionCode(2);
        archive.signingInfo = signedBy(apk);
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(
                new File(app.getExternalFilesDir(null), "direct-update/Ashveil-2.apk").getPath(), archive);
        CQ2ClientActivity game = SigninHost.launch().get();
        GameHost.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(game).getNextStartedActivity();
        assertEquals(AshveilUpdateActivity.class.getName(), prompt.getComponent().getClassName());
        Robolectric.buildActivity(AshveilUpdateActivity.class, prompt).setup();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("A new version of Ashveil is ready"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return game;
    }

    /** The certificate the published APK is signed with, read from its signature block. */
    private static SigningInfo signedBy(String apk) throws Exception {
        try (JarFile jar = new JarFile(new File("stubs/data/signin/direct", apk))) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            jar.getInputStream(manifest).readAllBytes();
            SigningInfo info = new SigningInfo();
            shadowOf(info).setSignatures(new Signature[] {new Signature(manifest.getCertificates()[0].getEncoded())});
            return info;
        }
    }
}
