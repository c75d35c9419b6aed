/*
 * With the showScreenshot setting on, guestLogin shows an alert and a credentials screen before it
 * answers. The test reads the name and password off the credentials dialog and confirms the alert.
 * It then checks that the login callback carries the same credentials. Last, it checks that
 * exactly one PNG was inserted into the media store's external images.
 */
package com.nd.overseas.mvp;

import static com.nd.overseas.mvp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.TextView;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.view.AlertDialog;
import com.nd.overseas.mvp.view.ScreenshotUserInfoDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdOverseasSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A new guest's credentials, shown on a screen and saved to the gallery as a picture, before
 * the login callback (app setting showScreenshot).
 */
@RunWith(RobolectricTestRunner.class)
public class GuestScreenshotTest {
    @Rule
    public final Screens.Reset reset = new Screens.Reset();

    @Test
    public void guestCredentialsSavedToGallery() throws Exception {
        Activity activity = start();
        // Must be set before guestLogin, which reads it when the new guest is created.
        NdSdkFacade.getInstance().getAppInfo().setShowScreenshot(true);
        Answer answer = new Answer();
        NdOverseasSdk.guestLogin(activity, answer);
        waitFor(() -> top() instanceof AlertDialog);
        assertEquals("Your guest account and password will be saved to the gallery.", text(Res.id.nd_tv_confirm_content));
        // The callback is held back until the alert is confirmed.
        assertNull(answer.code);
        ScreenshotUserInfoDialog credentials = null;
        // The alert is on top, so the credentials dialog is found among every dialog shown; if
        // several match, the last one wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ScreenshotUserInfoDialog) {
                credentials = (ScreenshotUserInfoDialog) dialog;
            }
        }
        // The values shown on screen are kept, to be compared with the user the callback later
        // reports.
        String name = ((TextView) credentials.findViewById(Res.id.nd_et_username)).getText().toString();
        String password = ((TextView) credentials.findViewById(Res.id.nd_et_pwd)).getText().toString();

        tap(Res.id.nd_tv_confirm_btn_confirm);
        waitFor(() -> answer.code != null);
        assertEquals(Integer.valueOf(0), answer.code);
        assertEquals(answer.user.getUserName(), name);
        assertEquals(answer.user.getPwd(), password);
        // Robolectric records content-resolver inserts, so the saved picture shows up as exactly
        // one insert statement.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The file name only has to start with "nd_account_"; the rest of the name is not checked.
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("nd_account_"));
    }
}
