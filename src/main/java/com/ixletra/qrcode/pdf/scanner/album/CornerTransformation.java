/*
 * Glide transformation that rounds each bitmap's corners by a fixed pixel radius through
 * TransformationUtils.roundedCorners and ignores the requested output size. The ID bytes plus the
 * radius feed the disk-cache key, and equals and hashCode compare only the radius, so two
 * instances with the same radius share cached results.
 */
package com.ixletra.qrcode.pdf.scanner.album;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Rounds the corners of album thumbnails. The radius is in pixels and is part of the cache key.
 */
public class CornerTransformation extends BitmapTransformation {

    private static final String ID = "com.ixletra.qrcode.pdf.scanner.album.CornerTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final int radius;

    public CornerTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is added as four big-endian bytes; radius 8 adds 00 00 00 08, so radii 8 and
        // 16 give different keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerTransformation && ((CornerTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(radius));
    }
}
