/*
 * Hosts the "Shop" React Native screen inside MainActivity and ties it to the React instance
 * manager held statically on MainActivity. onCreateView asks the activity to create the manager,
 * starts the root view and builds an RnComponentController for pushed screens, sharing its view
 * list and layout with the activity. Pause, resume and back-key events are forwarded to the
 * manager, and the root view is unmounted whenever the fragment's view is destroyed. The instance
 * is retained across configuration changes and handed to LeakCanary's RefWatcher after
 * destruction.
 */
package com.talneno.fragment.react;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talneno.activity.MainActivity;
import com.talneno.fragment.BasicFragment;
import com.talneno.me.Talneno;
import com.talneno.me.TalnenoApplication;
import com.talneno.me.R;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

public class ShopRnFragment extends BasicFragment implements DefaultHardwareBackBtnHandler {

    public static final String TAG = ShopRnFragment.class.getSimpleName();

    private MainActivity mMainActivity;
    private RelativeLayout mainLayout, progressLayout;
    private View view;
    private ReactRootView rnView;
    private RnComponentController rnComponentController;
    private Activity mActivity;
    /**
     * Stack of pushed screens; the same list goes to the controller and the activity, and it
     * survives with the retained instance.
     */
    private ArrayList<View> viewsArray = new ArrayList<View>();

    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity) mActivity).switchRbBg(1);

        // Reports a screen view named by TAG only when a tracker is available.
        Tracker t = Talneno.getTracker(getContext());
        if (t != null) {
            t.setScreenName(TAG);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onDestroyView() {
        // The root view is unmounted on every view teardown; onCreateView starts it again on the
        // next creation.
        rnView.unmountReactApplication();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks LeakCanary to report this fragment if it is still reachable after destruction.
        RefWatcher refWatcher = TalnenoApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity is the Context given to the controller and is cast to MainActivity
        // in onStart.
        this.mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container argument is not used.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main, null);
        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
        mMainActivity = (MainActivity) getActivity();
        // createReactInstanceManager on the next line receives this layout and must run before the
        // static manager is read below.
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        ((MainActivity) getActivity()).createReactInstanceManager(progressLayout);

        // The controller gets the same list and layout that are handed to the activity just after.
        rnComponentController = new RnComponentController(viewsArray, MainActivity.mReactInstanceManager, mainLayout, mActivity);
        ((MainActivity) getActivity()).setRnController(viewsArray, mainLayout);

        rnView = (ReactRootView) view.findViewById(R.id.react_root_view);
        // Starts the "Shop" component with no initial props.
        rnView.startReactApplication(MainActivity.mReactInstanceManager, "Shop", null);
        // Keeps this instance, and its viewsArray, across activity recreation.
        setRetainInstance(true);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (MainActivity.mReactInstanceManager != null) {
            // The null check covers a manager that was never created.
            MainActivity.mReactInstanceManager.onHostPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MainActivity.mReactInstanceManager != null) {
            // Passes this fragment as the back-button handler used when React does not handle
            // back.
            MainActivity.mReactInstanceManager.onHostResume(getActivity(), this);
        }

        // Focus is needed so the key listener below receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is acted on only at key-up and is consumed even without a manager; React
                // decides what back does.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (MainActivity.mReactInstanceManager != null) {
                        MainActivity.mReactInstanceManager.onBackPressed();
                    }
                    return true;
                }
                // Menu is consumed at both key-down and key-up while a manager exists; otherwise
                // it falls through.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (MainActivity.mReactInstanceManager != null) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Empty, so when React does not handle back nothing else happens.
     */
    @Override
    public void invokeDefaultOnBackPressed() {

    }

    /**
     * GONE rather than INVISIBLE, so the hidden layout takes no space.
     */
    public void showProgress(boolean isShow) {
        if (isShow) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }
}
