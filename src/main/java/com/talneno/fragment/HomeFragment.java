/*
 * Builds the home screen: a cover-flow carousel of product categories with a page indicator, and a
 * drawer that hosts the React Native "CategoryList" view. Tapping a category either opens the edit
 * screen directly, when it has a single model, or shows a model-choosing dialog. Lifecycle
 * callbacks report a screen view to analytics and pass resume and pause on to the activity's
 * shared React instance manager. The React view is unmounted when the view is destroyed. The host
 * activity is cast to MainActivity and to CallbackListener, so it must be both.
 */
package com.talneno.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talneno.activity.MainActivity;
import com.talneno.coverflow.CoverFlow;
import com.talneno.coverflow.PageIndicator;
import com.talneno.coverflow.ViewItemAdapter;
import com.talneno.fragment.products.ChoosingModelFragment;
import com.talneno.me.Talneno;
import com.talneno.me.TalnenoApplication;
import com.talneno.me.R;
import com.talneno.utility.ProductDataUtil;
import com.talneno.view.ChooseBackgroundView;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.squareup.leakcanary.RefWatcher;

/**
 * Implements DefaultHardwareBackBtnHandler so it can be passed to onHostResume as the back
 * handler; its own default back action is empty.
 */
public class HomeFragment extends BasicFragment implements DefaultHardwareBackBtnHandler {

	/**
	 * Serves as the analytics screen name and as the log tag.
	 */
	public static String TAG = "HomePage";
	private ViewItemAdapter adapter;
	private CoverFlow productCoverFlow;
	private ChooseBackgroundView chooseBackground;

	private RelativeLayout displayDeviceCoverFlowLayout;

	private RelativeLayout menuLayout;
	private ReactRootView menuRootView;

	private ReactRootView testRootView;
	private ImageView iconImg,menuImg;
	private CallbackListener mListener;

	private View mainView;
	private DrawerLayout drawerLayout;
	private ImageButton menuCloseBtn;
	/**
	 * 防止 coverflow 在短時間內被重複點擊
	 * */
	private boolean coverflowClickable = true;

	private MainActivity mMainActivity;

	private RelativeLayout progressLayout;

	/**
	 * Highlights bottom tab 2 in the activity, then sends a screen-view hit only when a tracker is
	 * available.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((MainActivity)getActivity()).switchRbBg(2);
		// Get tracker.
		Tracker t = Talneno.getTracker(getContext());

		// Set screen name.
		if(t != null) {
			t.setScreenName(TAG);
			Log.w("TAG", "-----"+TAG);

			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	/**
	 * Unmounts the React app before the view goes away; this assumes onCreateView ran, since
	 * menuRootView is set there.
	 */
	@Override
	public void onDestroyView() {
		menuRootView.unmountReactApplication();
		super.onDestroyView();
	}

