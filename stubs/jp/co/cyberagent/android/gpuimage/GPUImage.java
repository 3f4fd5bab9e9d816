// Stand-in for GPUImage 1.x (jp.co.cyberagent.android.gpuimage), which is not served: a plain
// stand-in renderer in the 1.x layout (all classes in the root package). Filters only hold their
// parameters; nothing is drawn through OpenGL.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

/**
 * Holds an image and a filter. getBitmapWithFilterApplied returns a copy of the image, unfiltered.
 */
public class GPUImage
{
    public enum ScaleType
    {
        CENTER_INSIDE
    }

    private GLSurfaceView glSurfaceView;
    private ScaleType scaleType = ScaleType.CENTER_INSIDE;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    public GPUImage(Context context)
    {
    }

    public void setGLSurfaceView(GLSurfaceView view)
    {
        glSurfaceView = view;
    }

    public void setScaleType(ScaleType scaleType)
    {
        this.scaleType = scaleType;
    }

    public void setImage(Bitmap bitmap)
    {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter)
    {
        this.filter = filter;
    }

    public void deleteImage()
    {
        image = null;
    }

    public Bitmap getBitmapWithFilterApplied()
    {
        return getBitmapWithFilterApplied(image);
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap)
    {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
