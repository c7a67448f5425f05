/*
 * Shows a titled page in a WebView with JavaScript enabled. Two factories store the address and
 * title in the arguments; for payment pages they also store a uuid and the History object, and
 * onCreate reads all of these back. A page without a uuid loads with GET; a page with one is
 * opened with a POST that has no body. When a finished URL contains the Alipay write-off path, the
 * fragment calls ApiOrder.doPayOrder for the stored History, using the host MainActivity's
 * handler.
 */
package com.talneno.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talneno.activity.MainActivity;
import com.talneno.dao.History;
import com.talneno.me.R;
import com.talneno.network.retrofit.ApiOrder;
import com.talneno.view.FragmentTopView;

public class WebViewFragment extends BasicFragment {
    public static final String TAG = "HelpPrivacyPolicyFragment";

    /**
     * This is set by casting the host activity, so the host must implement CallbackListener;
     * onPageFinished further casts it to MainActivity.
     */
    private CallbackListener mListener;
    private String mHtmlFile;
    private WebView mWebview;
    private String mTitle;
    private FragmentTopView topView;
    private String mUUID;
    private History history;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        mListener = (CallbackListener)getActivity();
    }

    public interface CallbackListener {
        void switchFragment(int index);
    }

    /**
     * onCreate overwrites this value from the arguments, so for a page built by createSimplePage,
     * history ends up null even if this was called.
     */
    public void setHistoryObject(History his) {
        history = his;
    }


    /**
     * This factory stores no uuid, so onCreate leaves mUUID null and the page is fetched with GET.
     */
    public static WebViewFragment createSimplePage(String htmlFile, String title) {
        WebViewFragment f = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString("mHtmlFile", htmlFile);
        args.putString("mTitle", title);
        f.setArguments(args);

        return f;
    }

    /**
     * history must not be null, since its uuid goes into the arguments. The history itself goes
     * into the arguments too, so a recreated fragment still has it.
     */
    public static WebViewFragment createAliPayPage(String htmlFile, String title, History history) {
        WebViewFragment f = new WebViewFragment();
        f.setHistoryObject(history);
        Bundle args = new Bundle();
        args.putString("mHtmlFile", htmlFile);
        args.putString("mTitle", title);
        args.putString("uuid", history.getUuid());
        args.putSerializable("history", history);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only for instances made by the factories; an instance built
        // with the bare constructor would throw here.
        mHtmlFile  = getArguments().getString("mHtmlFile");
        mTitle = getArguments().getString("mTitle");
        mUUID = getArguments().getString("uuid");
        history = (History) getArguments().getSerializable("history");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_help_webview, null);

        topView = (FragmentTopView)view.findViewById(R.id.topView);
        topView.setTitle(mTitle);

        mWebview = (WebView) view.findViewById(R.id.webView_tos);
        mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The base WebViewClient returns false, so links keep loading inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This is a substring match, so the path may sit anywhere in the URL. Each time
                // such a page finishes loading, doPayOrder runs again.
                if (url.contains("CashSystemFrontEnd/Writeoff_ALIPAY.jsp")) {
                    ApiOrder.doPayOrder(view.getContext(), ((MainActivity)mListener).getHandler(), history, "");
                }
            }
        });

        // mUUID only selects the HTTP method; the uuid itself is not sent, because postUrl gets a
        // null body.
        if (mUUID == null) {
            mWebview.loadUrl(mHtmlFile);
        } else {
            mWebview.postUrl(mHtmlFile, null);
        }

        return view;
    }
}
