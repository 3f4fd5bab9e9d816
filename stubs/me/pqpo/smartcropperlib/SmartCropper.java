// Stand-in for the unserved SmartCropper fork (me.pqpo.smartcropperlib.SmartCropper).
// Corner detection is a plain stand-in (the whole image); cropping is real.
package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

public class SmartCropper
{
    /**
     * Crop result callback.
     */
    public interface CropCallback
    {
        void onCropFinished(Bitmap bitmap, boolean success);
    }

    /**
     * The corners of the document in the bitmap: top-left, top-right, bottom-right, bottom-left.
     * This stand-in detects nothing and returns the whole image (its outer corners, so that
     * cropping it keeps the image's size).
     */
    public static Point[] scan(Bitmap bitmap)
    {
        int r = bitmap.getWidth();
        int b = bitmap.getHeight();
        return new Point[] {new Point(0, 0), new Point(r, 0), new Point(r, b), new Point(0, b)};
    }

    /**
     * The part of src inside the four points, perspective-corrected into a new bitmap.
     */
    public static Bitmap crop(Bitmap src, Point[] points)
    {
        Point tl = points[0];
        Point tr = points[1];
        Point br = points[2];
        Point bl = points[3];
        int width = (int) Math.round(Math.max(distance(tl, tr), distance(bl, br)));
        int height = (int) Math.round(Math.max(distance(tl, bl), distance(tr, br)));
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        float[] from = {tl.x, tl.y, tr.x, tr.y, br.x, br.y, bl.x, bl.y};
        float[] to = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(from, 0, to, 0, 4);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return out;
    }

    private static double distance(Point p, Point q)
    {
        return Math.hypot(p.x - q.x, p.y - q.y);
    }
}
