/*
 * Creates no interface: onCreateView returns null, which Fragment accepts and which leaves nothing
 * on screen for this fragment.
 */
package com.talneno.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HelpShareAppFragment extends BasicFragment{

	public static final String TAG = "HelpPrivacyPolicyFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}
	
}
