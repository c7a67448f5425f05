// Stand-in for GPUImage's toon filter (the OpenGL renderer, which cannot run here): the picture is
// left as it is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageToonFilter extends GPUImageFilter {
}
