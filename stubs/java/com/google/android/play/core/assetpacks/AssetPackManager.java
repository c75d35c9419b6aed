/*
 * Declares only the Play Core calls the project uses; the real interface has more.
 */
package com.google.android.play.core.assetpacks;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.List;

/** Stand-in for Play Core's AssetPackManager: only the members the project calls. */
public interface AssetPackManager {
    void registerListener(AssetPackStateUpdateListener listener);

    AssetPackLocation getPackLocation(String packName);

    Task<AssetPackStates> getPackStates(List<String> packNames);

    Task<AssetPackStates> fetch(List<String> packNames);

    AssetPackStates cancel(List<String> packNames);

    Task<Void> removePack(String packName);

    Task<Integer> showCellularDataConfirmation(Activity activity);
}
