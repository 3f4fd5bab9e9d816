/*
 * Callback contracts for the filter screen: the view hears of built previews and picked filters,
 * and the listener of ready bitmaps.
 */
package com.ixletra.qrcode.pdf.scanner.filter;

import android.graphics.Bitmap;

import com.ixletra.qrcode.pdf.scanner.base.BaseView;

public interface FilterContract {

    interface FilterView extends BaseView<FilterBitmapListener> {

        void onPreviewCreated();

        void onFilterSelected(FilterItem filter);
    }

    interface FilterBitmapListener {

        void onBitmapReady(Bitmap bitmap);
    }
}
