package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Core's AssetPackManagerFactory. There is no Play Store here: a pack counts as
 * installed when its folder <files>/assetpacks/<name>/assets exists on the device; a fetch of a
 * pack that is not there fails with PACK_UNAVAILABLE (-2), as Play answers for an unknown pack.
 */
public final class AssetPackManagerFactory {
    private static final int PACK_UNAVAILABLE = -2;

    private AssetPackManagerFactory() {
    }

    public static AssetPackManager getInstance(Context context) {
        return new Local(context.getApplicationContext());
    }

    private static final class Local implements AssetPackManager {
        private final Context context;
        private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
        private final Handler main = new Handler(Looper.getMainLooper());

        Local(Context context) {
            this.context = context;
        }

        private File packDir(String name) {
            return new File(context.getFilesDir(), "assetpacks/" + name);
        }

        private AssetPackState state(String name, int status, int error) {
            long size = 0;
            File[] files = new File(packDir(name), "assets").listFiles();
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
            AssetPackStates result = states(packNames, AssetPackStatus.FAILED, PACK_UNAVAILABLE);
            for (AssetPackState s : result.packStates().values()) {
                for (AssetPackStateUpdateListener l : new ArrayList<>(listeners)) {
                    main.post(() -> l.onStateUpdate(s));
                }
            }
            return Tasks.forResult(result);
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

        @Override
        public Task<Integer> showCellularDataConfirmation(Activity activity) {
            return Tasks.forResult(Activity.RESULT_CANCELED);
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
}
