/*
 * Runs the app's launch screen: it reads an incoming deep link, resolves the country code, fires a
 * chain of startup requests and then hands off to MainActivity. onCreate decodes the link and
 * calls startCheckCountryCode, whose response picks the API host and, in a finally block, issues
 * the campaign, banner, product and product-model requests. Responses land in shared static state
 * on Talneno and Product, and each finished request lowers mPendingRequestCount. When the count
 * reaches zero, udpateUiWhenDone closes the screen after a second, but only when the intro pager
 * was already seen. On first launch a six-page pager is shown instead, and closeSplashView runs
 * from the close button or the last page.
 */
package com.talneno.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talneno.dao.Banner;
import com.talneno.dao.Product;
import com.talneno.dao.ProductModelAPI;
import com.talneno.fragment.BaseSplashFragment;
import com.talneno.fragment.Splash1Fragment;
import com.talneno.fragment.Splash2Fragment;
import com.talneno.fragment.Splash3Fragment;
import com.talneno.fragment.Splash4Fragment;
import com.talneno.fragment.Splash5Fragment;
import com.talneno.manager.DBManager;
import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.LocalMedia;
import com.talneno.me.R;
import com.talneno.utility.ProductDataUtil;
import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends FragmentActivity implements BaseSplashFragment.CallbackListener, Response.Listener<JSONObject>, Response.ErrorListener {
	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * This key and PROPERTY_APP_VERSION name the default SharedPreferences entries that hold the
	 * GCM registration id and the version code it was obtained under.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	protected static final String TAG = "volley";
	private ImageView mIvCloseMe;
	
	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	private CirclePageIndicator indicator;
	Splash1Fragment splash1Fragment;
	Splash2Fragment splash2Fragment;
	Splash3Fragment splash3Fragment;
	Splash4Fragment splash4Fragment;
	Splash5Fragment splash5Fragment;
	/**
	 * A second Splash5Fragment instance, made transparent in initUI; it is the sixth page, and
	 * landing on it closes the splash.
	 */
	Splash5Fragment splash6Fragment;
	private TextView startLogoMsg;
	
	/**
	 * Counts startup requests still owed a result. startCheckCountryCode takes one at once,
	 * leaving four for the campaign, banner, product and product-model requests. For example,
	 * after that decrement and three responses the value is 1, and the fourth response brings it
	 * to 0 and triggers udpateUiWhenDone.
	 */
	private int mPendingRequestCount = 5;
	/**
	 * URL-decoded deep link forwarded to MainActivity as the "deeplinkid" extra; it is "home" when
	 * there is none or decoding fails.
	 */
	private String mDeepLinkId;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
        Talneno.ga("app", "launch", Talneno.COUNTRY_CODE); //Google analytics
        // Asks for a deferred app link each time the screen resumes; the result is passed to
        // processFbAppLink, whose body takes no action.
        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    	processFbAppLink(appLinkData);
                    }
                }
        );
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }

	protected void processFbAppLink(AppLinkData appLinkData) {
	}

	@Override
	public void onStart() {
		super.onStart();
		// Global flags telling other code that the splash, not the main activity, is the one
		// running.
		Talneno.isSplashActivityRunning = true;
		Talneno.isMainActivityRunning = false;
        Talneno.appVersionCode = getAppVersion(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_splash);

		CrittercismConfig config = new CrittercismConfig();
		config.setLogcatReportingEnabled(true);
		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", config);
		
		LocalMedia.initAndFindAllMedia(this);
		DBManager.init(this);
		initPaypalServiceInbackground();
		// processDeepLink runs before initData and initUI so mDeepLinkId is already filled when
		// the chained requests or the pager later call closeSplashView.
		processDeepLink();
		initData();
		initUI();

	}

	/**
	 * Sets the deep-link debug flag from the URI scheme and stores the whole URI string as
	 * mDeepLinkId; a launch without data yields "home".
	 */
	private void processDeepLink() {
		Intent intent = getIntent();
		intent.getAction();
		Uri data = intent.getData();
		if (data != null) {
			Log.d("deep", "data scheme :" + data.getScheme());
			// A missing scheme sets debug mode. "talneno" clears it and "talneno-staging" sets
			// it. Any other scheme leaves the flag as it was.
			if (data.getScheme() == null) {
				Talneno.DEEPLINK_DEBUG=true;
			}else if (data.getScheme().equalsIgnoreCase("talneno")) {
				Talneno.DEEPLINK_DEBUG=false;
			}else if (data.getScheme().equalsIgnoreCase("talneno-staging")) {
				Talneno.DEEPLINK_DEBUG=true;
			}
			
			mDeepLinkId =  data.toString() ;
		}else {
			mDeepLinkId = "home";
		}
		// URL decoding turns escapes such as "%20" into a space. A malformed escape like a lone
		// "%" throws IllegalArgumentException, and either failure falls back to "home".
		try {
			mDeepLinkId = URLDecoder.decode(mDeepLinkId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "error while decoding deep link, msg:" + e);
			mDeepLinkId = "home";
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "error while decoding deep link, msg:" + e);
			mDeepLinkId = "home";
		}
	}

	private void initData() {
		Talneno.init(this);
		LocalMedia.initAndFindAllMedia(this);
		DBManager.init(this);
		NetworkManager.setContext(this);
		initPaypalServiceInbackground();
		startCheckCountryCode();
	}

	private void initUI() {
		// The pager is built only until closeSplashView records that it was shown. Later launches
		// keep the start image and leave through udpateUiWhenDone instead.
		if (!PrefManager.hasShowenSplashView(this)) {
			final View mStartImageLayout = findViewById(R.id.start_img_layout);
			mStartImageLayout.setVisibility(View.GONE); //hide the image splash, the pager is shown directly
			
			viewPager = (ViewPager) findViewById(R.id.pager);
			indicator = (CirclePageIndicator) findViewById(R.id.indicator);
			pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
			// With six pages, a limit of 6 keeps every page alive, so fragments and their
			// animations are not destroyed while swiping.
			viewPager.setOffscreenPageLimit(6);
			viewPager.setAdapter(pagerAdapter);

			indicator.setViewPager(viewPager);
			
			mIvCloseMe = (ImageView) findViewById(R.id.iv_closeme);
			mIvCloseMe.setVisibility(View.GONE);
			mIvCloseMe.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeSplashView();
				}
			});
			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int pos) {
					// The close button is hidden on the first page and shown once the second is
					// selected. Pages 1 to 4 start the matching fragment's animation, and reaching
					// page 5 schedules the close.
					switch (pos) {
					case 0:
						mIvCloseMe.setVisibility(View.INVISIBLE);
						break;
					case 1:
						mIvCloseMe.setVisibility(View.VISIBLE);
						splash2Fragment.startAnimation();
						break;
					case 2:
						splash3Fragment.startAnimation();
						break;
					case 3:
						splash4Fragment.startAnimation();
						break;
					case 4:
						splash5Fragment.startAnimation();
						break;
					case 5:
						// A single 300 ms countdown whose onFinish closes the splash, so the
						// transparent last page shows briefly before MainActivity starts.
						new CountDownTimer(300, 300) {
							
							@Override
							public void onTick(long millisUntilFinished) {
							}
							
							@Override
							public void onFinish() {
								closeSplashView();
							}
						}.start();
						break;
					default:
						break;
					}
					
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			
			// The fragments are created after setAdapter. The adapter reads these fields only
			// inside getItem, so they must be assigned before the pager first asks for its pages.
			splash1Fragment = new Splash1Fragment();
			splash2Fragment = new Splash2Fragment();
			splash3Fragment = new Splash3Fragment();
			splash4Fragment = new Splash4Fragment();
			splash5Fragment = new Splash5Fragment();
			splash6Fragment = new Splash5Fragment();
			splash6Fragment.setTransparent();
		}
	}

	/**
	 * calls by fragment
	 */
	@Override
	public void closeSplashView() {
		// Recording that the splash was shown makes later launches skip the pager and close
		// automatically once the requests finish.
		PrefManager.setShowenSplashView(this);
		Intent startMainIntent = new Intent(this, MainActivity.class);
		if (mDeepLinkId == null) {
			mDeepLinkId = "home";
		}
		startMainIntent.putExtra("deeplinkid", mDeepLinkId);
		// CLEAR_TASK together with NEW_TASK clears the existing task, so MainActivity starts as
		// its root; finish then drops the splash itself.
		startMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMainIntent);
		finish();

	}

	/**
	 * Does nothing; the PayPal service is not started here.
	 */
	private void initPaypalServiceInbackground() {
	}

	
	/** 
	 * performs the request of campaign image
	 */
	private void getCampaignImage() {
        Log.d(TAG, "getCampaignImage start ");
        String url = NetworkManager.HOST + "/mobile_uis/template?key=shop";

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, this, this) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The User-Agent has the form talneno_<APP_VERSION>_android_<SDK_INT>_<MODEL>.
				// This request and the banner and product requests send Accept
				// application/talneno.v2, while the country-code and product-model requests send
				// v1.
				params.put("User-Agent", "talneno_" + Talneno.APP_VERSION + "_android_" + Build.VERSION.SDK_INT + "_" + Build.MODEL);
				params.put("Accept-Language", Talneno.getLocale());
				params.put("Accept", "application/talneno.v2");
				return params;
			}
		};
        Talneno.getVolleyRequestQueue().add(jsonObjReq);
	}
	
	private void getBanner() {
        Log.d(TAG, "getBanner start ");
        String url = NetworkManager.HOST + "/banners";

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, this, this) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("User-Agent", "talneno_" + Talneno.APP_VERSION + "_android_" + Build.VERSION.SDK_INT + "_" + Build.MODEL);
				params.put("Accept-Language", Talneno.getLocale());
				params.put("Accept", "application/talneno.v2");
				return params;
			}
		};
        Talneno.getVolleyRequestQueue().add(jsonObjReq);
	}
	
	private void getProductModel() {
        String url = NetworkManager.HOST + "/product_models";
		// Product models come back as a JSON array, so this request needs its own success
		// listener. Errors still go to this activity's onErrorResponse, which lowers the same
		// counter.
		JsonArrayRequest jsonObjReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() { 
			 @Override	 
			 public void onResponse(JSONArray currenciesArray) { 
				 try {
						// Models replace whatever PRODUCT_MODEL_CONFIG held before.
						Talneno.PRODUCT_MODEL_CONFIG.clear();
						for (int i = 0; i < currenciesArray.length(); i++) {
							JSONObject currencyObj = currenciesArray.getJSONObject(i);
							Talneno.PRODUCT_MODEL_CONFIG.add(new ProductModelAPI(currencyObj));
						}
			    		mPendingRequestCount--;
						if (mPendingRequestCount == 0) {
							udpateUiWhenDone();
						}
						// Product.updateMapping runs synchronously after the zero check, and
						// udpateUiWhenDone only starts a timer, so the mapping is rebuilt before
						// the splash can close.
						Product.updateMapping();
				} catch (JSONException e) {
					e.printStackTrace();
					mPendingRequestCount--;
					if (mPendingRequestCount == 0) {
						udpateUiWhenDone();
					}
				} 
		}}, 
		this){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("User-Agent", "talneno_" + Talneno.APP_VERSION + "_android_" + Build.VERSION.SDK_INT + "_" + Build.MODEL);
				params.put("Accept-Language", Talneno.getLocale());
				params.put("Accept", "application/talneno.v1");
				return params;
			}
		};
		
		Talneno.getVolleyRequestQueue().add(jsonObjReq);
	}

	/** 
	 * performs the request of products
	 */
	private void getProducts() {
		Product.init(this);
        String url = NetworkManager.HOST + "/products";
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, this, this) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("User-Agent", "talneno_" + Talneno.APP_VERSION + "_android_" + Build.VERSION.SDK_INT + "_" + Build.MODEL);
				params.put("Accept-Language", Talneno.getLocale());
				params.put("Accept", "application/talneno.v2");
				return params;
			}
		};
	        Talneno.getVolleyRequestQueue().add(jsonObjReq);
	}
	
	private void startCheckCountryCode() {
		// This decrement stands for the country-code request itself and is taken up front because
		// its own listeners never decrement. It turns 5 into 4, matching the four requests fired
		// from the finally block.
		mPendingRequestCount--;
        String URL = NetworkManager.HOST + "/country_code";
    	JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, null, 
    		new Response.Listener<JSONObject>() {

    			@Override
    			public void onResponse(JSONObject response) {
    				try {
    					String country_code = response.getString("country_code");
                        //Save country code in shared preference
                        if (PrefManager.getCountryCode(SplashActivity.this).equals("NA")) {
                            PrefManager.setCountryCode(SplashActivity.this, country_code);
                            Talneno.COUNTRY_CODE = country_code;
                            Log.d(TAG, "First launch, COUNTRY_CODE:" + Talneno.COUNTRY_CODE);
                        } else {
                            Talneno.COUNTRY_CODE = PrefManager.getCountryCode(SplashActivity.this);
                            Log.d(TAG, "Stored COUNTRY_CODE:" + Talneno.COUNTRY_CODE);
                        }
                        
                        startLogoMsg = (TextView) findViewById(R.id.startLogoMsg);
                        
                        // The logo text depends on the resolved country. Unknown codes fall back
                        // to "talneno".
                        if (Talneno.COUNTRY_CODE.equalsIgnoreCase("CN")) {
                        	startLogoMsg.setText("\u5657\u5370");
						}else if (Talneno.COUNTRY_CODE.equalsIgnoreCase("JP")) {
                        	startLogoMsg.setText("コマプリ");
						}else if (Talneno.COUNTRY_CODE.equalsIgnoreCase("TW")) {
                        	startLogoMsg.setText("我印");
						}else {
                        	startLogoMsg.setText("talneno");
						}
    				} catch (Exception e) {
    					e.printStackTrace();
    				} finally {
    	                // The host keeps its part before the first "talneno" and gets a new
    	                // ending: .com.cn for a stored CN code and .com otherwise. A host without
    	                // "talneno" keeps its full text with the ending appended. This runs in
    	                // finally, so it happens even when parsing the response failed.
    	                if (PrefManager.getCountryCode(SplashActivity.this).equals("CN")) {
	                		NetworkManager.HOST = NetworkManager.HOST.split("talneno")[0] + "talneno.com.cn/api";
	                	}else {
	                		NetworkManager.HOST = NetworkManager.HOST.split("talneno")[0] + "talneno.com/api";
	                	}
    	                
    	                // Register GCM, not cn
    	                if (!Talneno.COUNTRY_CODE.equalsIgnoreCase("cn")) {
    	                	registerToGcm();
						}

    	                // These four requests start only after the host is chosen, which is why
    	                // they are chained here rather than fired from onCreate. Their results
    	                // arrive in onResponse, onErrorResponse or the product-model listener.
    	                getCampaignImage();
    	                getBanner();
    	                getProducts();
    	                getProductModel();
    				}
    			}
    		}, 
    		new Response.ErrorListener() {

    			@Override
    			public void onErrorResponse(VolleyError error) {
    				error.printStackTrace();
    				// When the country lookup fails, only products are requested, and
    				// udpateUiWhenDone is called right away instead of waiting on the counter. A
    				// stored code is copied into Talneno.COUNTRY_CODE; with "NA" the global is
    				// left unchanged.
    				if (PrefManager.getCountryCode(SplashActivity.this).equals("NA")) {
    					getProducts();
    					udpateUiWhenDone();
    				} else {
                        Talneno.COUNTRY_CODE = PrefManager.getCountryCode(SplashActivity.this);
    					getProducts();
    					udpateUiWhenDone();
    				}
    			}
    		}
    	) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("User-Agent", "talneno_" + Talneno.APP_VERSION + "_android_" + Build.VERSION.SDK_INT + "_" + Build.MODEL);
				params.put("Accept-Language", Talneno.getLocale());
				params.put("Accept", "application/talneno.v1");
				return params;
			}
		};
        Talneno.getVolleyRequestQueue().add(jsonObjReq);
	}
	
	private void udpateUiWhenDone() {
		// Only a returning user is sent on automatically, one second later. On first launch the
		// pager stays, and closeSplashView comes from the user.
		if (PrefManager.hasShowenSplashView(this)) {
			new CountDownTimer(1000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
				}
				
				@Override
				public void onFinish() {
					closeSplashView(); 
				}
			}.start();
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
	    	// Only banners whose platforms list contains "Android" are kept. The single-value
	    	// fields BANNER, DEEP_LINK and HTTP_URL end up holding the last matching banner, or
	    	// empty strings when none match.
	    	if (response.has("banners")) {
	    		JSONArray banners = response.getJSONArray("banners");
				Talneno.BANNERS.clear();
				Talneno.BANNER = "";
				Talneno.DEEP_LINK = "";
				Talneno.HTTP_URL = "";
				Gson gson = new Gson();
				for (int i = 0; i < banners.length(); i++) {
					Banner banner = gson.fromJson(banners.getJSONObject(i).toString(),Banner.class);
					if (banner.getPlatforms() != null && banner.getPlatforms().contains("Android")) {
						Talneno.BANNERS.add(banner);
						Talneno.BANNER = banner.getImageUrl();
						Talneno.DEEP_LINK = banner.getDeeplink();
						Talneno.HTTP_URL = banner.getHttplink();
					}
				}
	    		mPendingRequestCount--;
			}
	    	// A response carrying country_code follows the same rule as the country-code listener:
	    	// a stored code wins over the server value.
	    	if (response.has("country_code")) {
	            if (PrefManager.getCountryCode(SplashActivity.this).equals("NA")) {
	            	String code = response.getString("country_code");
	                PrefManager.setCountryCode(SplashActivity.this, code);
	                Talneno.COUNTRY_CODE = code;
	            }else {
	            	Talneno.COUNTRY_CODE = PrefManager.getCountryCode(SplashActivity.this);
	            }
	    		mPendingRequestCount--;
			}
	    	// Product data is fed to ProductDataUtil and also parsed by Gson into a Product that
	    	// Product.reset installs.
	    	if (response.has("categories")) { 
				ProductDataUtil.feedProductsApiJSONObject(response); 
				Product p =  new Gson().fromJson(response.toString(),Product.class);
				Product.reset(p);
	    		mPendingRequestCount--;
			}
	    	if (response.has("mobile_ui")) {
	    		JSONObject mui = response.getJSONObject("mobile_ui");
	        	// Density picks the link key: 3.0 and above uses "3x", 1.5 to below 3.0 uses "2x",
	        	// and 1.0 to below 1.5 uses "1x". For example, a density of 2.625 takes "2x".
	        	// Below 1.0 no branch matches, and CAMPAIGN_IMAGE keeps its old value.
	        	final double density = getResources().getDisplayMetrics().density;
	        	if (density >= 4.0) {
	        		Talneno.CAMPAIGN_IMAGE = mui.getJSONObject("links").getString("3x");
	    		}
	        	if (density >= 3.0 && density < 4.0) {
	        		Talneno.CAMPAIGN_IMAGE = mui.getJSONObject("links").getString("3x");
	    		}
	        	if (density >= 2.0 && density < 3.0) {
	        		Talneno.CAMPAIGN_IMAGE = mui.getJSONObject("links").getString("2x");
	    		}
	        	if (density >= 1.5 && density < 2.0) {
	        		Talneno.CAMPAIGN_IMAGE = mui.getJSONObject("links").getString("2x");
	    		}
	        	if (density >= 1.0 && density < 1.5) {
	        		Talneno.CAMPAIGN_IMAGE = mui.getJSONObject("links").getString("1x");
	    		}
	    		mPendingRequestCount--;
	    	}
	    	// One response can hold several known keys and lower the counter more than once; the
	    	// done check runs once after all of them.
	    	if (mPendingRequestCount == 0) {
	    		udpateUiWhenDone();
	    	}
		} catch (JSONException e) {
			// A parse failure still counts as one finished request, so the counter can reach zero.
			Log.d(TAG, "error on splash:" + e);
			e.printStackTrace();
			mPendingRequestCount--;
			if (mPendingRequestCount == 0) {
				udpateUiWhenDone();
			}
		}
		
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		// Failed requests count as finished, so a network error does not keep the splash waiting.
		mPendingRequestCount--;
    	if (mPendingRequestCount == 0) {
    		udpateUiWhenDone();
    	}
		Log.w(TAG, "http request on splash failed:" +error.toString());
	}


	/**
	 * GCM
	 */
	GoogleCloudMessaging mGoogleCloudMessaging;
    String mGcmRegid;
	/**
	 * Registers for push messages only when Play Services is usable. A stored id valid for the
	 * current version code is reused and published to Talneno.GCM_Id; otherwise a background
	 * registration starts.
	 */
	private void registerToGcm() {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(this);
            mGcmRegid = getRegistrationId(getApplicationContext());
            Talneno.GCM_Id = mGcmRegid;
            if (mGcmRegid.isEmpty()) {
                registerInBackground();
            }
        }
	}
  
	/**
	 * Returns true only on SUCCESS. A user-recoverable problem shows the resolution dialog, and
	 * any other problem finishes this activity; both return false, so registration is skipped.
	 */
	private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	            Log.i(TAG, "This device is not supported.");
	            finish();
	        }
	        return false;
	    }
	    return true;
	}
    
 
	/**
	 * Stores the id with the current version code so getRegistrationId can discard it after an app
	 * update.
	 */
	private void storeRegistrationId(Context context, String regId) {
	    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    int appVersion = getAppVersion(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_REG_ID, regId);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    editor.commit();
	}
	
	/**
	 * Returns "" when no id is stored or when it was saved under another version code. The missing
	 * version defaults to Integer.MIN_VALUE, so an id saved without a version is treated as stale.
	 */
	private String getRegistrationId(Context context) {
	    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    if (registrationId.isEmpty()) {
	        Log.i(TAG, "Registration not found.");
	        return "";
	    }
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        Log.i(TAG, "App version changed. Should register again ");
	        return "";
	    }
	    return registrationId;
	}
	
	/**
	 * Reads this package's versionCode; a NameNotFoundException is rethrown as a RuntimeException,
	 * so callers need no checked handling.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	    
	/**
	 * Registration is a blocking network call, so it runs in doInBackground. The result goes into
	 * mGcmRegid, preferences and Talneno.GCM_Id before onPostExecute reports the device to the
	 * backend on the main thread.
	 */
	private void registerInBackground() {
	    new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	        	String msg = "";
	            try {
	                if (mGoogleCloudMessaging == null) {
	                    mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(getApplicationContext());
	                }
	                String TAG_GCM = "gcm";
	                // Debug mode registers with the staging sender id resource, and otherwise with
	                // the production one.
	                if (Talneno.isDebugMode(SplashActivity.this)) { 
	                	Log.i(TAG_GCM, "stg gcm");
	                	String SENDER_ID = getResources().getString(R.string.gcm_sender_id_stg);
	                	mGcmRegid = mGoogleCloudMessaging.register(SENDER_ID);
					}else {
						Log.i(TAG_GCM, "prd gcm");
	                	String SENDER_ID = getResources().getString(R.string.gcm_sender_id_prd);
	                	mGcmRegid = mGoogleCloudMessaging.register(SENDER_ID);
					}
	                msg = "Device registered, registration ID=" + mGcmRegid;
	                storeRegistrationId(getApplicationContext(), mGcmRegid);
	                Talneno.GCM_Id = mGcmRegid;
	            } catch (IOException ex) {
	            	Log.e(TAG, "registerInBackground.onPostExecute error[" + ex + "] msg:" + msg);
	            }
	            return msg;
	        }
	
	        // Runs whether or not registration succeeded. With no stored auth token a guest user
	        // is created; otherwise the device is sent along with the token and mGcmRegid.
	        @Override
	        protected void onPostExecute(String msg) {
                //Register the device with the backend
                String auth_token = PrefManager.getUserAuthToken(getApplicationContext());
                if (auth_token.equals("")) {
                    //Guest login
                    NetworkManager.createGuestUser(getApplicationContext());
                } else {
                    try {
                        NetworkManager.createDevice(auth_token, mGcmRegid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
	    }.execute(null, null, null);
}  
	
	/**
	 * Serves the six intro pages from the activity's fragment fields, using one dot drawable for
	 * every indicator icon.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter  {
		public static final int SIZE = 6;
		
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		/**
		 * Positions 0 to 5 map to the six fragment fields; any other position returns null.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment toReturn = null;
			switch (position) {
			case 0:
				toReturn = splash1Fragment;
				break;
			case 1:
				toReturn = splash2Fragment;
				break;
			case 2:
				toReturn = splash3Fragment;
				break;
			case 3:
				toReturn = splash4Fragment;
				break;
			case 4:
				toReturn = splash5Fragment;
				break;
			case 5:
				toReturn = splash6Fragment;
				break;

			default:
				break;
			}
			return toReturn;
		}
		
		/**
		 * On recreation the base class may return a fragment already held by the FragmentManager
		 * instead of calling getItem. Pages 1 to 4 therefore write it back into the fields that
		 * onPageSelected uses for startAnimation.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			switch (position) {
			case 1:
				splash2Fragment = (Splash2Fragment) fragment;
				break;
			case 2:
				splash3Fragment = (Splash3Fragment) fragment;
				break;
			case 3:
				splash4Fragment = (Splash4Fragment) fragment;
				break;
			case 4:
				splash5Fragment = (Splash5Fragment) fragment;
				break;
			default:
				break;
			}
			return fragment;
		}
		
		@Override
		public int getCount() {
			return SIZE;
		}
		
		/**
		 * POSITION_NONE makes the pager treat every page as changed and rebuild it whenever
		 * notifyDataSetChanged is called.
		 */
		@Override
		public int getItemPosition(Object object) {
		  return POSITION_NONE;
		}
		
		@Override
		public int getIconResId(int index) {
			return R.drawable._splash_dot;
		}
		
	}

}
