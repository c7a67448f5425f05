// Stand-in for GPUImage's GPUImageFilter (the OpenGL renderer, which cannot run here): a filter
// that leaves the picture as it is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
