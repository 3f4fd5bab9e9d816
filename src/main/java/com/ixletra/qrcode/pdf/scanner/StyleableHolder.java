package com.ixletra.qrcode.pdf.scanner;

/**
 * Attribute arrays for obtainStyledAttributes. Each array lists R.attr ids in index order, which
 * is also ascending id order (the attr names sort alphabetically in that order).
 */
public class StyleableHolder {

    public static final class AppAttrs {

        /**
         * 0 clickable, 1 count selected, 2 scale by position, 3 star margin, 4 star count,
         * 5 star background, 6 star size. Read by CustomRatingBar.
         */
        public static final int[] CommonRatingBar = {
                R.attr.rbClickable,
                R.attr.rbCountSelected,
                R.attr.rbGrowToMiddle,
                R.attr.rbMargin,
                R.attr.rbNumStars,
                R.attr.rbStarBackground,
                R.attr.rbStarSize
        };

        /**
         * 0 colour, 1 corner radius. Read by AppCover and AppLine.
         */
        public static final int[] Le = {
                R.attr.leColor,
                R.attr.leCorner
        };
    }
}
