/*
 * Builds the React Native home tab and ties it to MainActivity. onCreateView asks the activity to
 * create the React instance manager with this tab's progress overlay. It shares viewsArray and
 * mainLayout with both a new RnComponentController and the activity, then mounts the component and
 * may show a debug host toast and a language notice. onResume reinstalls the key listener each
 * time the tab returns, onDestroyView unmounts the component before the view goes away, and
 * onDestroy hands the fragment to the leak watcher.
 */
package com.talneno.fragment.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talneno.activity.MainActivity;
import com.talneno.fragment.BasicFragment;
import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.BuildConfig;
import com.talneno.me.Talneno;
import com.talneno.me.TalnenoApplication;
import com.talneno.me.R;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Home tab hosting the React Native "talnenoRN" component. It forwards host lifecycle and back
 * presses to the instance manager that MainActivity holds in a static field.
 */
public class MainFragment extends BasicFragment implements DefaultHardwareBackBtnHandler {

    public final static String TAG = MainFragment.class.getSimpleName();

    private View view;
    private Activity mActivity;
    private ReactRootView rnView;
    /**
     * The same list object is passed to RnComponentController and to MainActivity.setRnController,
     * so each sees changes the other makes.
     */
    private ArrayList<View> viewsArray = new ArrayList<View>();
    private RelativeLayout mainLayout;
    private RnComponentController rnComponentController;
    private RelativeLayout progressLayout;
    private MainActivity mMainActivity;
    Handler mHandler = new Handler();

    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity)mActivity).switchRbBg(0);
        ((MainActivity)mActivity).showTab(true);
        // trace for google analysis
        Tracker t = Talneno.getTracker(getContext());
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
        // Stored before onCreateView runs, which relies on it for RnComponentController and for
        // the locale lookup in showLanguageDialog.
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main, null);
        // With ADJUST_RESIZE, the window shrinks when the soft keyboard opens, so inputs in the
        // React view are not covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mMainActivity = (MainActivity) getActivity() ;
        mainLayout = (RelativeLayout)view.findViewById(R.id.mainLayout) ;
        progressLayout = (RelativeLayout)view.findViewById(R.id.progressLayout);

        ((MainActivity)getActivity()).createReactInstanceManager(progressLayout);
        // Must come after createReactInstanceManager, because both this constructor and
        // startReactApplication below read MainActivity.mReactInstanceManager as that call leaves
        // it.
        rnComponentController = new RnComponentController(viewsArray, MainActivity.mReactInstanceManager, mainLayout, mActivity);
        ((MainActivity)getActivity()).setRnController(viewsArray, mainLayout);

        rnView = (ReactRootView) view.findViewById(R.id.react_root_view);
        // Mounts the JavaScript component registered as "talnenoRN", with no initial props.
        rnView.startReactApplication(MainActivity.mReactInstanceManager, "talnenoRN", null);
        ((MainActivity)getActivity()).onOrderItemChanged();

        // Only builds whose flavor name contains "forPm" show which API host they talk to.
        if(BuildConfig.FLAVOR.contains("forPm")) {
            Toast.makeText(getActivity(), "連接的api 環境 : " + NetworkManager.HOST, Toast.LENGTH_LONG).show();
        }

        // language hint dialog
        showLanguageDialog();

        return view;
    }

    /**
     * Uses the device locale and the saved country code to decide whether to tell the user that
     * campaigns are in another language. The notice keeps appearing until the user acknowledges it
     * once.
     */
    private void showLanguageDialog() {
        Locale locale;
        String lang;
        String langCode;
        String message = "";
        boolean toShow = false;

        // get language code
        locale = mActivity.getResources().getConfiguration().locale;
        lang = locale.toString();
        // The substring checks run in this order. So "zh_CN" gives "cn", "zh_TW" gives "tw",
        // "ja_JP" gives "ja" through "JP", and "en_US" falls through to "en".
        if(lang.contains("cn") || lang.contains("CN")) {
            langCode = "cn";
        } else if(lang.contains("tw") || lang.contains("TW")) {
            langCode = "tw";
        } else if(lang.contains("hk") || lang.contains("HK")) {
            langCode = "hk";
        } else  if(lang.contains("jp") || lang.contains("JP")) {
            langCode = "ja";
        } else {
            langCode = "en";
        }

        // For country jp, the notice appears unless the language is Japanese. Elsewhere it appears
        // unless the language is one of the three Chinese codes, whose branch below does nothing.
        if(PrefManager.getCountryCode(getContext()).equalsIgnoreCase("jp")) {
            if(!langCode.contains("ja")) {
                toShow = true;
                message = "To provide better service locally, all campaigns in talneno are now in Japanese.";
            }
        } else {
            if(langCode.equalsIgnoreCase("cn") || langCode.equalsIgnoreCase("tw") || langCode.equalsIgnoreCase("hk")) {
            } else {
                toShow = true;
                message = "To provide better service locally, all campaigns in talneno are now in Chinese.";
            }
        }

        // show alert
        if(toShow && PrefManager.getLangDialog(getContext())) {
            new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PrefManager.setLangDialog(getContext(), false);
                    dialog.cancel();
                }
            }).setCancelable(false).show();
        }

    }

    @Override
    public void invokeDefaultOnBackPressed() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The manager is static and may not exist yet, so each forward to it is guarded.
        if (MainActivity.mReactInstanceManager != null) {
            MainActivity.mReactInstanceManager.onHostPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MainActivity.mReactInstanceManager != null) {
            // Passing this registers the fragment as the back handler the manager falls back to.
            MainActivity.mReactInstanceManager.onHostResume(this.getActivity(), this);

        }

        // The root view must be focusable and focused to receive key events through the listener
        // below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is acted on, so one press forwards a single back. The event is
                // consumed even when no manager exists, so default back handling never sees it.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if(MainActivity.mReactInstanceManager != null) {
                        MainActivity.mReactInstanceManager.onBackPressed();
                        if(Talneno.DEBUG_MODE) Log.i("kayle", "rn back");

                    } else {
                        if(Talneno.DEBUG_MODE) Log.i("kayle", "native back");
                    }

                    return true;

                } else if(keyCode == KeyEvent.KEYCODE_MENU && MainActivity.mReactInstanceManager != null){
                        // The menu key is consumed whenever a manager exists.
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unmounting before super.onDestroyView detaches the React root while its view is still in
        // place.
        rnView.unmountReactApplication();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Watching after destruction lets the leak watcher report if this fragment stays
        // reachable.
        RefWatcher refWatcher = TalnenoApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    /**
     * Toggles the overlay that onCreateView handed to createReactInstanceManager.
     */
    public void showProgress(boolean isShow) {
        if(isShow) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }
}
