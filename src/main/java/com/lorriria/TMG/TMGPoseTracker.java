/*
 * Native-backed pose tracker. The constructor hands the body, pose and smoother model files with
 * their bin files to native creation and logs the result. Render engine selection, per-frame pose
 * tracking and teardown then forward directly to native methods.
 */
package com.lorriria.TMG;

import com.lorriria.av.utils.QLog;

public class TMGPoseTracker extends ITMGPoseTracker {
    public static final String TAG = TMGPoseTracker.class.getSimpleName();
    private long mHandler;

    public TMGPoseTracker(String bodyModelPath, String bodyModelBinPath, String poseModelPath,
                          String poseModelBinPath, String smootherModelPath, String smootherModelBinPath) {
        // The six paths are passed in the same order as the parameters, and the result is only
        // logged.
        int ret = nativeCreateHandle(bodyModelPath, bodyModelBinPath, poseModelPath, poseModelBinPath, smootherModelPath, smootherModelBinPath);
        QLog.d(TAG, "nativeCreateHandle ret = " + ret);
    }

    @Override
    public int SetRenderEngine(String renderId) {
        return nativeSetRenderEngine(renderId);
    }

    @Override
    public ITMGContext.TMGPoseTrackerPoseInfo TrackPose(byte[] imgData, ITMGContext.ITMG_IMG_FORMAT format, int width, int height, int stride, ITMGContext.ITMG_IMG_ORIENTATION orientation) {
        // Format goes by its id and orientation by its ordinal, alongside width, height and
        // stride.
        return nativeTrackPose(imgData, format.getId(), width, height, stride, orientation.ordinal());
    }

    @Override
    public int Destroy() {
        return nativeDestroyHandle();
    }

    private native int nativeCreateHandle(String bodyModelPath, String bodyModelBinPath,
                                          String poseModelPath, String poseModelBinPath,
                                          String smootherModelPath, String smootherModelBinPath);

    private native int nativeSetRenderEngine(String renderId);

    private native ITMGContext.TMGPoseTrackerPoseInfo nativeTrackPose(
            byte[] imgData, int format, int width, int height, int stride, int orientation);

    private native int nativeDestroyHandle();

}
