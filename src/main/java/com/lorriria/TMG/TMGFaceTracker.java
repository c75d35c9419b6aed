/*
 * Native-backed face tracker. The constructor creates the handle from the asset paths and logs the
 * version. Later calls read or set parameters, track faces per frame, reset and destroy, each
 * forwarding directly to a native method.
 */
package com.lorriria.TMG;

import com.lorriria.av.utils.QLog;

public class TMGFaceTracker extends ITMGFaceTracker {

    public TMGFaceTracker(String assetDirPath, String relativeResPath) {
        // The creation result is only logged and not checked.
        int ret = nativeCreateHandle(assetDirPath, relativeResPath);// 初始化
        QLog.d("TMGFaceTracker", "ret = " + ret);

        String Version = nativeGetVersion();
        QLog.d("TMGFaceTracker", "Version = " + Version);
    }

    @Override
    public int Destroy() {
        return nativeDestroyHandle();
    }

    @Override
    public TMGFaceTrackerParam GetParam() {
        return nativeGetParam();
    }

    @Override
    public int SetParam(TMGFaceTrackerParam param) {
        return nativeSetParam(param);
    }

    @Override
    public ITMGContext.TMGFaceTrackerFaceInfo[] TrackFace(byte[] imgData, ITMGContext.ITMG_IMG_FORMAT format, int width, int height, int stride, ITMGContext.ITMG_IMG_ORIENTATION orientation) {
        // Format is passed by id and orientation by its enum ordinal, together with the row stride
        // for the image bytes.
        return nativeTrackFace(imgData, format.getId(), width, height, stride, orientation.ordinal());
    }

    @Override
    public int Reset() {
        return nativeReset();
    }

    private long mHandler;

    // For face tracker
    private native int nativeCreateHandle(String assetDirPath, String relativeResPath);

    private native int nativeDestroyHandle();

    private native String nativeGetVersion();

    private native TMGFaceTrackerParam nativeGetParam();

    private native int nativeSetParam(TMGFaceTrackerParam param);

    private native ITMGContext.TMGFaceTrackerFaceInfo[] nativeTrackFace(byte[] imgData, int format, int width, int height, int stride, int orientation);

    private native int nativeReset();

}
