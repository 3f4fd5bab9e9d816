/*
 * Builds a seven-stage GPU filter chain. Its sixth stage, a lighten blend, takes a second input
 * bitmap, and its last stage sets saturation to zero so the output is grayscale.
 */
package com.ixletra.qrcode.pdf.scanner.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWeakPixelInclusionFilter;

public class BlackWhiteFilter extends GPUImageFilterGroup
{
    /**
     * Kept as a field so prepareBitmap can swap the blend's second input without rebuilding the
     * group.
     */
    private GPUImageTwoInputFilter tonalFilter;

    public BlackWhiteFilter()
    {
        getFilters().add(new GPUImageFilter());
        getFilters().add(new PreprocessFilter(2.0f));
        getFilters().add(new GPUImageWeakPixelInclusionFilter());
        getFilters().add(new GPUImageColorInvertFilter());
        getFilters().add(new GPUImageGaussianBlurFilter(0.2f));
        tonalFilter=new GPUImageLightenBlendFilter();
        getFilters().add(tonalFilter);
        getFilters().add(new GPUImageSaturationFilter(0f));

        // Needed because the stages were added through getFilters() directly, and the group draws
        // from the merged list that this call rebuilds.
        updateMergedFilters();
    }

    /**
     * Must be called before rendering a new image. FilterPrefab passes it the scaled preview
     * bitmap. onDestroy() runs before the new bitmap is set.
     */
    public void prepareBitmap(Bitmap bitmap)
    {
        tonalFilter.onDestroy();
        tonalFilter.setBitmap(bitmap);
    }
}
