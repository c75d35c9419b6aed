/*
 * Keeps the installed game up to date by watching activity lifecycle events and, the first time
 * the game activity resumes, checking a JSON release description on a background thread. If a
 * newer version code is published, each dialog step is posted to the main thread and run only
 * inside AshveilUpdateActivity, which is launched when needed; `resumed` and `waitingStep` carry
 * that hand-off. Downloads resume from a partial file and must match the declared size and
 * SHA-256. The APK must also carry this app's package name, the declared version code and the same
 * signing certificates as the installed app. It is then written into a PackageInstaller session,
 * and a broadcast receiver handles the installer's result, showing a retry dialog on failure.
 */
package com.Tq.CQ2ClientAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** Downloads and installs the APK named by the direct-update.json file. */
public final class AshveilDirectUpdater implements Application.ActivityLifecycleCallbacks {
  /**
   * Read once per process by check on a background thread; the body may be at most
   * MAXIMUM_MAP_BYTES long.
   */
  static final String UPDATE_URL = "https://test-cdn.game-updates.example/ydzf/android/direct/direct-update.json";

  private static final String TAG = "AshveilUpdate";
  private static final String FOLDER = "direct-update";
  /**
   * 2L << 30 is 2147483648 bytes; Release.parse rejects any declared size above it.
   */
  private static final long MAXIMUM_APK_BYTES = 2L << 30;
  /**
   * 16 << 10 is 16384 bytes; read throws once its buffer grows past this.
   */
  private static final int MAXIMUM_MAP_BYTES = 16 << 10;
  /**
   * Matched against the lowercased hash, so uppercase hex in the release file is accepted.
   */
  private static final Pattern SHA256 = Pattern.compile("[0-9a-f]{64}");
  /**
   * allowedApkUrl compares the URL host to these by exact equality, so any other subdomain is
   * refused.
   */
  private static final String[] HOSTS = { "test-cdn.game-updates.example", "cdn.game-updates.example", "game-updates.example" };
  /**
   * Compared by class name, so the check starts only when an activity of exactly this class
   * resumes.
   */
  private static final String GAME_ACTIVITY = "com.Tq.CQ2ClientAndroid.CQ2ClientActivity";

  /**
   * Set once by watch and read by backPressed; null until watch runs.
   */
  private static AshveilDirectUpdater instance;

  /**
   * Worker threads post all dialog and field work through this handler so it runs on the main
   * thread.
   */
  private final Handler main = new Handler(Looper.getMainLooper());
  private final Application application;

  /**
   * The activity between its resume and pause, or null; dialogs, settings and installer screens
   * are started from it.
   */
  private Activity resumed;
  private AlertDialog dialog;
  /**
   * Prevents a second launch of the update activity while one is on its way; cleared when it
   * resumes or the launch throws.
   */
  private boolean promptOpening;
  /**
   * Makes the check run at most once per process, even if it fails.
   */
  private boolean checkStarted;
  /**
   * Set by offer; while true, a back press closes the whole task instead of just the screen.
   */
  private boolean flowRequired;
  /**
   * Volatile because the main thread sets it while the download thread polls it between blocks.
   */
  private volatile boolean cancelled;
  private BroadcastReceiver statusReceiver;

  /**
   * A dialog step deferred until the update activity is in front; a later prompt replaces it.
   */
  private Runnable waitingStep;
  /**
   * Non-null while an install waits for the install-unknown-apps permission; re-checked on every
   * resume.
   */
  private File waitingForPermission;
  private Release waitingRelease;

  private AshveilDirectUpdater(Application application) {
    this.application = application;
  }

  /**
   * Idempotent: a second call keeps the first instance and registers nothing more.
   */
  static void watch(Application application) {
    if (instance != null) return;
    instance = new AshveilDirectUpdater(application);
    application.registerActivityLifecycleCallbacks(instance);
  }

