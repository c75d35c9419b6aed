/*
 * Checks the storage-permission round trip of doShareImgUrl. With all-files access denied, it asks
 * through the settings screen and saves nothing. When that request returns with access granted, it
 * writes one CQ-digits.jpg under external storage and broadcasts a media scan for it.
 */
package com.Tq.C3Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;

import com.Tq.CQ2ClientAndroid.CQ2ClientActivity;
import com.Tq.CQ2ClientAndroid.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.stream.Stream;

/** doShareImgUrl (scene 3, type 1) saves the engine's screenshot to the gallery once storage is granted. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {

    /**
     * Counts files named CQ- followed by digits and .jpg anywhere below external storage; the
     * walk's stream is closed by try-with-resources.
     */
    private static long savedJpgs() throws Exception {
        try (Stream<java.nio.file.Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            return files.filter(p -> p.getFileName().toString().matches("CQ-\\d+\\.jpg")).count();
        }
    }

    @Test
    public void withoutStorageAccessAsksThenSavesJpgAndScansIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted external storage with an sdcard directory gives the save a place to write.
        ShadowEnvironment.addExternalDir("sdcard");
        CQ2ClientActivity activity = GameHost.launchGame().get();
        File shot = new File(activity.getCacheDir(), "shot.png");
        try (OutputStream out = new FileOutputStream(shot)) {
            // A 40 by 30 PNG in the cache directory is the source image that the call saves as
            // JPEG.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED for MANAGE_EXTERNAL_STORAGE is what makes the call ask for access instead
        // of saving.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        Cocos2dxHelper.doShareImgUrl(shot.getPath(), "", "", "", 3, 1);
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.intent.getAction());
        // The result below is delivered under this request code.
        assertEquals(CQ2ClientActivity.REQUEST_SHARE_CODE, ask.requestCode);
        assertEquals(0, savedJpgs());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Access is granted before the result arrives, and the save happens within receiveResult,
        // so the count is checked without idling.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(1, savedJpgs());
        // The first broadcast on the application is the scan request for the saved file.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(scan.getData().getPath().matches(".*/CQ-\\d+\\.jpg"));
    }
}
