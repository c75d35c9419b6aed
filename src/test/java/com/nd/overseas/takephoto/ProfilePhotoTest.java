package com.nd.overseas.takephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;

import com.Tq.CQ2ClientAndroid.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standin.server.StandInServer;

/**
 * The profile-photo dialog as the game asks for it (UnionGameSDK.extraAction
 * "UPLOAD_CUSTOM_PROFILE_PHOTO", through the union SDK to the account SDK), against the stand-in
 * account server and the Graph API stand-in. The union SDK hands the account SDK's refusals
 * (-5 no login, -1 closed or no Facebook) to the game as -2.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {
    private Activity activity;

    private String[] upload() {
        String[] answer = new String[1];
        UnionGameSDK.extraAction(activity, new Intent("UPLOAD_CUSTOM_PROFILE_PHOTO"), new UnionCallback<Object>() {
            @Override
            public void callback(int code, Object data) {
                answer[0] = code + " " + data;
            }
        });
        return answer;
    }

    @Test
    public void facebookPictureForTheBoundAccount() throws Exception {
        StandInServer.ensureStarted();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameHost.initSdks(activity);

        // Nobody logged in: refused without a word.
        String[] answer = upload();
        GameHost.await(() -> answer[0] != null);
        assertEquals("-2 null", answer[0]);
        assertNull(ShadowToast.getLatestToast());

        GameHost.signIn(activity, Res.id.nd_tv_guest_link_button);

        // A guest without Facebook is told so.
        String[] refused = upload();
        GameHost.await(() -> refused[0] != null);
        assertEquals("-2 null", refused[0]);
        assertEquals(activity.getString(Res.string.nd_no_bind_facebook),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(Res.id.nd_tv_toast_message)).getText().toString());

        // The account is bound to Facebook (as another install would do it), and its binds are read again.
        Object[] step = new Object[1];
        RequestFacade.bindGuest(activity, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void v) {
                step[0] = code;
            }
        }, Platform.FACEBOOK.getCode(), "fb-authorization-1");
        GameHost.await(() -> step[0] != null);
        assertEquals(0, step[0]);
        step[0] = null;
        RequestFacade.checkAuth(activity, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void v) {
                step[0] = code;
            }
        }, NdSdkFacade.getInstance().getUserInfo().getUserName());
        GameHost.await(() -> step[0] != null);
        String fbId = null;
        for (PlatformBindInfo bind : NdSdkFacade.getInstance().getUserInfo().getHasBindPlatformList()) {
            fbId = bind.getThirdType() == Platform.FACEBOOK.getCode() ? bind.getThirdId() : fbId;
        }
        assertNotNull(fbId);

        // The bottom dialog: Cancel closes it and the game hears nothing.
        String[] cancelled = upload();
        GameHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(Res.id.nd_btn_get_fb_profile) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(Res.id.nd_tv_confirm_btn_cancel).performClick();
        GameHost.idle(500);
        assertFalse(dialog.isShowing());
        assertNull(cancelled[0]);

        // Facebook: the picture's address from the Graph API.
        String[] photo = upload();
        GameHost.await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(Res.id.nd_btn_get_fb_profile).performClick();
        GameHost.await(() -> photo[0] != null);
        assertEquals("0 https://graph.facebook.com/v11.0/" + fbId + "/picture?width=50&height=50", photo[0]);
    }
}