  /**
   * With no updater the screen just closes; in a required flow the whole task finishes; otherwise
   * setting cancelled stops a running download at its next block and suppresses its install or
   * retry prompt.
   */
  static void backPressed(Activity activity) {
    AshveilDirectUpdater updater = instance;
    if (updater == null) {
      activity.finish();
    } else if (updater.flowRequired) {
      updater.exit();
    } else {
      updater.cancelled = true;
      activity.finish();
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // Recorded first so openPrompt, show and builder below see this activity.
    resumed = activity;
    // The update screen has arrived, so later prompts may launch it again.
    if (activity instanceof AshveilUpdateActivity) promptOpening = false;
    // Network and package queries run off the main thread, where Android forbids network access.
    if (!checkStarted && GAME_ACTIVITY.equals(activity.getClass().getName())) {
      checkStarted = true;
      new Thread(this::check, "AshveilUpdateCheck").start();
    }
    // Coming back from the settings screen with permission granted turns the pending install into
    // a step; clearing the field makes this happen once.
    if (waitingForPermission != null && canInstall()) {
      File file = waitingForPermission;
      Release release = waitingRelease;
      waitingForPermission = null;
      waitingStep = () -> install(file, release);
    }
    Runnable step = waitingStep;
    if (step == null) return;
    // Steps run only inside the update activity; any other activity launches it, and its own
    // resume then runs the step.
    if (activity instanceof AshveilUpdateActivity) {
      waitingStep = null;
      step.run();
    } else {
      openPrompt(activity);
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    // Only the activity still recorded is cleared, so a late pause of an older activity does not
    // wipe a newer one.
    if (resumed == activity) resumed = null;
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Drops the reference to a dialog whose owner is gone, so the next show does not dismiss it.
    if (dialog != null && dialog.getOwnerActivity() == activity) dialog = null;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle state) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle state) {
  }

  /**
   * Callable from any thread. On the main thread the step runs at once if the update activity is
   * in front and not finishing; otherwise it becomes waitingStep and, when some activity is
   * resumed, the update activity is launched. With no resumed activity the step waits for the next
   * resume.
   */
  private void prompt(Runnable step) {
    main.post(() -> {
      Activity activity = resumed;
      if (activity instanceof AshveilUpdateActivity && !activity.isFinishing()) step.run();
      else {
        waitingStep = step;
        if (resumed != null) openPrompt(resumed);
      }
    });
  }

  private void openPrompt(Activity activity) {
    if (promptOpening) return;
    promptOpening = true;
    try {
      activity.startActivity(new Intent(activity, AshveilUpdateActivity.class));
    } catch (RuntimeException error) {
      promptOpening = false;
      Log.w(TAG, "No update screen", error);
    }
  }

  /**
   * Only one dialog is kept: the previous one is dismissed before the new one is stored. The
   * dismiss listener finishes the update activity only if its dialog is still the current one; the
   * check is posted so that when a dialog is dismissed at this step, the field already holds its
   * replacement and the screen stays open.
   */
  private void show(AlertDialog.Builder builder) {
    if (dialog != null && dialog.isShowing()) dialog.dismiss();
    AlertDialog created = builder.create();
    dialog = created;
    created.setOwnerActivity(resumed);
    Activity owner = resumed;
    created.setOnDismissListener(gone -> main.post(() -> {
      if (dialog == created && owner instanceof AshveilUpdateActivity && !owner.isFinishing())
        owner.finish();
    }));
    created.show();
  }

  /**
   * Uses the resumed activity as the dialog context, so it must be called while one is resumed.
   */
  private AlertDialog.Builder builder(String title, String message) {
    return new AlertDialog.Builder(resumed,
        android.R.style.Theme_DeviceDefault_Dialog_Alert).setTitle(title).setMessage(message);
  }

  /**
   * Example: installed 40, published 42 with minimum 41 gives a required update; with minimum 40
   * it is optional, since 40 < 40 is false. Failures are only logged, and checkStarted stays true,
   * so no retry happens in this process.
   */
  private void check() {
    try {
      long installed = installedVersionCode();
      removeOldDownloads(installed);
      Release release = Release.parse(new String(read(UPDATE_URL), StandardCharsets.UTF_8));
      if (release.versionCode <= installed) {
        Log.i(TAG, "Up to date: " + installed + " (published " + release.versionCode + ")");
        return;
      }
      boolean required = installed < release.minimumVersionCode;
      prompt(() -> offer(release, required));
    } catch (IOException | JSONException | RuntimeException | PackageManager.NameNotFoundException error) {
      Log.w(TAG, "Update check skipped", error);
    }
  }

  /**
   * The dialog cannot be dismissed by tapping outside; "Later" only dismisses it, which through
   * show's listener closes the update screen.
   */
  private void offer(Release release, boolean required) {
    flowRequired = required;
    AlertDialog.Builder builder = builder("Ashveil update", "A new version of Ashveil is ready ("
        + megabytes(release.bytes) + " MB)." + (release.notes.isEmpty() ? "" : "\n\n" + release.notes)
        + (required ? "\n\nThis update is required to keep playing." : ""))
        .setCancelable(false).setPositiveButton("Update", (ui, which) -> download(release, required));
    if (required) builder.setNegativeButton("Exit", (ui, which) -> exit());
    else builder.setNegativeButton("Later", null);
    show(builder);
  }

  /**
   * Resets cancelled so an earlier back press does not stop this attempt. `live` pins the progress
   * dialog, so updates stop once it is dismissed or replaced. Cancelled is checked again inside
   * the posted step because a cancel can arrive between the post and the run.
   */
  private void download(Release release, boolean required) {
    cancelled = false;
    AlertDialog.Builder progressDialog = builder("Ashveil update", "Downloading... 0 / "
        + megabytes(release.bytes) + " MB").setCancelable(false);
    progressDialog.setNegativeButton(required ? "Exit" : "Cancel", (ui, which) -> {
      cancelled = true;
      if (required) exit();
    });
    show(progressDialog);
    AlertDialog live = dialog;
    new Thread(() -> {
      try {
        File apk = fetch(release, received -> main.post(() -> {
          if (live.isShowing()) live.setMessage("Downloading... "
              + megabytes(received) + " / " + megabytes(release.bytes) + " MB");
        }));
        checkArchive(apk, release);
        if (!cancelled) prompt(() -> { if (!cancelled) install(apk, release); });
      } catch (IOException | RuntimeException | NoSuchAlgorithmException | PackageManager.NameNotFoundException error) {
        Log.w(TAG, "Update download failed", error);
        if (!cancelled) prompt(() -> failed("The update could not be downloaded."
            + " Check your connection and try again.", release, required));
      }
    }, "AshveilUpdateDownload").start();
  }

  /**
   * A complete file is reused if its length and hash match. Otherwise the .part file is kept if it
   * is no longer than the declared size. Example with 1000 bytes declared and 400 on disk: Range
   * asks for bytes 400 onward; a 206 reply appends, while a 200 reply restarts at zero and
   * overwrites. A 206 reply without a partial file is refused.
   */
  private File fetch(Release release, Progress progress) throws IOException, NoSuchAlgorithmException {
    File directory = folder();
    File file = new File(directory, "Ashveil-" + release.versionCode + ".apk");
    if (file.length() == release.bytes && release.sha256.equals(sha256(file))) return file;
    file.delete();
    File partial = new File(directory, file.getName() + ".part");
    if (partial.length() > release.bytes) partial.delete();
    long received = partial.length();
    HttpURLConnection connection = (HttpURLConnection) new URL(release.url).openConnection();
    try {
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(30000);
      // A redirect is not followed and so fails with its 3xx status.
      connection.setInstanceFollowRedirects(false);
      // Identity encoding keeps the received byte count equal to the file size being checked.
      connection.setRequestProperty("Accept-Encoding", "identity");
      // Continue a partial download where it stopped.
      if (received > 0 && received < release.bytes)
        connection.setRequestProperty("Range", "bytes=" + received + "-");
      int status = connection.getResponseCode();
      boolean resumed = status == 206 && received > 0;
      if (status != 200 && !resumed) throw new IOException("HTTP " + status);
      if (!resumed) received = 0;
      try (InputStream input = connection.getInputStream();
          OutputStream output = new FileOutputStream(partial, resumed)) {
        byte[] block = new byte[65536];
        // Starting at 0 makes the first block report progress at once; after that, reports come at
        // most every 500 ms.
        long updated = 0;
        int read;
        while ((read = input.read(block)) != -1) {
          if (cancelled) throw new IOException("Cancelled");
          received += read;
          // Checked before writing, so the partial file never grows past the declared size.
          if (received > release.bytes) throw new IOException("Longer than the update file says");
          output.write(block, 0, read);
          long now = System.currentTimeMillis();
          if (now - updated > 500) { progress.received(received); updated = now; }
        }
      }
    } finally {
      connection.disconnect();
    }
    // A short download keeps its .part file for the next resume, but a hash mismatch deletes it so
    // the next try starts over.
    if (partial.length() != release.bytes) throw new IOException("Incomplete download");
    if (!release.sha256.equals(sha256(partial))) {
      partial.delete();
      throw new IOException("The download does not match the update file");
    }
    if (!partial.renameTo(file)) throw new IOException("Cannot keep the download");
    return file;
  }

  /**
   * Refuses the file unless it parses as an APK with this app's package name and the declared
   * version code, and unless its certificate digests form a non-empty set equal to the installed
   * app's set.
   */
  private void checkArchive(File file, Release release) throws IOException, PackageManager.NameNotFoundException {
    PackageManager packages = application.getPackageManager();
    int flags = Build.VERSION.SDK_INT >= 28
        ? PackageManager.GET_SIGNING_CERTIFICATES
        : PackageManager.GET_SIGNATURES;
    PackageInfo archive = packages.getPackageArchiveInfo(file.getPath(), flags);
    if (archive == null) throw new IOException("Not an APK");
    if (!application.getPackageName().equals(archive.packageName))
      throw new IOException("Another app's APK");
    if (versionCode(archive) != release.versionCode)
      throw new IOException("Another version than the update file says");
    Set<String> certificates = certificates(archive);
    if (certificates.isEmpty()
        || !certificates.equals(certificates(packages.getPackageInfo(application.getPackageName(), flags))))
      throw new IOException("Signed with another key");
  }

  /**
   * Required is recomputed from the installed version, not passed in. Without install permission
   * the file and release are parked for onActivityResumed; "Later" clears the file so returning
   * does not resume the install.
   */
  private void install(File file, Release release) {
    boolean required = installedVersionCodeOr(0) < release.minimumVersionCode;
    if (!canInstall()) {
      waitingForPermission = file;
      waitingRelease = release;
      AlertDialog.Builder permission = builder("Allow updates", "To install the update, "
          + "allow Ashveil to install apps: tap Settings, switch on \"Allow from this source\", then come back.")
          .setCancelable(false).setPositiveButton("Settings", (ui, which) ->
              openInstallSettings(file, release, required));
      if (required) permission.setNegativeButton("Exit", (ui, which) -> exit());
      else permission.setNegativeButton("Later", (ui, which) -> waitingForPermission = null);
      show(permission);
      return;
    }
    show(builder("Ashveil update", "Installing... Ashveil closes while Android installs"
        + " the update. Open Ashveil again when it is done.").setCancelable(false));
    new Thread(() -> {
      try {
        commit(file, release);
      } catch (IOException | RuntimeException error) {
        Log.w(TAG, "Update install failed", error);
        prompt(() -> failed("The update could not be installed.", release, required));
      }
    }, "AshveilUpdateInstall").start();
  }

  /**
   * Shows a shorter reminder whose Settings button reopens the settings screen. It records the
   * pending install before starting the per-app settings screen; if that screen is missing, the
   * error is logged and the reminder stays.
   */
  private void openInstallSettings(File file, Release release, boolean required) {
    AlertDialog.Builder permission = builder("Allow updates", "Switch on \"Allow from this source\""
        + " for Ashveil, then come back.").setCancelable(false).setPositiveButton("Settings", (ui, which) ->
            openInstallSettings(file, release, required));
    if (required) permission.setNegativeButton("Exit", (ui, which) -> exit());
    else permission.setNegativeButton("Later", (ui, which) -> waitingForPermission = null);
    show(permission);
    waitingForPermission = file;
    waitingRelease = release;
    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
        Uri.parse("package:" + application.getPackageName()));
    try {
      resumed.startActivity(intent);
    } catch (RuntimeException error) {
      Log.w(TAG, "No install settings screen", error);
    }
  }

