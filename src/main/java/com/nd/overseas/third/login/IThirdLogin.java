package com.nd.overseas.third.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * One third-party sign-in (e.g. the Google login of the pay SDK), registered with
 * ThirdPlatformManager, which forwards the host activity's lifecycle to it.
 */
public interface IThirdLogin {
    void init(Context context);

    void login(Activity activity, ThirdLoginCallback callback);

    void logout();

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
