// Stand-in for GPUImage 1.x (jp.co.cyberagent.android.gpuimage), which is not served: a plain
// stand-in renderer in the 1.x layout (all classes in the root package). Filters only hold their
// parameters; nothing is drawn through OpenGL.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * A filter with a second input image.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter
{
    private Bitmap bitmap;

    public GPUImageTwoInputFilter()
    {
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    /**
     * Drops the second input, so the next setBitmap takes effect.
     */
    public void onDestroy()
    {
        bitmap = null;
    }
}
