// Stand-in for GPUImage's vignette filter (the OpenGL renderer, which cannot run here): the
// picture is left as it is.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageVignetteFilter extends GPUImageFilter {

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
    }
}
