/*
 * Shows the FAQ page in a WebView under a titled top bar. onCreateView inflates the privacy-policy
 * layout, sets the top bar's title to the FAQ string, and loads a URL built from
 * NetworkManager.HOST and the FAQ path resource.
 */
package com.talneno.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talneno.manager.NetworkManager;
import com.talneno.me.R;
import com.talneno.view.FragmentTopView;

public class HelpFAQFragment extends BasicFragment{

    public final static String TAG = "HelpPrivacyPolicyFragment";

    private FragmentTopView topView;
    private WebView mWebview;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle){

        // Reuses the privacy-policy layout, which is where the webView_tos and topView ids come
        // from.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_help_privacy_policy, null);

        topView = (FragmentTopView) view.findViewById(R.id.topView);
        topView.setTitle(getString(R.string.help_faq));

        mWebview  = (WebView) view.findViewById(R.id.webView_tos);

        // the FAQ page lives on the host without its last three characters
        mWebview.loadUrl(NetworkManager.HOST.substring(0, NetworkManager.HOST.length()-3) + getActivity().getString(R.string.help_faq_url));

        return view;
    }

}
