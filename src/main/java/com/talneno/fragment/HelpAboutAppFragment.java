/*
 * A fragment that returns null from onCreateView, so adding it shows no view of its own and loads
 * nothing.
 */
package com.talneno.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HelpAboutAppFragment extends BasicFragment{

    public final static String TAG = "HelpPrivacyPolicyFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle){

        return null;
    }

}
