/*
 * Abstract face tracker that exposes its parameters and per-frame tracking. Its factory always
 * returns the native-backed TMGFaceTracker.
 */
package com.lorriria.TMG;

public abstract class ITMGFaceTracker {

    protected static ITMGFaceTracker CreateTracker(String assetDirPath, String relativeResPath) {
        return new TMGFaceTracker(assetDirPath, relativeResPath);
    }

    public abstract int Destroy();
    public abstract TMGFaceTrackerParam GetParam();
    public abstract int SetParam(TMGFaceTrackerParam param);
    public abstract ITMGContext.TMGFaceTrackerFaceInfo[] TrackFace(
            byte[] imgData, ITMGContext.ITMG_IMG_FORMAT format, int width, int height, int stride,
            ITMGContext.ITMG_IMG_ORIENTATION orientation);
    public abstract int Reset();

    /**
     * Parameter holder passed to SetParam and returned by GetParam.
     */
    public static final class TMGFaceTrackerParam {
        public float threshold;
        public boolean nonSquareRect;
        public int biggerFaceMode;
        public int detInterval;
        public int minFaceSize;
        public int maxFaceSize;
    }
}
