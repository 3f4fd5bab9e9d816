package com.ixletra.qrcode.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

/**
 * Adds two stages with fixed strengths. updateMergedFilters() is called only after all stages are in place.
 */
public class AutoFilter extends GPUImageFilterGroup
{
    public AutoFilter()
    {
        getFilters().add(new GPUImageContrastFilter(1.69f));
        getFilters().add(new GPUImageSaturationFilter(1.18f));

        updateMergedFilters();
    }
}
