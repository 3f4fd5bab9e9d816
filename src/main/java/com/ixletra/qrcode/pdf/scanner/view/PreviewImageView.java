package com.ixletra.qrcode.pdf.scanner.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

/**
 * One full page of the preview pager, shown with the default fit-center scaling.
 */
public class PreviewImageView extends AppCompatImageView {

    public PreviewImageView(Context context) {
        super(context);
    }
}