  /**
   * Streams the verified file into a full-install session as base.apk and syncs it. The status
   * receiver is registered before commit so the result cannot arrive unheard. On API 31+ the
   * session asks to skip user confirmation where the platform allows. Any failure abandons the
   * session before rethrowing.
   */
  private void commit(File file, Release release) throws IOException {
    PackageInstaller installer = application.getPackageManager().getPackageInstaller();
    PackageInstaller.SessionParams parameters = new PackageInstaller.SessionParams(
        PackageInstaller.SessionParams.MODE_FULL_INSTALL);
    parameters.setAppPackageName(application.getPackageName());
    parameters.setSize(file.length());
    if (Build.VERSION.SDK_INT >= 31)
      parameters.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
    int id = installer.createSession(parameters);
    try (PackageInstaller.Session session = installer.openSession(id)) {
      try (InputStream input = new FileInputStream(file);
          OutputStream output = session.openWrite("base.apk", 0, file.length())) {
        byte[] block = new byte[65536];
        int read;
        while ((read = input.read(block)) != -1) output.write(block, 0, read);
        session.fsync(output);
      }
      String action = application.getPackageName() + ".DIRECT_UPDATE_STATUS";
      listen(action, release);
      Intent intent = new Intent(action).setPackage(application.getPackageName());
      // The installer fills in the status extras, so the intent must stay mutable.
      int flags = PendingIntent.FLAG_UPDATE_CURRENT
          | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
      // The session id serves as the request code, so each session gets its own pending intent.
      PendingIntent status = PendingIntent.getBroadcast(application, id, intent, flags);
      session.commit(status.getIntentSender());
    } catch (IOException | RuntimeException error) {
      installer.abandonSession(id);
      throw error;
    }
  }

