// Stand-in for GPUImage 1.x (jp.co.cyberagent.android.gpuimage), which is not served: a plain
// stand-in renderer in the 1.x layout (all classes in the root package). Filters only hold their
// parameters; nothing is drawn through OpenGL.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter
{
    private final List<GPUImageFilter> filters = new ArrayList<>();

    public GPUImageFilterGroup()
    {
    }

    public void addFilter(GPUImageFilter filter)
    {
        filters.add(filter);
    }

    /**
     * The live list of stages.
     */
    public List<GPUImageFilter> getFilters()
    {
        return filters;
    }

    /**
     * Nothing to merge: the stand-in renders no stage.
     */
    public void updateMergedFilters()
    {
    }
}
