/*
 * A Glide target with no view of its own that turns a finished drawable into a bitmap for
 * ImageLoader.Callback and reports a failed load as onCleared. A callback left null makes both
 * events no-ops.
 */
package com.ixletra.qrcode.pdf.scanner.image;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class LoadTarget extends SimpleTarget {

    ImageLoader.Callback callback;

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        if (callback != null) {
            // Only a BitmapDrawable yields a bitmap; any other drawable type is reported as null.
            if (resource instanceof BitmapDrawable) {
                callback.onLoaded(((BitmapDrawable) resource).getBitmap());
            } else {
                callback.onLoaded(null);
            }
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (callback != null) {
            callback.onCleared();
        }
        super.onLoadFailed(errorDrawable);
    }


}
