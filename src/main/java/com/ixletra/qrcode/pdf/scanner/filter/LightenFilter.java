/*
 * Brightens the image with a single exposure increase of 0.57; FilterPrefab lists it as the
 * lighten entry, type 5.
 */
package com.ixletra.qrcode.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class LightenFilter extends GPUImageFilterGroup
{
    /**
     * A single stage is added, then updateMergedFilters() runs.
     */
    public LightenFilter()
    {
        getFilters().add(new GPUImageExposureFilter(0.57f));

        updateMergedFilters();
    }
}
