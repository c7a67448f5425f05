/*
 * Inflates the first splash page and keeps references to its title and slogan text views;
 * startAnimation is empty, so this page has no entrance motion.
 */
package com.talneno.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talneno.me.R;

public class Splash1Fragment extends BaseSplashFragment {

    private TextView titleText, sloganText;


    public Splash1Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root element's layout_ attributes are ignored.
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_splash1, null);
        titleText = (TextView) v.findViewById(R.id.textView1);
        sloganText = (TextView) v.findViewById(R.id.textView2);


        return v;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void startAnimation() {
    }
}
