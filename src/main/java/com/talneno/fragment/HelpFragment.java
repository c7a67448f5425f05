/*
 * Builds the help screen: a list of tappable entries taken from ITEMS, plus a hidden WebView
 * holding a live-chat page. Each entry's click is routed by its string resource id to a
 * CallbackListener method on the host activity. The contact-us entry instead reveals the preloaded
 * WebView. The listener comes from the activity in onActivityCreated, after onCreateView has wired
 * the clicks, and the activity must implement CallbackListener. Each start reports a screen view
 * to the analytics tracker.
 */
package com.talneno.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.talneno.view.FragmentTopView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HelpFragment extends BasicFragment{

	/**
	 * Screen name reported to the analytics tracker in onStart.
	 */
	public static String TAG = "help";
	
	private WebView contactUsWv;
	
	private CallbackListener listener;
	
	private final int	POSITION_FAQ                    = 0;
	private final int POSITION_PRIVACY = 1;
	private final int POSITION_SERVICE = 2;
	private final int POSITION_RATE_APP        = 3;
	private final int POSITION_CONTACT_US = 4;
	
	/**
	 * Display order of the entries; click dispatch compares against these resource ids, not list
	 * positions.
	 */
	private final int[] ITEMS = {R.string.help_faq, R.string.privacy_policy, R.string.terms_of_service, R.string.rate_this_app, R.string.contact_us}; 
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so each return to this screen sends another screen-view hit.
		Tracker t = Talneno.getTracker();
		t.setScreenName(TAG);
		Log.w("TAG","-----"+TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private FragmentTopView topView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_help, null);
		
		topView = (FragmentTopView) view.findViewById(R.id.topView);
		topView.setTitle(getString(R.string.menu_item_help));
		
		LinearLayout itemLayout = (LinearLayout)view.findViewById(R.id.item_layout);
		
		for (int i = 0; i < ITEMS.length; i++) {
			View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_help_chid, null);
			TextView itemText = (TextView)itemView.findViewById(R.id.textView1);
			itemText.setText(ITEMS[i]);
			// Copied to a final local so the anonymous click handler captures this entry's own id.
			final int textId = ITEMS[i];
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// listener is read at click time and stays null until onActivityCreated has
					// run.
					if(textId == R.string.help_faq) listener.showFAQWebView();
					else if(textId == R.string.privacy_policy) listener.showPrivacyPolicy();
					else if(textId == R.string.terms_of_service) listener.showTermsOfService();
					else if(textId == R.string.rate_this_app) listener.showRateApp();
					else if(textId == R.string.contact_us) contactUs();
				}
			});
			// The rating entry is not shown for China
			if (Talneno.COUNTRY_CODE.equals("CN") && textId == R.string.rate_this_app) {
			} else {
				// Skipped entries are still inflated and wired; only rate-this-app under country
				// code CN is left out of the layout, and COUNTRY_CODE must be non-null here.
				itemLayout.addView(itemView);
			}
		}
		
		// The chat page starts loading now, while still hidden, so it is ready when contact-us is
		// tapped.
		initWebView(view);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException if the host activity does not implement CallbackListener.
		listener = (CallbackListener)getActivity();
	}
	
	/**
	 * Implemented by the host activity; four of these six methods are called from this fragment.
	 */
	public interface CallbackListener {
		public void showAboutApp();
		public void showShareApp();
		public void showRateApp();
		public void showFAQWebView();
		public void showPrivacyPolicy();
		public void showTermsOfService();
	}
	
	private void contactUs() {
		// Only changes visibility; the page itself was loaded in initWebView.
		contactUsWv.setVisibility(View.VISIBLE);
	}
	
	private void initWebView(View v) {
		contactUsWv=(WebView)v.findViewById(R.id.contactUsWv);
		String Url="http://v1.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID";
		WebSettings websettings = contactUsWv.getSettings();
		websettings.setSupportZoom(true);
		websettings.setBuiltInZoomControls(true);
		websettings.setJavaScriptEnabled(true);
		contactUsWv.setWebChromeClient(new WebChromeClient());
		// Fixes text scaling at 100%, so the page ignores the system font-size setting.
		websettings.setTextZoom(100);
		contactUsWv.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Any certificate error aborts the load, leaving the chat view without the page.
				handler.cancel();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The default returns false, so links open inside this WebView rather than in
				// another app.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		
		contactUsWv.loadUrl(Url);
	}
}
