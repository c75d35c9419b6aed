package com.google.android.play.core.assetpacks;

/** Stand-in for Play Core's AssetPackLocation: where an installed pack's files are. */
public class AssetPackLocation {
    private final String path;

    AssetPackLocation(String path) {
        this.path = path;
    }

    public String path() {
        return path;
    }

    public String assetsPath() {
        return path + "/assets";
    }
}
