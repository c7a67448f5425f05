/*
 * Loads the terms of service page into a WebView. Its layout has no top bar, so no title is set.
 */
package com.talneno.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talneno.me.R;
import com.talneno.view.FragmentTopView;

public class HelpTermsOfServiceFragmentNoTop extends BasicFragment {

	public static final String TAG = "HelpPrivacyPolicyFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_help_tos_no_top, null);
		
    	mWebview = (WebView)view.findViewById(R.id.webView_tos);
    	// Same URL as the titled variant: HOST without its final three characters, followed by the
    	// terms path from resources.
    	mWebview.loadUrl(com.talneno.manager.NetworkManager.HOST.substring(0, com.talneno.manager.NetworkManager.HOST.length()-3) + getActivity().getString(R.string.terms_of_service_url));
		
		return view;
	}

	private FragmentTopView topView;
	private WebView mWebview;
	
}
