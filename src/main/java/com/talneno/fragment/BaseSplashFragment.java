/*
 * Base for splash screens: subclasses supply startAnimation, and showAniamtion runs it at most
 * once per instance through hasShow. onStart and onStop report the subclass's simple name to the
 * NetworkBench state monitor.
 */
package com.talneno.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public abstract class BaseSplashFragment extends Fragment {
    /* make sure the animation is shown once only */
    private boolean hasShow;
    protected ImageView animatorImg;
    protected CallbackListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement CallbackListener, or this cast throws
        // ClassCastException.
        listener = (CallbackListener) getActivity();
    }


    public abstract void startAnimation();

    public void showAniamtion() {
        if (!hasShow) {
            startAnimation();
        }

        // Set after the call, so if startAnimation throws, a later call tries again.
        hasShow = true;
    }

    public interface CallbackListener {
        public void closeSplashView();
    }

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
