/*
 * Abstract pose tracker built from six model paths, whose factory always returns the native-backed
 * TMGPoseTracker. It offers per-frame pose tracking, render engine selection and teardown.
 */
package com.lorriria.TMG;

public abstract class ITMGPoseTracker {

    protected static ITMGPoseTracker CreateTracker(String bodyModelPath, String bodyModelBinPath, String poseModelPath,
                                                   String poseModelBinPath, String smootherModelPath, String smootherModelBinPath) {
        return new TMGPoseTracker(bodyModelPath, bodyModelBinPath, poseModelPath, poseModelBinPath, smootherModelPath, smootherModelBinPath);
    }

    public abstract int SetRenderEngine(String renderId);

    public abstract ITMGContext.TMGPoseTrackerPoseInfo TrackPose(
            byte[] imgData, ITMGContext.ITMG_IMG_FORMAT format, int width, int height, int stride,
            ITMGContext.ITMG_IMG_ORIENTATION orientation);

    public abstract int Destroy();

}