	/**
	 * Hands the destroyed fragment to the leak watcher, which reports it if it stays reachable.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		RefWatcher refWatcher = TalnenoApplication.getRefWatcher(getActivity());
		refWatcher.watch(this);
	}

	public HomeFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_home, null);

		mMainActivity = (MainActivity) getActivity();

		mainView = view.findViewById(R.id.view_main);

		iconImg = (ImageView) mainView.findViewById(R.id.icon);

		menuImg = (ImageView)mainView.findViewById(R.id.menu_img);
		// The menu icon and the close button both call showMenu, which toggles, so each one opens
		// a closed drawer and closes an open one.
		menuImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (Talneno.DEBUG_MODE) Log.i("kayle", "click menu");
				showMenu();
			}
		});

		menuCloseBtn = (ImageButton)view.findViewById(R.id.menu_back_icon);
		menuCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTrace.onClickEvent(view);
				if (Talneno.DEBUG_MODE) Log.i("kayle", "close menu");
				showMenu();
			}
		});

		// The carousel is built in code rather than inflated; it is added to the layout further
		// down with explicit size rules.
		productCoverFlow = new CoverFlow(getActivity());
		adapter = new ViewItemAdapter(getActivity());
		StringBuilder stringBuilder = new StringBuilder();
		for (String s : ProductDataUtil.getProductCategoryNames())
			stringBuilder.append(s);

		adapter.fillProductImgsWithInfo(ProductDataUtil.getProductImages(),
				                        ProductDataUtil.getProductCategoryNames(), ProductDataUtil.getProductCategoryLowestPrices());

		// Items are spaced a third of the screen width apart.
		productCoverFlow.setSpacing(Talneno.deviceWidth/3);
		productCoverFlow.setAdapter(adapter);

		// 從中間附近、可被集合元素個數整除的位置開始
		productCoverFlow.setSelection(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % ProductDataUtil.getProductImages().length);

		final PageIndicator indicator = (PageIndicator)view.findViewById(R.id.coverflow_page_indicator);
		// One dot is drawn per product image.
		indicator.init(ProductDataUtil.getProductImages().length);

		productCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "devon check position home fragment position is " + position);
				// The same modulo maps the carousel position to a product, so position 1073741821
				// with 4 images lights dot 1.
				int productPosition = position % ProductDataUtil.getProductImages().length;
				indicator.changeActiveDot(productPosition);
			}


			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		productCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Drops taps that come while a previous tap is still inside its 500 ms window.
				if (!coverflowClickable ) return;
				int productPosition = position % ProductDataUtil.getProductImages().length;

				coverflowClickable = false;
				// The flag is reset on the thread the click arrived on, after 500 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						coverflowClickable = true;
					}
				}, 500);

				ChoosingModelFragment chooseModelFrag = new ChoosingModelFragment();
				chooseModelFrag.setProductModel(ProductDataUtil.getProductCategoryNames()[productPosition], false);
				// The length of the first row is the number of models in the category, and the
				// four rows are passed to the dialog in order.
				String[][] namePriceSet = ProductDataUtil.getModelNameListInCategoryByKey(ProductDataUtil.getProductCategoryKeys()[productPosition], false);
				// A category with one model skips the dialog and opens the edit screen with
				// namePriceSet[2][0].
				if (namePriceSet[0].length == 1) {
					((MainActivity)getActivity()).showEditFragment(namePriceSet[2][0]);
				} else {
					chooseModelFrag.feedInModelItemsWithPrices(namePriceSet[0], namePriceSet[1], namePriceSet[2], namePriceSet[3]);
					FragmentManager fm = getFragmentManager();
					fm.beginTransaction().addToBackStack(null);
					chooseModelFrag.show(fm, "dialog");
				}
			}
		});

		// The carousel is centred, full width and 1.2 times as tall; a 1080 px width gives 1296
		// px.
		final RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(Talneno.deviceWidth, (int)(Talneno.deviceWidth*1.2f));
		rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		displayDeviceCoverFlowLayout = (RelativeLayout)mainView.findViewById(R.id.display_coverflow_fl);
		displayDeviceCoverFlowLayout.addView(productCoverFlow,rlParams);
		chooseBackground = (ChooseBackgroundView) view.findViewById(R.id.chooseBackground);

		progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);


		// Runs last because initDrawerLayout passes progressLayout, which is only assigned just
		// above.
		initDrawerLayout(view);

		return view;

	}

	/**
	 * The activity creates its React instance manager first, and the static manager is then used
	 * to start the "CategoryList" component in the drawer.
	 */
	private void initDrawerLayout(View view) {
		drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);

		mMainActivity = (MainActivity) getActivity();
		((MainActivity)getActivity()).createReactInstanceManager(progressLayout);
		menuRootView = (ReactRootView) view.findViewById(R.id.menuRootView);
		menuRootView.startReactApplication(MainActivity.mReactInstanceManager, "CategoryList", null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException if the host activity does not implement
		// CallbackListener.
		mListener = (CallbackListener)getActivity();
	}

	/**
	 * Toggles the start-side drawer, and does nothing before the view has been created.
	 */
	public void showMenu() {
		if (drawerLayout != null) {
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				if (Talneno.DEBUG_MODE) Log.i("kayle", "close menu");
				drawerLayout.closeDrawer(GravityCompat.START);
			} else {
				if (Talneno.DEBUG_MODE) Log.i("kayle", "open menu");
				drawerLayout.openDrawer(GravityCompat.START);
			}
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// Pausing the React host is skipped when no manager exists.
		if (mMainActivity.mReactInstanceManager != null) {
			mMainActivity.mReactInstanceManager.onHostPause();
		}
	}

	@Override
	public void invokeDefaultOnBackPressed() {
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mMainActivity.mReactInstanceManager != null) {
			mMainActivity.mReactInstanceManager.onHostResume(getActivity(), this);
		}

		// The root view must be focusable and focused to receive the key events handled below.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only on key-up switches the fragment once per Back press, and the event
				// is consumed so the default back behaviour does not run.
				if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
					//=== act as press back button =====
					((MainActivity)getActivity()).switchFragment(9);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_MENU) {
					// The Menu key is consumed only while a React manager exists; otherwise it
					// falls through to return false.
					if (mMainActivity.mReactInstanceManager != null) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Contract the host activity must fulfil; onActivityCreated casts the activity to it.
	 */
	public interface CallbackListener {
		public void switchFragment(int mode);
		public void displayWorkFragment();
		public void goLoginFragment(int flag);
	}

	/**
	 * Shows or hides the loading overlay, which the React manager setup also receives.
	 */
	public void showProgress(boolean isShow) {
		if (isShow) {
			progressLayout.setVisibility(View.VISIBLE);
		} else {
			progressLayout.setVisibility(View.GONE);
		}
	}
}
