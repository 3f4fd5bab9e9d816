/*
 * Static Camera2 helpers: one fills a table from screen rotation to JPEG orientation, and one
 * computes a size matching an aspect ratio.
 */
package com.ixletra.qrcode.pdf.scanner.camera.util;

import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;

import com.ixletra.qrcode.pdf.scanner.util.Logger;

public class Camera2Util {

    /**
     * Conversion from screen rotation to JPEG orientation.
     */
    public static void initOrientationMap(SparseIntArray orientationMap) {
        // Example: a device at Surface.ROTATION_90 looks up 0, and one at ROTATION_0 looks up 90.
        orientationMap.append(Surface.ROTATION_0, 90);
        orientationMap.append(Surface.ROTATION_90, 0);
        orientationMap.append(Surface.ROTATION_180, 270);
        orientationMap.append(Surface.ROTATION_270, 180);
    }

    public static Size adjustSizeToAspect(Size[] availableSizes, int viewWidth, int viewHeight, int minWidth, int minHeight, Size aspectRatio) {
        Logger.logDebug("Camera2Util","aspectRatio:" + aspectRatio.toString());
        // Only aspectRatio and viewHeight shape the result. The width becomes the ratio times the
        // height, truncated: 16:9 with height 1000 gives 1777.77, so the result is Size(1777,
        // 1000).
        viewWidth = (int) ((float) aspectRatio.getWidth() / (float) aspectRatio.getHeight() * viewHeight);
        return new Size(viewWidth, viewHeight);
    }
}
