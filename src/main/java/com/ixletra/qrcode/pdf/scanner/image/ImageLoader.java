package com.ixletra.qrcode.pdf.scanner.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.f.d_2;
import com.bumptech.glide.j;
import com.bumptech.glide.load.c.a.e_2;
import com.bumptech.glide.load.l;
import com.ixletra.qrcode.pdf.scanner.GlideManager;
import com.ixletra.qrcode.pdf.scanner.util.Logger;

import java.io.File;

/**
 * Singleton that builds a Glide request from ImageOptions. The holder class creates the instance
 * on the first getInstance call.
 */
public class ImageLoader {
    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return ImageLoader.Holder.INSTANCE;
    }

    private static class Holder {
        private static ImageLoader INSTANCE = new ImageLoader();
    }

    public void load(Context context, ImageView imageView, final ImageOptions imageOptions) {
        load(context, imageView, imageOptions, null);
    }

    public void load(Context context, ImageView imageView, final ImageOptions imageOptions, e_2 transformation) {
        load(context, imageView, imageOptions, transformation, null);
    }

    public void load(Context context, ImageView imageView, final ImageOptions imageOptions, e_2 transformation, d_2 requestListener) {
        // Skips loading into a finishing or destroyed Activity. isDestroyed exists only from API
        // 17, which is why the version check comes first.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
        }
        if (imageView == null) {
            return;
        }

        com.bumptech.glide.f.e_2 requestOptions = new com.bumptech.glide.f.e_2();
        // A resource id takes precedence over a drawable. 0 means no resource.
        if (imageOptions.placeholderRes != 0) {
            requestOptions = requestOptions.b(imageOptions.placeholderRes);
        } else if (imageOptions.placeholder != null) {
            requestOptions = requestOptions.b(imageOptions.placeholder);
        }
        if (imageOptions.placeholderRes != 0) {
            requestOptions = requestOptions.a(imageOptions.errorRes);
        } else if (imageOptions.placeholder != null) {
            requestOptions = requestOptions.a(imageOptions.errorDrawable);
        }
        if (transformation != null) {
            if (imageOptions.crossFade) {
                requestOptions = requestOptions.a(new l[]{transformation, transformation});
            } else {
                requestOptions = requestOptions.b(transformation);
            }
        }
        j requestBuilder;
        // type 1 loads as a GIF, and any other value loads as a drawable.
        if (imageOptions.type == 1) {
            // gif
            requestBuilder = GlideManager.with(context).asGif();
        } else {
            requestBuilder = GlideManager.with(context).asDrawable();
        }
        if (requestListener != null) {
            requestBuilder = requestBuilder.a(requestListener);
        }
        // Sources are tried in the order url, file path, bytes. Only the first one present is
        // loaded, and if none is present an error is logged.
        if (!TextUtils.isEmpty(imageOptions.url)) {
            requestBuilder
                    .a(imageOptions.url)
                    .a(requestOptions)
                    .a(imageView);
            return;
        }
        if (!TextUtils.isEmpty(imageOptions.filePath)) {
            requestBuilder
                    .a(new File(imageOptions.filePath))
                    .a(requestOptions)
                    .a(imageView);
            return;
        }
        if (imageOptions.bytes != null) {
            requestBuilder
                    .a(imageOptions.bytes)
                    .a(requestOptions)
                    .a(imageView);
            return;
        }
        Logger.logError("ImageLoader", "load resoure null");
    }

    public interface Callback {
        void onLoaded(Bitmap bitmap);

        void onCleared();
    }
}
