/*
 * Groups a three-stage GPU chain: a preprocess pass with strength 2.5, then weak-pixel inclusion,
 * then color inversion. FilterPrefab lists it as the detect entry, type 7.
 */
package com.ixletra.qrcode.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageWeakPixelInclusionFilter;

public class DetectFilter extends GPUImageFilterGroup
{
    /**
     * Three stages are added in order, then updateMergedFilters() runs.
     */
    public DetectFilter()
    {
        getFilters().add(new PreprocessFilter(2.5f));
        getFilters().add(new GPUImageWeakPixelInclusionFilter());
        getFilters().add(new GPUImageColorInvertFilter());

        updateMergedFilters();
    }
}
