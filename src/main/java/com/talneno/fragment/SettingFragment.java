/*
 * Shows the settings screen with a titled push section and a switch for news push notifications.
 * Each toggle of the switch is written through PrefManager, and onResume reads the stored value
 * back so the switch matches preferences whenever the screen returns. The host activity must
 * implement CallbackListener, which is cast in onActivityCreated.
 */
package com.talneno.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.talneno.manager.PrefManager;
import com.talneno.me.R;
import com.talneno.view.FragmentTopView;

public class SettingFragment extends BasicFragment {
    public static String TAG = "SettingFragment";
    private CallbackListener mListener;
    private Switch newsSwitch;

    private FragmentTopView topView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own layout_ parameters are not
        // applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_setting, null);

        topView = (FragmentTopView) view.findViewById(R.id.topView);
        topView.setTitle(getActivity().getString(R.string.setting_title));

        ((TextView) view.findViewById(R.id.topic1).findViewById(R.id.textView1)).setText(R.string.setting_push);
        // The switch sits inside the included news_pushing_setting layout, so it is found through
        // that container.
        newsSwitch = (Switch) view.findViewById(R.id.news_pushing_setting).findViewById(R.id.switch1);
        newsSwitch.setText(R.string.setting_news);
        newsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The setChecked call in onResume also fires this listener when the state changes,
                // which writes the same stored value back.
                PrefManager.setNewsPushNotificationStatus(getActivity(), isChecked);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement CallbackListener.
        mListener = (CallbackListener) getActivity();
    }

    @Override
    public void onResume(){
        super.onResume();
        //get switch status from pref
        newsSwitch.setChecked(PrefManager.getNewsPushNotificationStatus(getActivity()));

    }

    public interface CallbackListener{

    }
}
