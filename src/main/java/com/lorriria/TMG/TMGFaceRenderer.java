/*
 * Native-backed face renderer. The constructor creates a native handle, loads assets from the
 * given paths and reads the library version, logging each result. Rendering and teardown forward
 * straight to native calls.
 */
package com.lorriria.TMG;

import com.lorriria.av.utils.QLog;

import java.nio.ByteBuffer;

public class TMGFaceRenderer extends ITMGFaceRenderer {
    public static final String TAG = TMGFaceRenderer.class.getSimpleName();

    /**
     * Return codes from create and load are only logged, and the constructor returns normally
     * either way.
     */
    public TMGFaceRenderer(String assetDirPath, String relativeResPath) {
        int ret = nativeCreateHandle();
        QLog.d(TAG, "ret = " + ret);

        ret = nativeLoadAsset(assetDirPath, relativeResPath);// 加载模型数据
        QLog.d(TAG, "modelDirPath = " + assetDirPath + "ret = " + ret);

        String Version = nativeGetVersion();
        QLog.d(TAG, "Version = " + Version);

    }

    @Override
    public int Destroy() {
        return nativeDestroyHandle();
    }

    @Override
    public int RenderFace(ByteBuffer dst, ByteBuffer src, ITMGContext.ITMG_IMG_FORMAT format, int width, int height, ITMGContext.ITMG_IMG_ORIENTATION orientation, ITMGContext.TMGFaceTrackerFaceInfo[] faceInfos) {
        // Format goes over as its id, but orientation as its ordinal, so reordering that enum's
        // constants changes the value the native side receives.
        return nativeRender(dst, src, format.getId(), width, height, orientation.ordinal(), faceInfos);
    }

    private long mHandler;

    // For renderer
    private native int nativeCreateHandle();

    private native int nativeDestroyHandle();

    private native int nativeLoadAsset(String assetDirPath, String relativeResPath);

    private native String nativeGetVersion();

    private native int nativeRender(ByteBuffer dst, ByteBuffer src, int format, int width, int height, int orientation, ITMGContext.TMGFaceTrackerFaceInfo[] faceInfos);

}
