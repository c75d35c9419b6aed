package com.google.android.play.core.assetpacks;

import java.util.Map;

/** Stand-in for Play Core's AssetPackStates: the states of the packs asked about. */
public class AssetPackStates {
    private final Map<String, AssetPackState> states;

    AssetPackStates(Map<String, AssetPackState> states) {
        this.states = states;
    }

    public Map<String, AssetPackState> packStates() {
        return states;
    }

    public long totalBytes() {
        long total = 0;
        for (AssetPackState s : states.values()) {
            total += s.totalBytesToDownload();
        }
        return total;
    }
}
