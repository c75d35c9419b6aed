/*
 * Each getInstance call builds a new Local, and each Local has its own listener list and
 * mobile-data choice. Allowing mobile data through one instance's dialog therefore does not carry
 * over to another instance. fetch, cancel and getPackStates build their answers from the device
 * and store folders at the time of the call.
 */
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Core's AssetPackManagerFactory. There is no Play Store here: a pack counts as
 * installed when its folder <files>/assetpacks/<name>/assets exists on the device; a fetch of a
 * pack that is not there fails with PACK_UNAVAILABLE (-2), as Play answers for an unknown pack.
 * Packs the store serves are the folders <store>/<name> (standin.playcore.store, by default
 * stubs/data/signin/playpacks): a fetch copies one into the device folder with Play's state
 * updates; off Wi-Fi it waits for Wi-Fi until the user allows mobile data in the confirmation dialog.
 */
public final class AssetPackManagerFactory {
    private static final int PACK_UNAVAILABLE = -2;
    private static final File STORE = new File(System.getProperty("standin.playcore.store", "stubs/data/signin/playpacks"));

    private AssetPackManagerFactory() {
    }

    public static AssetPackManager getInstance(Context context) {
        return new Local(context.getApplicationContext());
    }

    private static final class Local implements AssetPackManager {
        private final Context context;
        private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        private boolean cellularAllowed;

        Local(Context context) {
            this.context = context;
        }

        private File packDir(String name) {
            return new File(context.getFilesDir(), "assetpacks/" + name);
        }

        private AssetPackState state(String name, int status, int error) {
            long size = 0;
            // The size is the sum of the top-level entries only, taken from the device copy once
            // installed and otherwise from the store folder.
            File[] files = new File(packDir(name), "assets").isDirectory()
                    ? new File(packDir(name), "assets").listFiles() : new File(STORE, name).listFiles();
            if (files != null) {
                for (File f : files) {
                    size += f.length();
                }
            }
            return new AssetPackState(name, status, error, status == AssetPackStatus.COMPLETED ? size : 0, size);
        }

        private AssetPackStates states(List<String> names, int missingStatus, int error) {
            Map<String, AssetPackState> map = new LinkedHashMap<>();
            for (String n : names) {
                map.put(n, getPackLocation(n) != null ? state(n, AssetPackStatus.COMPLETED, 0) : state(n, missingStatus, error));
            }
            return new AssetPackStates(map);
        }

        @Override
        public void registerListener(AssetPackStateUpdateListener listener) {
            listeners.add(listener);
        }

        @Override
        public AssetPackLocation getPackLocation(String packName) {
            File dir = packDir(packName);
            return new File(dir, "assets").isDirectory() ? new AssetPackLocation(dir.getAbsolutePath()) : null;
        }

        @Override
        public Task<AssetPackStates> getPackStates(List<String> packNames) {
            return Tasks.forResult(states(packNames, AssetPackStatus.NOT_INSTALLED, 0));
        }

        @Override
        public Task<AssetPackStates> fetch(List<String> packNames) {
            for (String n : packNames) {
                File store = new File(STORE, n);
                // Packs that are installed or absent from the store download nothing here; an
                // absent one ends as FAILED with -2 in the states below.
                if (getPackLocation(n) != null || !store.isDirectory()) {
                    continue;
                }
                // Unlike Play, which returns at once and downloads in the background, this copy
                // runs on the calling thread before fetch returns.
                if (!cellularAllowed && !onWifi()) {
                    post(state(n, AssetPackStatus.WAITING_FOR_WIFI, 0));
                    continue;
                }
                AssetPackState total = state(n, AssetPackStatus.PENDING, 0);
                post(total);
                post(new AssetPackState(n, AssetPackStatus.DOWNLOADING, 0, 0, total.totalBytesToDownload()));
                File assets = new File(packDir(n), "assets");
                try {
                    // Copying into assets.part and renaming it at the end keeps a half-done copy
                    // from counting as installed, since getPackLocation checks only the assets
                    // folder.
                    File part = new File(packDir(n), "assets.part");
                    part.mkdirs();
                    for (File f : store.listFiles()) {
                        Files.copy(f.toPath(), new File(part, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    post(new AssetPackState(n, AssetPackStatus.TRANSFERRING, 0, total.totalBytesToDownload(), total.totalBytesToDownload()));
                    if (!part.renameTo(assets)) {
                        throw new IOException("rename");
                    }
                } catch (IOException e) {
                    post(state(n, AssetPackStatus.FAILED, PACK_UNAVAILABLE));
                    continue;
                }
            }
            AssetPackStates result = states(packNames, AssetPackStatus.FAILED, PACK_UNAVAILABLE);
            for (AssetPackState s : result.packStates().values()) {
                // A store pack that is still missing here was either left waiting for Wi-Fi or
                // failed to copy, and it already got its update above. Posting FAILED again would
                // overwrite that last state, so only installed packs and unknown packs are posted
                // here.
                if (s.status() != AssetPackStatus.FAILED || !new File(STORE, s.name()).isDirectory()) {
                    post(s);
                }
            }
            return Tasks.forResult(result);
        }

        private void post(AssetPackState s) {
            for (AssetPackStateUpdateListener l : new ArrayList<>(listeners)) {
                main.post(() -> l.onStateUpdate(s));
            }
        }

        private boolean onWifi() {
            NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
        }

        @Override
        public AssetPackStates cancel(List<String> packNames) {
            return states(packNames, AssetPackStatus.CANCELED, 0);
        }

        @Override
        public Task<Void> removePack(String packName) {
            deleteTree(packDir(packName));
            return Tasks.forResult(null);
        }

        /** Play's dialog asking to download over mobile data; the task ends with the user's answer. */
        @Override
        public Task<Integer> showCellularDataConfirmation(Activity activity) {
            Answer answer = new Answer();
            new AlertDialog.Builder(activity).setTitle("Download over mobile data?")
                    .setMessage("The game's files are waiting for Wi-Fi. Download them now over mobile data?")
                    .setCancelable(false)
                    .setPositiveButton("Download", (d, w) -> {
                        cellularAllowed = true;
                        answer.finish(Activity.RESULT_OK);
                    })
                    .setNegativeButton("Wait for Wi-Fi", (d, w) -> answer.finish(Activity.RESULT_CANCELED))
                    .show();
            return answer;
        }

        private static void deleteTree(File f) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    deleteTree(c);
                }
            }
            f.delete();
        }
    }

    /** A task that ends when the user answers; listeners run on the main thread. */
    private static final class Answer extends Task<Integer> {
        private final List<OnCompleteListener<Integer>> waiting = new ArrayList<>();
        private Integer result;

        void finish(int value) {
            result = value;
            for (OnCompleteListener<Integer> l : waiting) {
                l.onComplete(this);
            }
            waiting.clear();
        }

        @Override
        public boolean isComplete() {
            return result != null;
        }

        @Override
        public boolean isSuccessful() {
            return result != null;
        }

        @Override
        public Integer getResult() {
            return result;
        }

        @Override
        public Exception getException() {
            return null;
        }

        @Override
        public Task<Integer> addOnSuccessListener(OnSuccessListener<? super Integer> listener) {
            return addOnCompleteListener(t -> listener.onSuccess(t.getResult()));
        }

        @Override
        public Task<Integer> addOnCompleteListener(OnCompleteListener<Integer> listener) {
            if (result != null) {
                listener.onComplete(this);
            } else {
                waiting.add(listener);
            }
            return this;
        }
    }
}
