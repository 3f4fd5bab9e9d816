// Stand-in for the unserved SmartCropper fork's crop view (me.pqpo.smartcropperlib.view.CropImageView):
// an ImageView holding four crop points in bitmap coordinates (top-left, top-right, bottom-right,
// bottom-left), drawn as a frame whose corners can be dragged.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import me.pqpo.smartcropperlib.SmartCropper;

public class CropImageView extends ImageView
{
    private static final float TOUCH_RADIUS_DP = 24;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Point[] cropPoints;
    private int rotateAngle;
    private boolean canDrawPL = true;
    private int dragIndex = -1;

    public CropImageView(Context context)
    {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // The colours and stroke width here are fixed. No XML attributes beyond the ImageView's
        // are read, whereas the library's view takes its line, point and mask styling from
        // attributes.
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.CYAN);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Shows the bitmap with the frame set to the detected corners.
     */
    public void setImageToCrop(Bitmap bitmap)
    {
        setImageBitmap(bitmap);
        if (bitmap != null)
        {
            setCropPoints(SmartCropper.scan(bitmap));
        }
    }

    /**
     * Keeps the frame when the new bitmap has the size of the old one, else frames the whole image.
     */
    @Override
    public void setImageBitmap(Bitmap bm)
    {
        boolean sameSize = bitmap != null && bm != null && cropPoints != null
                && bitmap.getWidth() == bm.getWidth() && bitmap.getHeight() == bm.getHeight();
        bitmap = bm;
        if (bm == null)
        {
            cropPoints = null;
        }
        else if (!sameSize)
        {
            cropPoints = SmartCropper.scan(bm);
        }
        super.setImageBitmap(bm);
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public Point[] getCropPoints()
    {
        return cropPoints == null ? null : copy(cropPoints);
    }

    public void setCropPoints(Point[] points)
    {
        cropPoints = copy(points);
        invalidate();
    }

    public void setFullImgCrop()
    {
        if (bitmap != null)
        {
            setCropPoints(SmartCropper.scan(bitmap));
        }
    }

    /**
     * Whether the frame can be cropped: a bitmap is shown and the points form a convex quad.
     */
    public boolean canRightCrop()
    {
        if (bitmap == null || cropPoints == null)
        {
            return false;
        }
        int sign = 0;
        for (int i = 0; i < 4; i++)
        {
            Point p = cropPoints[i];
            Point q = cropPoints[(i + 1) % 4];
            Point r = cropPoints[(i + 2) % 4];
            long cross = (long) (q.x - p.x) * (r.y - q.y) - (long) (q.y - p.y) * (r.x - q.x);
            int s = Long.signum(cross);
            if (s == 0 || (sign != 0 && s != sign))
            {
                return false;
            }
            sign = s;
        }
        return true;
    }

    /**
     * The bitmap inside the frame, perspective-corrected; null when canRightCrop() is false.
     */
    public Bitmap crop()
    {
        if (!canRightCrop())
        {
            return null;
        }
        return SmartCropper.crop(bitmap, cropPoints);
    }

    public void rotate()
    {
        rotateAngle = (rotateAngle + 90) % 360;
    }

    public int getRotateAngle()
    {
        return rotateAngle;
    }

    public void setRotateAngle(int angle)
    {
        rotateAngle = angle;
    }

    /**
     * Whether the points and lines of the frame are drawn and can be dragged.
     */
    public void setCanDrawPL(boolean canDrawPL)
    {
        this.canDrawPL = canDrawPL;
        invalidate();
    }

    /**
     * Redraws the frame.
     */
    public void b()
    {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Only the frame's edges and corner dots are drawn here. The library's view also draws a
        // shaded mask, guide lines and a magnifier while a point is dragged.
        if (!canDrawPL || cropPoints == null || getDrawable() == null)
        {
            return;
        }
        float[] pts = toView(cropPoints);
        for (int i = 0; i < 4; i++)
        {
            int j = (i + 1) % 4;
            canvas.drawLine(pts[2 * i], pts[2 * i + 1], pts[2 * j], pts[2 * j + 1], linePaint);
        }
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < 4; i++)
        {
            canvas.drawCircle(pts[2 * i], pts[2 * i + 1], radius, pointPaint);
            canvas.drawCircle(pts[2 * i], pts[2 * i + 1], radius, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!canDrawPL || cropPoints == null || getDrawable() == null)
        {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Only a corner can be grabbed, the nearest within 24 dp. The library's view can
                // also drag the midpoints of the edges.
                dragIndex = nearestPoint(event.getX(), event.getY());
                return dragIndex >= 0 || super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                if (dragIndex >= 0)
                {
                    float[] p = {event.getX(), event.getY()};
                    Matrix inverse = new Matrix();
                    bitmapToView().invert(inverse);
                    inverse.mapPoints(p);
                    int x = Math.max(0, Math.min(bitmap.getWidth(), Math.round(p[0])));
                    int y = Math.max(0, Math.min(bitmap.getHeight(), Math.round(p[1])));
                    cropPoints[dragIndex] = new Point(x, y);
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragIndex >= 0)
                {
                    dragIndex = -1;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private int nearestPoint(float x, float y)
    {
        float[] pts = toView(cropPoints);
        float limit = TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density;
        int best = -1;
        double bestDistance = limit;
        for (int i = 0; i < 4; i++)
        {
            double d = Math.hypot(pts[2 * i] - x, pts[2 * i + 1] - y);
            if (d <= bestDistance)
            {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    private float[] toView(Point[] points)
    {
        float[] pts = new float[8];
        for (int i = 0; i < 4; i++)
        {
            pts[2 * i] = points[i].x;
            pts[2 * i + 1] = points[i].y;
        }
        bitmapToView().mapPoints(pts);
        return pts;
    }

    /**
     * Bitmap pixels to view coordinates, as the ImageView draws its drawable.
     */
    private Matrix bitmapToView()
    {
        Drawable drawable = getDrawable();
        Matrix matrix = new Matrix();
        matrix.setScale((float) drawable.getIntrinsicWidth() / bitmap.getWidth(),
                (float) drawable.getIntrinsicHeight() / bitmap.getHeight());
        matrix.postConcat(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    private static Point[] copy(Point[] points)
    {
        Point[] out = new Point[points.length];
        for (int i = 0; i < points.length; i++)
        {
            out[i] = new Point(points[i]);
        }
        return out;
    }
}
