package com.ixletra.qrcode.pdf.scanner.image;

import android.graphics.Bitmap;

/**
 * A callback for loads whose result the caller does not need; the image only has to be shown.
 */
public class ImageCallback implements ImageLoader.Callback {

    @Override
    public void onLoaded(Bitmap bitmap) {
    }

    @Override
    public void onCleared() {
    }
}
