/*
 * Brightens the image with an exposure shift of 0.5, then raises saturation by a factor of 1.18.
 * FilterPrefab lists it as the enhance entry, type 6.
 */
package com.ixletra.qrcode.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class EnhanceFilter extends GPUImageFilterGroup
{
    /**
     * Two stages with fixed strengths are added, then updateMergedFilters() runs.
     */
    public EnhanceFilter()
    {
        getFilters().add(new GPUImageExposureFilter(0.5f));
        getFilters().add(new GPUImageSaturationFilter(1.18f));

        updateMergedFilters();
    }
}
