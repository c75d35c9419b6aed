/*
 * Shares text, images, videos and links through the platform ACTION_SEND mechanism, either to a
 * single target package or, when none is known, through the system chooser. The target comes from
 * getPkgNameFrom: a package given at construction wins, and otherwise the "packageName" field of
 * the ShareManager extra JSON is read on every call, so changes to that JSON affect later shares.
 * On Android 10 (API 29) and above, image and video URIs are first converted to FileProvider URIs,
 * and read permission is granted to the apps that resolve the intent before launch. A missing
 * target is reported with mNotInstalledErrorId, and other failures with -20007.
 */
package com.nd.tool.share.more.inner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.nd.tool.share.BaseCycle;
import com.nd.tool.share.IShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.internal.ShareManager;
import com.nd.tool.share.utils.FileUtils;

import java.util.List;

import org.json.JSONObject;

public class SystemInternalShare extends BaseCycle implements IShare {

    /**
     * Error code passed to the callback when startActivity finds no matching activity; it is
     * -20018 unless the two-argument constructor sets another value.
     */
    private int mNotInstalledErrorId = -20018;

    /**
     * Fixed target package; when it is null or empty, getPkgNameFrom falls back to the
     * ShareManager extra JSON.
     */
    private String mPackageName;

    /**
     * With no fixed package, every share reads its target from the extra JSON or opens the
     * chooser.
     */
    public SystemInternalShare() {
    }

    public SystemInternalShare(String packageName) {
        mPackageName = packageName;
    }

    public SystemInternalShare(String packageName, int notInstalledErrorId) {
        // Delegates to the one-argument constructor so the package is stored the same way, then
        // replaces the default error code.
        this(packageName);
        mNotInstalledErrorId = notInstalledErrorId;
    }

    @Override
    public void init(Context context) {

    }

    private boolean initPlatform(Context context, ShareCallback callback) {
        if (callback == null) {
            throw new RuntimeException("callback is null");
        }
        return true;
    }

    @Override
    public void shareText(Context context, String shareText, ShareCallback callback) {
        if (!initPlatform(context, callback)) {
            return;
        }
        try {
            Intent textIntent = new Intent(Intent.ACTION_SEND);
            textIntent.setType("text/plain");
            textIntent.putExtra(Intent.EXTRA_TEXT, shareText);

            // An empty result sends the intent through createChooser so the user picks the app; a
            // non-empty result launches that package directly and fails with
            // ActivityNotFoundException if it is not installed.
            String pkgName = getPkgNameFrom();
            if (!TextUtils.isEmpty(pkgName)) {
                textIntent.setPackage(pkgName);
                context.startActivity(textIntent);
            } else {
                context.startActivity(Intent.createChooser(textIntent, ""));
            }
        } catch (android.content.ActivityNotFoundException e) {
            callback.onError(mNotInstalledErrorId);
            e.printStackTrace();
        } catch (Exception e) {
            callback.onError(-20007);
            e.printStackTrace();
        }
    }

