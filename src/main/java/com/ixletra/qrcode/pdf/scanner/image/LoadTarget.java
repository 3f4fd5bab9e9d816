package com.ixletra.qrcode.pdf.scanner.image;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.a.f_2;
import com.bumptech.glide.f.b.b_2;

/**
 * Passes loaded bitmaps to the callback. Results that are not BitmapDrawable, such as GIFs, arrive
 * as null. With no callback, every result is ignored.
 */
class LoadTarget extends f_2 {

    ImageLoader.Callback callback;

    @Override
    public void a(Object resource, b_2 transition) {
        if (callback != null) {
            if (resource instanceof BitmapDrawable) {
                callback.onLoaded(((BitmapDrawable) resource).getBitmap());
            } else {
                callback.onLoaded(null);
            }
        }
    }

    @Override
    public void c(Drawable errorDrawable) {
        if (callback != null) {
            callback.onCleared();
        }
        super.c(errorDrawable);
    }


}
