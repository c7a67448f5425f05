/*
 * Builds the account tab as a second React Native root on the same static instance manager that
 * MainActivity keeps. onCreateView reuses the home tab's layout and asks the activity to create
 * the manager with this tab's progress overlay. It shares viewsArray and mainLayout with a new
 * RnComponentController and the activity, then mounts the component named by TAG. onPause and
 * onResume forward host state to that manager, onResume routes back and menu keys to it, and
 * onDestroyView unmounts the root before the view is torn down.
 */
package com.talneno.fragment.react;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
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

public class MyAccountFragment extends BasicFragment implements DefaultHardwareBackBtnHandler {

    /**
     * Serves as both the analytics screen name and the React component name, so changing it
     * changes both.
     */
    public final static String TAG = "MyAccount";

    private View view;
    private Activity mActivity;
    private ReactRootView rnView;
    /**
     * The same list object goes to RnComponentController and to MainActivity.setRnController, so
     * changes made by either are shared.
     */
    private ArrayList<View> viewsArray = new ArrayList<View>();
    private RelativeLayout mainLayout;
    private RnComponentController rnComponentController;
    private RelativeLayout progressLayout;
    private MainActivity mMainActivity;

    @Override
    public void onStart() {
        // Passes index 4 to switchRbBg. Unlike the home tab, it does not call showTab, and it
        // sends an analytics screen view only when a tracker exists.
        super.onStart();
        if(Talneno.DEBUG_MODE) Log.i("kayle" , TAG + " onStart");
        ((MainActivity)getActivity()).switchRbBg(4);
        // trace for google analysis
        Tracker t = Talneno.getTracker(getContext());
        if (t != null) {
            t.setScreenName(TAG);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onDestroyView() {
        // Unmounting runs before super.onDestroyView, while the React root is still in the view
        // hierarchy.
        rnView.unmountReactApplication();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Handed to the leak watcher after destruction, so a lingering reference to this fragment
        // is reported.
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
        // Kept from attach time, because onCreateView passes it to RnComponentController.
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Uses the same layout as the home tab, so the same ids resolve here.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main, null);
        mainLayout = (RelativeLayout)view.findViewById(R.id.mainLayout) ;
        mMainActivity = (MainActivity) getActivity() ;
        progressLayout = (RelativeLayout)view.findViewById(R.id.progressLayout);

        ((MainActivity)getActivity()).createReactInstanceManager(progressLayout);
        // Must follow createReactInstanceManager, since the controller and startReactApplication
        // read the static manager as that call leaves it.
        rnComponentController = new RnComponentController(viewsArray, MainActivity.mReactInstanceManager, mainLayout,mActivity);
        ((MainActivity)getActivity()).setRnController(viewsArray, mainLayout);

        rnView = (ReactRootView) view.findViewById(R.id.react_root_view);
        // This loads the component registered under TAG rather than "talnenoRN", on the shared
        // manager.
        rnView.startReactApplication(MainActivity.mReactInstanceManager, TAG, null);

        return view;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarded because the static manager may be absent.
        if (MainActivity.mReactInstanceManager != null) {
            MainActivity.mReactInstanceManager.onHostPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(Talneno.DEBUG_MODE) Log.i("kayle" , TAG + " onResume");
        if (MainActivity.mReactInstanceManager != null) {
            // Registers this fragment as the default back handler for the shared manager.
            MainActivity.mReactInstanceManager.onHostResume(this.getActivity(), this);
        }

        // to check back pressed or menu
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key release, so one press forwards a single back.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // 物理返回鍵。
                    if (MainActivity.mReactInstanceManager != null) {
                        MainActivity.mReactInstanceManager.onBackPressed();
                    }
                    // The event is consumed even without a manager, so the activity's back
                    // handling does not get it.
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU && MainActivity.mReactInstanceManager != null) {
                    // menu
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows or hides the overlay that onCreateView passed to createReactInstanceManager.
     */
    public void showProgress(boolean isShow) {
        if(isShow) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }
}
