/*
 * Registry of the third-party sign-ins present at run time. init loads each class named in a fixed
 * table by reflection, keeps every one that loads and initializes, and adds a list entry for it; a
 * class absent from the build is logged and skipped. Sign-in, lifecycle and logout calls then
 * reach only registered sign-ins, in table order, and sharing passes straight to
 * ThirdShareManager. Until init runs the registry is empty, so any sign-in fails with
 * PLATFORM_NO_SUPPORT.
 */
package com.nd.overseas.third.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nd.overseas.internal.LoginListener;

import com.nd.overseas.third.login.IThirdLogin;
import com.nd.overseas.third.login.LoginError;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.share.ThirdShareCallback;
import com.nd.overseas.third.share.ThirdShareManager;
import com.nd.overseas.third.share.entity.Share;
import com.nd.overseas.util.LogDebug;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The third-party sign-ins present in the build, found at init by class name (each implements
 * IThirdLogin), with the platform set they make up; signs in through them, forwards the host
 * activity's lifecycle to them, and hands sharing on to ThirdShareManager.
 */
public class ThirdPlatformManager {
    /** Platform and the class of its sign-in, when that class is in the build. */
    private static final Object[][] LOGINS = {
            {Platform.GOOGLE, "com.nd.third.google.internal.GoogleLogin"},
    };
    /**
     * Insertion-ordered, so lifecycle calls reach sign-ins in table order. It is written only
     * inside the synchronized init.
     */
    private static final Map<Platform, IThirdLogin> logins = new LinkedHashMap<>();
    /**
     * ThirdLoginInfo does not override equals, so this set compares entries by identity; the
     * containsKey check in init is what keeps one entry per platform.
     */
    private static final Set<ThirdLoginInfo> platforms = new LinkedHashSet<>();

    public static synchronized void init(Context context) {
        for (Object[] entry : LOGINS) {
            Platform platform = (Platform) entry[0];
            // Makes init safe to repeat: a platform that is already registered is not created
            // again, while one that failed earlier is tried anew.
            if (logins.containsKey(platform)) {
                continue;
            }
            try {
                // Class.forName throws when the class is missing, and the cast fails when the
                // class does not implement IThirdLogin; both cases end in the catch.
                IThirdLogin login = (IThirdLogin) Class.forName((String) entry[1]).newInstance();
                login.init(context);
                // Stored only after init(context) has returned, so a sign-in whose init throws is
                // never registered or listed.
                logins.put(platform, login);
                ThirdLoginInfo info = new ThirdLoginInfo();
                info.setPlatform(platform);
                info.setName(platform.getName());
                platforms.add(info);
            } catch (Throwable e) {
                LogDebug.w("ThirdPlatformManager", platform + " sign-in not available: " + e, context);
            }
        }
    }

    /** The platforms with a sign-in in this build. */
    public static Set<ThirdLoginInfo> getThirdLoginInfoSet() {
        // A read-only view of the live set, so entries added by a later init show through it.
        return Collections.unmodifiableSet(platforms);
    }

    public static ThirdLoginInfo getThirdLoginInfo(Platform platform) {
        for (ThirdLoginInfo info : platforms) {
            if (info.getPlatform() == platform) {
                return info;
            }
        }
        // Null means the platform has no registered sign-in.
        return null;
    }

    /**
     * Signs in with the entry's platform. With a time limit set (extraAction
     * SET_THIRD_LOGIN_TIME_OUT), a sign-in that has not answered by then ends in onTerminate and
     * its late answer is dropped.
     */
    public static void loginThirdParty(Activity activity, ThirdLoginInfo info, final ThirdLoginCallback callback) {
        // A null entry and an unregistered platform are treated alike: onError is called at once,
        // on the caller's thread, with a null open id.
        IThirdLogin login = info == null ? null : logins.get(info.getPlatform());
        if (login == null) {
            callback.onError(LoginError.PLATFORM_NO_SUPPORT, null, LoginError.getErrorDesc(activity, LoginError.PLATFORM_NO_SUPPORT));
            return;
        }
        // The limit is in milliseconds, as postDelayed takes it. Zero or a negative value means no
        // limit, and the platform's callback is passed straight through.
        long timeout = LoginListener.getInstance().getThirdLoginTimeout();
        if (timeout <= 0) {
            login.login(activity, callback);
            return;
        }
        // Whichever comes first, the expiry or one of the four outcomes, flips this flag and is
        // the only one forwarded. Example: with a 30000 ms limit and an answer after 31 s, expire
        // fires at 30 s and calls onTerminate, and the late onSuccess then fails compareAndSet and
        // is dropped.
        final AtomicBoolean answered = new AtomicBoolean();
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable expire = new Runnable() {
            @Override
            public void run() {
                if (answered.compareAndSet(false, true)) {
                    callback.onTerminate();
                }
            }
        };
        // Posted before login starts, so even a sign-in that answers synchronously finds the
        // expiry already queued and removes it.
        handler.postDelayed(expire, timeout);
        login.login(activity, new ThirdLoginCallback() {
            @Override
            public void onSuccess(String authorization) {
                if (answered.compareAndSet(false, true)) {
                    handler.removeCallbacks(expire);
                    callback.onSuccess(authorization);
                }
            }

            @Override
            public void onCancel() {
                if (answered.compareAndSet(false, true)) {
                    handler.removeCallbacks(expire);
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int errorCode, String openId, String errorMsg) {
                if (answered.compareAndSet(false, true)) {
                    handler.removeCallbacks(expire);
                    callback.onError(errorCode, openId, errorMsg);
                }
            }

            @Override
            public void onTerminate() {
                if (answered.compareAndSet(false, true)) {
                    handler.removeCallbacks(expire);
                    callback.onTerminate();
                }
            }

            @Override
            public void onCloseLoadingOnly() {
                // Not guarded by the flag, since it only lets the loading dialog close; it is
                // forwarded even after the timeout has fired.
                callback.onCloseLoadingOnly();
            }
        });
    }

    public static void logout() {
        for (IThirdLogin login : logins.values()) {
            login.logout();
        }
    }

    public static void onStart(Activity activity) {
        for (IThirdLogin login : logins.values()) {
            login.onStart(activity);
        }
    }

    public static void onStop(Activity activity) {
        for (IThirdLogin login : logins.values()) {
            login.onStop(activity);
        }
    }

    public static void onResume(Activity activity) {
        for (IThirdLogin login : logins.values()) {
            login.onResume(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        for (IThirdLogin login : logins.values()) {
            login.onPause(activity);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (IThirdLogin login : logins.values()) {
            login.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Sharing needs no registered sign-in; these calls go to ThirdShareManager unchanged, with
     * shareWithUri mapped to shareURL.
     */
    public static void shareText(Activity activity, Share share, String text, ThirdShareCallback callback) {
        ThirdShareManager.shareText(activity, share, text, callback);
    }

    public static void shareImage(Activity activity, Share share, Uri image, ThirdShareCallback callback) {
        ThirdShareManager.shareImage(activity, share, image, callback);
    }

    public static void shareWithUri(Activity activity, Share share, String title, String content, Uri thumb, String url, ThirdShareCallback callback) {
        ThirdShareManager.shareURL(activity, share, title, content, thumb, url, callback);
    }
}
