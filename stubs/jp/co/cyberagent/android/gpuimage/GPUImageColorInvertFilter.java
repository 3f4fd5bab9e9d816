// Stand-in for GPUImage 1.x (jp.co.cyberagent.android.gpuimage), which is not served: a plain
// stand-in renderer in the 1.x layout (all classes in the root package). Filters only hold their
// parameters; nothing is drawn through OpenGL.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorInvertFilter extends GPUImageFilter
{
    public GPUImageColorInvertFilter()
    {
    }
}
