/*
 * Registers itself as the filter view's presenter and hands each bitmap it receives to
 * FilterPrefab, which renders the thumbnails and then notifies that view.
 */
package com.ixletra.qrcode.pdf.scanner.filter;

import android.graphics.Bitmap;

public class PreviewListener implements FilterContract.FilterBitmapListener
{
    private final FilterContract.FilterView target;

    public PreviewListener(FilterContract.FilterView target)
    {
        this.target = target;
        this.target.setPresenter(this);
    }

    @Override
    public void onBitmapReady(Bitmap source)
    {
        FilterPrefab.generatePreview(source, target);
    }
}
