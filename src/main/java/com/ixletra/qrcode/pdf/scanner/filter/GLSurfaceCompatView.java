/*
 * GL surface that sizes itself to the image's aspect ratio, fitted inside the space the parent
 * offers after padding.
 */
package com.ixletra.qrcode.pdf.scanner.filter;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

public class GLSurfaceCompatView extends GLSurfaceView {

    private int imageWidth = 0;
    private int imageHeight = 0;

    public GLSurfaceCompatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        int w = imageWidth;
        int h = imageHeight;

        final int paddingHor = getPaddingLeft() + getPaddingRight();
        final int paddingVert = getPaddingTop() + getPaddingBottom();
        maxWidth -= paddingHor;
        maxHeight -= paddingVert;

        // Scales the image by the smaller ratio so it fits both ways; with room 1080x1500 and an
        // image 2000x1000, the ratios are 0.54 and 1.5, giving 1080x540.
        float ratioW = (float) maxWidth / w;
        float ratioH = (float) maxHeight / h;

        float ratio = Math.min(ratioW, ratioH);

        // Calculate the size to display (cannot exceed surface size)
        int resultWidth = (int) Math.ceil(maxWidth - (maxWidth - (w * ratio)));
        int resultHeight = (int) Math.ceil(maxHeight - (maxHeight - (h * ratio)));

        // Before setImageSize is called, both sizes are 0 and the ratios are infinite; 0 times
        // infinity is NaN, which casts to 0, so default measuring is used.
        if (resultWidth == 0 || resultHeight == 0) super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else {
            setMeasuredDimension(resultWidth, resultHeight);
        }
    }
}
