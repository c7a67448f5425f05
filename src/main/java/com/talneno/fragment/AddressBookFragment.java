/*
 * Shows the address list as a React Native screen inside a fragment. onAttach keeps the host
 * activity. onCreateView has MainActivity create the shared static React instance manager and
 * gives MainActivity and an RnComponentController the same view list and main layout. It then
 * starts the "AddressList" component in the root view. Pause and resume pass the host lifecycle on
 * to that shared manager, onDestroyView unmounts the component, and a key listener pops the
 * fragment when back is pressed.
 */
package com.talneno.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.talneno.activity.MainActivity;
import com.talneno.fragment.react.RnComponentController;
import com.talneno.me.Talneno;
import com.talneno.me.TalnenoApplication;
import com.talneno.me.R;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

public class AddressBookFragment extends BasicFragment implements DefaultHardwareBackBtnHandler {
    public static final String TAG = "AddressBookFragment";
    private View view;
    private RelativeLayout progressLayout;
    private RelativeLayout mainLayout;
    private ReactRootView rnView;
    /**
     * One list instance is passed both to RnComponentController and to
     * MainActivity.setRnController, so both work on the same views.
     */
    private ArrayList<View> viewsArray = new ArrayList<>();
    private RnComponentController rnComponentController;
    private MainActivity mMainActivity;

    /**
     * Set in onAttach and used in onStart and when the controller is built, so it is valid only
     * after attach.
     */
    private Activity mActivity;

    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity) mActivity).showTab(false);
        Tracker t;
        // getTracker may return null; a screen view named TAG is sent only when a tracker exists.
        t = Talneno.getTracker(this.getContext());
        if (t != null) {
            t.setScreenName(TAG);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_address, null);
        /* resize the window when the soft keyboard shows */
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mMainActivity = (MainActivity) getActivity();
        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        ((MainActivity) getActivity()).createReactInstanceManager(progressLayout);
        rnComponentController = new RnComponentController(viewsArray, MainActivity.mReactInstanceManager, mainLayout, mActivity);
        ((MainActivity) getActivity()).setRnController(viewsArray, mainLayout);
        rnView = (ReactRootView) view.findViewById(R.id.react_root_view);
        // React Native can start this only if the JavaScript side has registered a component named
        // "AddressList".
        rnView.startReactApplication(MainActivity.mReactInstanceManager, "AddressList", null);
        ((MainActivity) getActivity()).onOrderItemChanged();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (MainActivity.mReactInstanceManager != null) {
            // The manager is static and may not have been created yet, hence the null check before
            // each host callback.
            MainActivity.mReactInstanceManager.onHostPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MainActivity.mReactInstanceManager != null) {
            // Passing this registers the fragment as the handler React falls back to when
            // JavaScript does not handle back.
            MainActivity.mReactInstanceManager.onHostResume(getActivity(), this);
        }
        // The view must be focusable and focused to receive the key events that the listener below
        // handles.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean status = false;
                // Only ACTION_UP pops, so one press removes one entry; the matching ACTION_DOWN
                // falls through and returns false.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    status = true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    /* consume the menu key so the React dev menu does not open */
                    if (MainActivity.mReactInstanceManager != null) {
                        status = true;
                    }
                }
                return status;
            }
        });
    }

    /**
     * React calls this when JavaScript leaves back unhandled; the body is empty, so that fallback
     * does nothing here.
     */
    @Override
    public void invokeDefaultOnBackPressed() {

    }

    @Override
    public void onDestroyView() {
        // Unmounts the React component before the fragment's view is torn down.
        rnView.unmountReactApplication();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LeakCanary's RefWatcher reports this fragment if it is still reachable after
        // destruction.
        RefWatcher refWatcher = TalnenoApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    /**
     * progressLayout is assigned in onCreateView, so this needs the view to have been created.
     */
    public void showProgress(boolean state) {
        if (state) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }
}
