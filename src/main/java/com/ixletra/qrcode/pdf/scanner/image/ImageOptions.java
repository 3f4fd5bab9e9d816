/*
 * Holds the settings that ImageLoader reads for one load: the source, the decoding type,
 * placeholder and error images, and cross-fade. The nested builder collects a subset of these
 * values and copies them into a new instance when build is called.
 */
package com.ixletra.qrcode.pdf.scanner.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class ImageOptions {

    /**
     * 1 selects GIF decoding in ImageLoader; any other value loads a plain drawable.
     */
    public int type = 0;
    public String url;
    public String filePath;
    public byte[] bytes;
    public Drawable placeholder;
    /**
     * 0 means unset; when this is non-zero, ImageLoader uses it instead of the placeholder
     * Drawable.
     */
    public int placeholderRes;

    public Drawable errorDrawable;
    /**
     * 0 means unset; when this is non-zero, it takes precedence over errorDrawable.
     */
    public int errorRes;

    /**
     * ImageLoader reads this only when it is given a transformation, and it then changes how that
     * transformation is applied.
     */
    public boolean crossFade = false;
    public BitmapTransformation transformation;

    public static class ImageOptionsBuilder {
        public int type;
        String url;
        String filePath;
        private byte[] bytes;
        Drawable placeholder;
        int placeholderRes;

        Drawable errorDrawable;
        int errorRes;

        boolean crossFade = false;
        public BitmapTransformation transformation;

        public ImageOptionsBuilder() {

        }

        public ImageOptionsBuilder crossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }

        public ImageOptionsBuilder url(String url) {
            this.url = url;
            return this;
        }

        public ImageOptionsBuilder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public ImageOptionsBuilder bytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        /**
         * Each call returns a new ImageOptions, so one builder can produce several. The bytes
         * array is shared by reference, not copied, so later changes to it are visible in every
         * built instance.
         */
        public ImageOptions build() {

            ImageOptions ret = new ImageOptions();
            ret.type = this.type;
            ret.url = this.url;
            ret.filePath = this.filePath;
            ret.placeholder = this.placeholder;
            ret.placeholderRes = this.placeholderRes;

            ret.errorDrawable = this.errorDrawable;
            ret.errorRes = this.errorRes;

            ret.crossFade = this.crossFade;
            ret.transformation = this.transformation;

            ret.bytes = this.bytes;
            return ret;

        }

    }
}
