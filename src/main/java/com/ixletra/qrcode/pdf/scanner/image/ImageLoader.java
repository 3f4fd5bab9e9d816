/*
 * Loads images into ImageView instances through Glide, using a single shared loader instance. The
 * load overloads without a Callback all lead to the five-argument form. That form checks the
 * activity and view, builds RequestOptions from an ImageOptions, and chooses GIF or drawable
 * decoding. It then loads the first source that is set, in the order URL, file path, bytes. The
 * Callback overload works differently: it loads only the bytes into a LoadTarget. That target puts
 * the bitmap into the view itself and passes the result on to the caller.
 */
package com.ixletra.qrcode.pdf.scanner.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.Transformation;
import com.ixletra.qrcode.pdf.scanner.GlideManager;
import com.ixletra.qrcode.pdf.scanner.util.Logger;

import java.io.File;

public class ImageLoader {
    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return ImageLoader.Holder.INSTANCE;
    }

    /**
     * The nested holder class is initialised by the JVM only when getInstance first reads it, so
     * the instance is created lazily and exactly once without explicit locking.
     */
    private static class Holder {
        private static ImageLoader INSTANCE = new ImageLoader();
    }

    public void load(Context context, ImageView imageView, final ImageOptions imageOptions) {
        // The null is cast so that the call resolves to the BitmapTransformation overload; an
        // untyped null would also match the Callback overload and not compile.
        load(context, imageView, imageOptions, (BitmapTransformation) null);
    }

    public void load(Context context, ImageView imageView, final ImageOptions imageOptions, BitmapTransformation transformation) {
        load(context, imageView, imageOptions, transformation, null);
    }

    public void load(Context context, final ImageView imageView, final ImageOptions imageOptions, final Callback callback) {
        // This path ignores the placeholder, error, type and source options and always loads
        // imageOptions.bytes; the caller's callback must be non-null because the wrapper calls it
        // unconditionally.
        LoadTarget target = new LoadTarget();
        target.callback = new Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // LoadTarget passes null for any result that is not a BitmapDrawable, which clears
                // the view's image.
                imageView.setImageBitmap(bitmap);
                callback.onLoaded(bitmap);
            }

            @Override
            public void onCleared() {
                callback.onCleared();
            }
        };
        GlideManager.with(context).asDrawable().load(imageOptions.bytes).into(target);
    }

    public void load(Context context, ImageView imageView, final ImageOptions imageOptions, BitmapTransformation transformation, RequestListener requestListener) {
        // Returns early so that no request is started for an activity that is finishing or already
        // destroyed.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            // Activity.isDestroyed exists only from API 17, so older devices rely on the
            // isFinishing check alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
        }
        if (imageView == null) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        // A value of 0 means no resource id is set; a resource id takes precedence over a Drawable
        // when both are set, and the same rule holds for the error image below.
        if (imageOptions.placeholderRes != 0) {
            requestOptions = requestOptions.placeholder(imageOptions.placeholderRes);
        } else if (imageOptions.placeholder != null) {
            requestOptions = requestOptions.placeholder(imageOptions.placeholder);
        }
        if (imageOptions.errorRes != 0) {
            requestOptions = requestOptions.error(imageOptions.errorRes);
        } else if (imageOptions.errorDrawable != null) {
            requestOptions = requestOptions.error(imageOptions.errorDrawable);
        }
        if (transformation != null) {
            if (imageOptions.crossFade) {
                requestOptions = requestOptions.transforms(new Transformation[]{transformation, transformation});
            } else {
                requestOptions = requestOptions.transform(transformation);
            }
        }
        RequestBuilder requestBuilder;
        // Only type 1 decodes as an animated GIF; the default 0 and any other value load as a
        // plain drawable.
        if (imageOptions.type == 1) {
            // gif
            requestBuilder = GlideManager.with(context).asGif();
        } else {
            requestBuilder = GlideManager.with(context).asDrawable();
        }
        if (requestListener != null) {
            requestBuilder = requestBuilder.listener(requestListener);
        }
        // Only the first non-empty source is used. For example, if the URL is empty and the file
        // path is "/a.png", the file is loaded and any bytes are ignored.
        if (!TextUtils.isEmpty(imageOptions.url)) {
            requestBuilder
                    .load(imageOptions.url)
                    .apply(requestOptions)
                    .into(imageView);
            return;
        }
        if (!TextUtils.isEmpty(imageOptions.filePath)) {
            requestBuilder
                    .load(new File(imageOptions.filePath))
                    .apply(requestOptions)
                    .into(imageView);
            return;
        }
        if (imageOptions.bytes != null) {
            requestBuilder
                    .load(imageOptions.bytes)
                    .apply(requestOptions)
                    .into(imageView);
            return;
        }
        // Reached when no source is set; nothing is requested, so the view keeps its current image
        // and no placeholder is applied.
        Logger.logError("ImageLoader", "load resoure null");
    }

    /**
     * Receives the decoded bitmap, or null, on success, and onCleared when the load fails.
     */
    public interface Callback {
        void onLoaded(Bitmap bitmap);

        void onCleared();
    }
}
