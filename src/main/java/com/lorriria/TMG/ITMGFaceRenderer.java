/*
 * Abstract face renderer whose factory always builds the native-backed TMGFaceRenderer. Callers
 * pass image buffers, format, size, orientation and tracked faces.
 */
package com.lorriria.TMG;

import java.nio.ByteBuffer;

public abstract class ITMGFaceRenderer {

    protected static ITMGFaceRenderer CreateRenderer(String assetDirPath, String relativeResPath) {
        return new TMGFaceRenderer(assetDirPath, relativeResPath);
    }

    public abstract int Destroy();

    public abstract int RenderFace(ByteBuffer dst, ByteBuffer src,
                                   ITMGContext.ITMG_IMG_FORMAT format, int width, int height,
                                   ITMGContext.ITMG_IMG_ORIENTATION orientation,
                                   ITMGContext.TMGFaceTrackerFaceInfo[] faceInfos);

}
