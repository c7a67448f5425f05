// Stand-in for GPUImage's filter group (the OpenGL renderer, which cannot run here): the filters added
// to it leave the picture as it is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilterGroup extends GPUImageFilter {

    public void addFilter(GPUImageFilter filter) {
    }
}
