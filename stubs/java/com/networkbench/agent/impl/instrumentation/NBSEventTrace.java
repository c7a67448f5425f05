// Stand-in for the NetworkBench (Tingyun) APM agent's click tracing: no APM service is reachable
// here, so clicks are not recorded.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSEventTrace {

    public static void onClickEvent(View view) {
    }
}