  /**
   * At most one receiver exists; if one is already registered it keeps the release it captured
   * first. Registered without a handler, onReceive runs on the main thread. A pending-user-action
   * status opens the installer's confirmation screen and keeps listening. Any other status
   * unregisters; success needs nothing more, and a user abort gets a gentler message than other
   * failures.
   */
  private void listen(String action, Release release) {
    if (statusReceiver != null) return;
    statusReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent statusIntent) {
        int status = statusIntent.getIntExtra(PackageInstaller.EXTRA_STATUS,
            PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
          Intent intent = statusIntent.getParcelableExtra(Intent.EXTRA_INTENT);
          if (intent != null) {
            if (resumed != null) resumed.startActivity(intent);
            else application.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
          }
        } else {
          unlisten();
          if (status != PackageInstaller.STATUS_SUCCESS) {
            Log.w(TAG, "Installer status " + status
                + ": " + statusIntent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
            boolean required = installedVersionCodeOr(0) < release.minimumVersionCode;
            prompt(() -> failed(status == PackageInstaller.STATUS_FAILURE_ABORTED
                ? "The update was not installed." : "Android could not install the update.",
                release, required));
          }
        }
      }
    };
    IntentFilter filter = new IntentFilter(action);
    // From API 33 the receiver is registered as not exported, so only broadcasts from inside the
    // device's system and this app reach it.
    if (Build.VERSION.SDK_INT >= 33)
      application.registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    else application.registerReceiver(statusReceiver, filter);
  }

  /**
   * Swallows the error from unregistering twice and clears the field so the next commit registers
   * afresh.
   */
  private void unlisten() {
    if (statusReceiver == null) return;
    try {
      application.unregisterReceiver(statusReceiver);
    } catch (RuntimeException ignored) {
    }
    statusReceiver = null;
  }

  /**
   * "Try again" restarts at the download step, where fetch reuses an already complete file that
   * matches the hash.
   */
  private void failed(String message, Release release, boolean required) {
    AlertDialog.Builder retry = builder("Ashveil update", message).setCancelable(false)
        .setPositiveButton("Try again", (ui, which) -> download(release, required));
    if (required) retry.setNegativeButton("Exit", (ui, which) -> exit());
    else retry.setNegativeButton("Later", null);
    show(retry);
  }

  /**
   * Closes every activity in the task below the resumed one; with none resumed, nothing happens.
   */
  private void exit() {
    if (resumed != null) resumed.finishAffinity();
  }

  /**
   * Before API 26 there is no per-app install permission to ask for.
   */
  private boolean canInstall() {
    return Build.VERSION.SDK_INT < 26 || application.getPackageManager().canRequestPackageInstalls();
  }

  private long installedVersionCode() throws PackageManager.NameNotFoundException {
    return versionCode(application.getPackageManager().getPackageInfo(application.getPackageName(), 0));
  }

  /**
   * With a fallback of 0, an update counts as required whenever its minimum is above zero.
   */
  private long installedVersionCodeOr(long fallback) {
    try {
      return installedVersionCode();
    } catch (PackageManager.NameNotFoundException error) {
      return fallback;
    }
  }

  /**
   * From API 28 the long version code is used, which also carries the major version bits.
   */
  private static long versionCode(PackageInfo info) {
    return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
  }

  /**
   * From API 28, the current signers are used when there are several, otherwise the
   * signing-certificate history, which also lists rotated past keys. Each certificate becomes a
   * lowercase SHA-256 hex string. Missing data or a missing algorithm gives an empty set, which
   * checkArchive refuses.
   */
  private static Set<String> certificates(PackageInfo info) {
    Signature[] signatures;
    if (Build.VERSION.SDK_INT >= 28) {
      if (info.signingInfo == null) return new HashSet<>();
      signatures = info.signingInfo.hasMultipleSigners()
          ? info.signingInfo.getApkContentsSigners()
          : info.signingInfo.getSigningCertificateHistory();
    } else {
      signatures = info.signatures;
    }
    Set<String> result = new HashSet<>();
    if (signatures == null) return result;
    try {
      for (Signature signature : signatures)
        result.add(hex(MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())));
    } catch (NoSuchAlgorithmException error) {
      return new HashSet<>();
    }
    return result;
  }

  /**
   * Prefers the app's external files directory and falls back to internal storage when it is
   * unavailable.
   */
  private File folder() throws IOException {
    File external = application.getExternalFilesDir(null);
    File parent = external != null ? external : application.getFilesDir();
    File folder = new File(parent, FOLDER);
    if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("No room for the update");
    return folder;
  }

  /**
   * Example: a prefixed name ending in 42.apk.part becomes 42 after the eight-character prefix is
   * cut. ".apk.part" is stripped before ".apk", or a ".part" would remain. Files at or below the
   * installed version, or with unparseable numbers, are deleted; other names are left alone.
   */
  private void removeOldDownloads(long installed) {
    try {
      File[] files = folder().listFiles();
      if (files == null) return;
      for (File file : files) {
        String name = file.getName();
        if (!name.startsWith("Ashveil-")) continue;
        String number = name.substring(8).replace(".apk.part", "").replace(".apk", "");
        try {
          if (Long.parseLong(number) <= installed) file.delete();
        } catch (NumberFormatException error) {
          file.delete();
        }
      }
    } catch (IOException ignored) {
    }
  }

  /**
   * Caching is turned off and no-cache is sent so a fresh release file is read. Only a 200 reply
   * is accepted. The size cap is checked after each 4096-byte block, so at most one block over the
   * limit is buffered before the error.
   */
  private static byte[] read(String address) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
    try {
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      connection.setInstanceFollowRedirects(false);
      connection.setUseCaches(false);
      connection.setRequestProperty("Accept-Encoding", "identity");
      connection.setRequestProperty("Cache-Control", "no-cache");
      if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
      try (InputStream input = connection.getInputStream()) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] block = new byte[4096];
        int read;
        while ((read = input.read(block)) != -1) {
          output.write(block, 0, read);
          if (output.size() > MAXIMUM_MAP_BYTES) throw new IOException("Update file too large");
        }
        return output.toByteArray();
      }
    } finally {
      connection.disconnect();
    }
  }

  /**
   * Hashes the file in 256 KiB blocks, so large APKs are never held in memory.
   */
  private static String sha256(File file) throws IOException, NoSuchAlgorithmException {
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    try (InputStream input = new FileInputStream(file)) {
      byte[] block = new byte[262144];
      int read;
      while ((read = input.read(block)) != -1) digest.update(block, 0, read);
    }
    return hex(digest.digest());
  }

  /**
   * `& 255` avoids sign extension, giving two lowercase digits per byte to match the SHA256
   * pattern.
   */
  private static String hex(byte[] bytes) {
    StringBuilder result = new StringBuilder(bytes.length * 2);
    for (byte value : bytes) result.append(String.format(Locale.ROOT, "%02x", value & 255));
    return result.toString();
  }

  /**
   * Whole binary megabytes, rounded: 157286400 bytes gives "150", and 400000 bytes gives "0".
   */
  private static String megabytes(long bytes) {
    return String.format(Locale.US, "%.0f", bytes / 1048576.0);
  }

  /**
   * Called on the download thread; the implementation posts to the main thread itself.
   */
  interface Progress {
    void received(long bytes);
  }

  static final class Release {
    final long versionCode;
    final String versionName;
    final String url;
    final long bytes;
    final String sha256;
    final long minimumVersionCode;
    final String notes;

    private Release(long versionCode, String versionName, String url, long bytes, String sha256,
        long minimumVersionCode, String notes) {
      this.versionCode = versionCode;
      this.versionName = versionName;
      this.url = url;
      this.bytes = bytes;
      this.sha256 = sha256;
      this.minimumVersionCode = minimumVersionCode;
      this.notes = notes;
    }

    /**
     * Schema must be 1. A missing versionCode, url, bytes or sha256 throws JSONException, while
     * the other fields fall back to defaults. Out-of-range values, a malformed hash, overlong text
     * or a disallowed URL make the whole file invalid.
     */
    static Release parse(String text) throws JSONException, IOException {
      JSONObject json = new JSONObject(text);
      if (json.getInt("schema") != 1) throw new IOException("Unknown update file schema");
      long version = json.getLong("versionCode");
      String url = json.getString("url");
      long bytes = json.getLong("bytes");
      String sha256 = json.getString("sha256").toLowerCase(Locale.ROOT);
      long minimum = json.optLong("minimumVersionCode", 0);
      String name = json.optString("versionName", String.valueOf(version));
      String notes = json.optString("notes", "");
      if (version <= 0 || minimum < 0 || bytes <= 0 || bytes > MAXIMUM_APK_BYTES
          || !SHA256.matcher(sha256).matches() || name.length() > 64 || notes.length() > 600
          || !allowedApkUrl(url)) throw new IOException("Invalid update file");
      return new Release(version, name, url, bytes, sha256, minimum, notes);
    }

    /**
     * Requires https on the default port, no user info, no query, a path ending in .apk and a
     * listed host. MalformedURLException is an IOException, so bad syntax also returns false.
     */
    static boolean allowedApkUrl(String address) {
      try {
        URL url = new URL(address);
        if (!"https".equals(url.getProtocol()) || url.getPort() != -1
            || url.getUserInfo() != null || url.getQuery() != null) return false;
        if (!url.getPath().endsWith(".apk")) return false;
        for (String host : HOSTS) if (host.equals(url.getHost())) return true;
      } catch (IOException error) {
        return false;
      }
      return false;
    }
  }
}
