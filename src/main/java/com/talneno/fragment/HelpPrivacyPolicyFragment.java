/*
 * Shows the privacy policy in a WebView under a titled top bar. The page is fetched from the
 * network host, with its path taken from string resources.
 */
package com.talneno.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talneno.me.R;
import com.talneno.view.FragmentTopView;

public class HelpPrivacyPolicyFragment extends BasicFragment {

	public static final String TAG = "HelpPrivacyPolicyFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_help_privacy_policy, null);
		
		topView = (FragmentTopView) view.findViewById(R.id.topView);
		topView.setTitle(getString(R.string.privacy_policy));
		
		mWebview = (WebView)view.findViewById(R.id.webView_tos);
    	// Drops the last three characters of HOST and appends the policy path; a HOST shorter than
    	// three characters makes substring throw.
    	mWebview.loadUrl(com.talneno.manager.NetworkManager.HOST.substring(0, com.talneno.manager.NetworkManager.HOST.length()-3) + getActivity().getString(R.string.privacy_policy_url));
		
		return view;
	}

	private FragmentTopView topView;
	private WebView mWebview;
	
}