    @Override
    public void shareImage(Context context, Uri shareImage, ShareCallback callback) {
        if (!initPlatform(context, callback)) {
            return;
        }
        // API 29 and above take a path that converts the URI to a FileProvider URI and grants read
        // access before launch; older releases pass the caller's URI through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // "img.png" is passed to FileUtils.toFileProviderUri along with the source URI; a null
            // return ends the call with -20007 before any intent is built.
            Uri uri = FileUtils.toFileProviderUri(context,shareImage, "img.png");
            if (uri == null) {
                callback.onError(-20007);
                return;
            }
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                String pkgName = getPkgNameFrom();
                Intent newIntent;
                if (!TextUtils.isEmpty(pkgName)) {
                    shareIntent.setPackage(pkgName);
                    newIntent = shareIntent;
                } else {
                    newIntent = Intent.createChooser(shareIntent, "");
                }
                // Permission is granted before startActivity so the receiving app can already read
                // the URI when it handles the intent; a failure inside the grant is only logged,
                // and the launch still goes ahead.
                grantUriPermission(context, uri, newIntent);
                context.startActivity(newIntent);
            } catch (android.content.ActivityNotFoundException e) {
                // With a fixed package this means that package is not installed; with the chooser
                // it means nothing could handle the intent.
                callback.onError(mNotInstalledErrorId);
                e.printStackTrace();
            } catch (Exception e) {
                callback.onError(-20007);
                e.printStackTrace();
            }
        }else {
            try {
                Intent vIt = new Intent(Intent.ACTION_SEND);
                vIt.setType("image/*");
                vIt.putExtra(Intent.EXTRA_STREAM, shareImage);
                String pkgName = getPkgNameFrom();
                Intent newIntent;
                if (!TextUtils.isEmpty(pkgName)) {
                    vIt.setPackage(pkgName);
                    newIntent = vIt;
                } else {
                    newIntent = Intent.createChooser(vIt, "");
                }
                context.startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                callback.onError(mNotInstalledErrorId);
                e.printStackTrace();
            } catch (Exception e) {
                callback.onError(-20007);
                e.printStackTrace();
            }
        }

    }

  /**
   * Resolves the given intent with MATCH_DEFAULT_ONLY and grants FLAG_GRANT_READ_URI_PERMISSION on
   * fileUri to the package of each matching activity; an empty list grants nothing. Exceptions are
   * printed and swallowed, so a failed grant never stops the share.
   */
  private  static void grantUriPermission(Context context,Uri fileUri,Intent intent) {
        try {
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
      
    }

    @Override
    public void shareImage(Context context, Bitmap shareImage, ShareCallback callback) {
        // Bitmap sharing is not supported here; it reports -20007 without checking the callback.
        callback.onError(-20007);
    }

    @Override
    public void shareVideo(Context context, Uri shareImage, ShareCallback callback) {
        if (!initPlatform(context, callback)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = FileUtils.toFileProviderUri(context,shareImage, "video.mp4");
            if (uri == null) {
                callback.onError(-20007);
                return;
            }
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("video/*");
                String pkgName = getPkgNameFrom();
                Intent newIntent;
                if (!TextUtils.isEmpty(pkgName)) {
                    shareIntent.setPackage(pkgName);
                    newIntent = shareIntent;
                } else {
                    newIntent = Intent.createChooser(shareIntent, "");
                }
                grantUriPermission(context, uri, newIntent);
                context.startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                callback.onError(mNotInstalledErrorId);
                e.printStackTrace();
            } catch (Exception e) {
                callback.onError(-20007);
                e.printStackTrace();
            }
        }else {
            try {
                Intent vIt = new Intent(Intent.ACTION_SEND);
                vIt.setType("video/*");
                vIt.putExtra(Intent.EXTRA_STREAM, shareImage);
                String pkgName = getPkgNameFrom();
                Intent newIntent;
                if (!TextUtils.isEmpty(pkgName)) {
                    vIt.setPackage(pkgName);
                    newIntent = vIt;
                } else {
                    newIntent = Intent.createChooser(vIt, "");
                }
                context.startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                callback.onError(mNotInstalledErrorId);
                e.printStackTrace();
            } catch (Exception e) {
                callback.onError(-20007);
                e.printStackTrace();
            }
        }

    }

    @Override
    public void shareURL(Context context, String title, String summary, Uri thumbUri, String shareUrl, ShareCallback callback) {
        if (!initPlatform(context, callback)) {
            return;
        }
        try {
            Intent vIt = new Intent(Intent.ACTION_SEND);
            vIt.setType("text/plain");
            vIt.putExtra(Intent.EXTRA_TEXT, shareUrl);
            // shareUrl is the body and summary the subject; title and thumbUri are ignored.
            vIt.putExtra(Intent.EXTRA_SUBJECT, summary);
            String pkgName = getPkgNameFrom();
            Intent newIntent;
            if (!TextUtils.isEmpty(pkgName)) {
                vIt.setPackage(pkgName);
                newIntent = vIt;
            } else {
                newIntent = Intent.createChooser(vIt, "");
            }
            context.startActivity(newIntent);
        } catch (android.content.ActivityNotFoundException e) {
            callback.onError(mNotInstalledErrorId);
            e.printStackTrace();
        } catch (Exception e) {
            callback.onError(-20007);
            e.printStackTrace();
        }
    }

    @Override
    public void shareURL(Context context, String title, String summary, Bitmap thumb, String shareUrl, ShareCallback callback) {
        callback.onError(-20007);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }

    // Target package: the one given at construction, else "packageName" from the manager's extra JSON.
    private String getPkgNameFrom() {
        // A package set at construction takes priority and skips the JSON lookup entirely.
        if (!TextUtils.isEmpty(mPackageName)) {
            return mPackageName;
        }
        String extra = ShareManager.getInstance().getExtraJSON();
        try {
            if (!TextUtils.isEmpty(extra)) {
                // optString returns an empty string when the key is absent, so {"packageName":"x"}
                // targets package x while {} ends in the chooser.
                String pkgName = new JSONObject(extra).optString("packageName");
                return pkgName;
            } else {
                return "";
            }

        } catch (Exception e) {
            // Malformed JSON is treated the same as having no package, so the share falls back to
            // the chooser instead of failing.
            return "";
        }
    }
}
