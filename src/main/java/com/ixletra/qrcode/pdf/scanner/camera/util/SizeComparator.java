package com.ixletra.qrcode.pdf.scanner.camera.util;

import android.util.Size;

import java.util.Comparator;

/**
 * Compares two {@code Size}s based on their areas.
 */
public class SizeComparator implements Comparator<Size> {

    @Override
    public int compare(Size lhs, Size rhs) {
        return compareArea(lhs, rhs);
    }

    /**
     * Returns only -1, 0 or 1. Equal areas, such as 4x3 and 3x4, compare as 0.
     */
    public int compareArea(Size lhs, Size rhs) {
        // We cast here to ensure the multiplications won't overflow
        return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
    }

}
