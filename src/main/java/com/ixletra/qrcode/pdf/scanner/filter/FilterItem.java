/*
 * One palette entry: display name, numeric type, the GPUImage filter it applies, a thumbnail, and
 * a selected flag toggled by the palette and the fragment. The fragment compares the type, not the
 * object, when deciding whether to swap GPU filters.
 */
package com.ixletra.qrcode.pdf.scanner.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterItem {

    public String name;
    public int type;
    public GPUImageFilter gpuFilter;
    public boolean selected = false;
    public Bitmap thumbnail;

    public FilterItem(int type, String name, GPUImageFilter gpuImageFilter) {
        this.name = name;
        this.type = type;
        this.gpuFilter = gpuImageFilter;
    }

    public FilterItem(int type, String name, GPUImageFilter gpuImageFilter, boolean selected) {
        this.name = name;
        this.type = type;
        this.gpuFilter = gpuImageFilter;
        this.selected = selected;
    }

}
