/*
 * Draws a filled, anti-aliased rounded rectangle over the whole view, with its color and corner
 * radius taken from the view's styled attributes. onLayout records the size and clears the
 * rectangle, and onDraw builds it again when needed.
 */
package com.ixletra.qrcode.pdf.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.StyleableHolder;
import com.ixletra.qrcode.pdf.scanner.util.DisplayUtil;

public class AppCover extends View {

    private int width;
    private int height;
    private int cornerRadius;
    private int color;
    private Paint paint;
    private RectF bounds;

    public AppCover(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableHolder.AppAttrs.Le);
        // Attribute index 0 is the fill color and falls back to the cover color; index 1 is the
        // corner radius in pixels and falls back to 5dp.
        color = a.getColor(0, getResources().getColor(R.color.cover));
        cornerRadius = a.getDimensionPixelSize(1, DisplayUtil.dpToPx(5.0F));
        a.recycle();

        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        initBounds();
        // The same radius is used on both axes, so the 5dp default gives circular corners 5dp
        // across.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    // Bounds are created from the size measured at the latest layout.
    private void initBounds() {
        if (bounds == null) bounds = new RectF(0, 0, width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stored for initBounds, which builds the bounds again at the next draw.
        width = getWidth();
        height = getHeight();
        bounds = null;
    }

}
