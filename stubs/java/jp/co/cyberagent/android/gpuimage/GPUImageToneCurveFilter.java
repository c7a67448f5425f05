// Stand-in for GPUImage's tone curve filter (the OpenGL renderer, which cannot run here): the
// curve file is closed unread, and the picture is left as it is.
package jp.co.cyberagent.android.gpuimage;

import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    public void setFromCurveFileInputStream(InputStream input) {
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
