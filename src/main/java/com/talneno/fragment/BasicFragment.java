/*
 * Base fragment that reports onStart and onStop to the NetworkBench application state monitor
 * under the subclass's simple name. It also holds shared integer page constants. The values skip
 * 1, 5 and 7, so they are not contiguous indexes.
 */
package com.talneno.fragment;

import android.support.v4.app.Fragment;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class BasicFragment extends Fragment {
    public static final int HOME = 0;
    public static final int CART = 2;
    public static final int REPAY = 3;
    public static final int SETTING = 4;

    public static final int SHOP = 6;
    public static final int CHECKOUT = 8;
    public static final int MAINPAGE = 9;
    public static final int PREVIEW = 10;
    public static final int EDITOR = 11;
    public static final int MYACCOUNT = 12;

    public  String mSreenName = "BasicFragment";
    @Override
    public void onStart() {
        super.onStart();
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getSimpleName());
    }
}
