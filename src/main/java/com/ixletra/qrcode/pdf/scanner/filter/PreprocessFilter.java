package com.ixletra.qrcode.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The first stage of the black-and-white and detect chains, with its strength.
 */
public class PreprocessFilter extends GPUImageFilter
{
    private final float strength;

    public PreprocessFilter(float strength)
    {
        this.strength = strength;
    }
}
