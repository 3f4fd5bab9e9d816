/*
 * Fills the view's area inside its padding with one anti-aliased solid color, read from the styled
 * attribute at index 0, with red as the fallback.
 */
package com.ixletra.qrcode.pdf.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.StyleableHolder;

public class AppLine extends View {

    private int color;
    private Paint paint;

    public AppLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableHolder.AppAttrs.Le);
        color = a.getColor(0, getResources().getColor(R.color.red));
        a.recycle();

        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each side is inset by its padding, so with 4px padding on every side a 100 by 10 view
        // paints the rectangle from 4,4 to 96,6.
        canvas.drawRect(0 + getPaddingLeft(), 0 + getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom(), paint);
    }
}
