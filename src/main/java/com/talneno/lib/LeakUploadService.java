/*
 * Extends LeakCanary's leak display service to forward each reported, non-excluded leak summary to
 * Instabug's log, and also to Logcat when Talneno.DEBUG_MODE is set.
 */
package com.talneno.lib;

import android.util.Log;

import com.talneno.me.Talneno;
import com.instabug.library.Instabug;
import com.squareup.leakcanary.AnalysisResult;
import com.squareup.leakcanary.DisplayLeakService;
import com.squareup.leakcanary.HeapDump;

public class LeakUploadService extends DisplayLeakService {
    @Override
    protected void afterDefaultHandling(HeapDump heapDump, AnalysisResult result, String leakInfo) {

        // Skips analyses that found no leak or only an excluded one.
        if (!result.leakFound || result.excludedLeak) {
            return;
        }

        Instabug.getInstance().log("LeakInfo : " + leakInfo);
        if (Talneno.DEBUG_MODE) {
            Log.i("devlog", "LeakInfo : " + leakInfo);
        }
    }
}
