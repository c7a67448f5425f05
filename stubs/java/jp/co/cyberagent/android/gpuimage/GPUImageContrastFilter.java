// Stand-in for GPUImage's contrast filter (the OpenGL renderer, which cannot run here): the
// picture is left as it is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

    public GPUImageContrastFilter(float contrast) {
    }
}
