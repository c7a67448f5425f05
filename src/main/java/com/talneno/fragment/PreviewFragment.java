/*
 * Shows a finished design (a Work) before it is ordered or saved. The screen has an author header,
 * a renamable title, a price, a square pager of preview images, a quantity picker, a product
 * description pager and bottom actions. setWork must run before the view is built, because
 * onCreateView reads mWork.model on several paths without a null check. The view also reads shared
 * static state on Talneno: screen size, previewBitmaps, finishEditBitmap and order_uuid.
 * Add-to-cart and save both run saveWork on a background thread and then hand control back to the
 * host through CallbackListener.switchFragment.
 */
package com.talneno.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talneno.activity.MainActivity;
import com.talneno.dao.EditorElement;
import com.talneno.dao.Order;
import com.talneno.dao.User;
import com.talneno.dao.Work;
import com.talneno.manager.DBManager;
import com.talneno.manager.FileManager;
import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.TalnenoApplication;
import com.talneno.me.R;
import com.talneno.utility.CurrencyUtil;
import com.talneno.utility.ModelPreviewSettingsCache;
import com.talneno.utility.ProductDataUtil;
import com.talneno.view.EditFinishFragmentTopView;
import com.talneno.view.RoundedTransformation;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.leakcanary.RefWatcher;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import numberpicker.NumberPicker;

import org.json.JSONObject;

/**
 * Sizes and text sizes are set in raw pixels as fractions of Talneno.deviceWidth and deviceHeight.
 * Changing a divisor rescales that element on every screen.
 */
public class PreviewFragment extends BasicFragment {

	public static final String TAG = "PreviewFragment";
	/**
	 * Draw filter that enables anti-aliasing and bitmap
	 * filtering when drawing on a Canvas.
	 */
	private PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	private EditFinishFragmentTopView topView;
	/**
	 * orderImage is reassigned by ViewPagerAdapter.instantiateItem for each page it builds, so it
	 * holds the device image of the most recently created page.
	 */
	private ImageView profilePhotoImg , orderImage , editImg;
	/**
	 * Reassigned by PerviewImgAdapter.instantiateItem for every page, so it refers only to the
	 * last page inflated.
	 */
	ImageView shopPreviewImg;
	/**
	 * root_layout is overwritten per page by ViewPagerAdapter in the same way as orderImage.
	 */
	private RelativeLayout profileLayout , root_layout , showProductionLayout , productLayout , countNumberLayout;
	private TextView profileNameText , priceText, special_price, productionCountText , productTagText , productText , 
	addToCartText , editLayoutText , saveLayoutText , mTvWorkName , mTvDescHead , mTvDescBody;
	private LinearLayout countLayout;
	private ViewPager viewPager;
	private CirclePageIndicator indicator;

	/**
	 * Quantity written into the Order. It starts at 1, is reset to 1 on each resume, and is set
	 * from the number picker dialog.
	 */
	private int productionCount = 1;

	/**
	 * Supplied by setWork; it must be non-null before onCreateView runs.
	 */
	private Work mWork;

	/**
	 * The host activity, cast in onActivityCreated. Every navigation out of this screen goes
	 * through it.
	 */
	private CallbackListener mListener;

	/**
	 * Passed as the layer list to DBManager.saveWorkAndLayer in saveWork; the reference is stored
	 * as given.
	 */
	private ArrayList<EditorElement> mEditorElements;

	// item view
	private ViewPager mImgPager;
	private CirclePageIndicator mImgIndicator;
	private ImageAdapter mImgPagerAdapter;
	private Bitmap mShopImage,mShopImageLeft,mShopImageRight;
	private ImageView mIvProdDesc;

	/**
	 * Second argument of setWork, passed unchanged into the Order built by add-to-cart.
	 */
	String type;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement CallbackListener. The
        // listener is only used from click and key handlers, which fire after this point.
        mListener = (CallbackListener) getActivity();
    }

    /**
     * switchFragment receives 2 after add-to-cart and 0 after save. onLeavePreview is called after
     * each way of leaving this screen by back key, the top bar or edit.
     */
    public static interface CallbackListener {
        public void switchFragment(int which);
        public void showEditFragment(Work w);
        public boolean isEditorOpening();
        public void onLeavePreview();
    }

	/**
	 * Must be called before save or add-to-cart, since saveWork hands this list to the database
	 * layer.
	 */
	public void setEditorElements(ArrayList<EditorElement> elements){
		mEditorElements = elements;
	}

    @Override
    public void onResume() {
        if (Talneno.DEBUG_MODE) {
            Log.i("kayle", "preview onresume");
        }
        super.onResume();
        // productionCount
        if (productionCountText != null){
			productionCountText.setText("1");
			productionCount = 1;
		}

        // Re-enables the add-to-cart and save buttons, which their click handlers disable while a
        // save is running.
        onEneter();
        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP pops once per press; returning true consumes the key so
                // the activity does not handle back a second time.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ){
                    getFragmentManager().popBackStack();
                    mListener.onLeavePreview();
                    return true;
                }
                return false;
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

	@Override
	public void onStart() {
		super.onStart();
		// A screen view hit is sent each time the fragment starts, only when a tracker is
		// available.
		Tracker t = Talneno.getTracker(getContext());
		if (t != null) {
			t.setScreenName(TAG);
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}

		// show the first page again
		if (viewPager != null)
			viewPager.setCurrentItem(0);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// leak canary for memory leak detection.
		RefWatcher refWatcher = TalnenoApplication
				.getRefWatcher(getActivity());
		// Hands the destroyed fragment to LeakCanary, which reports it if it is still reachable
		// after garbage collection.
		refWatcher.watch(this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Every new view gets a fresh order uuid, stored globally on Talneno.
		Talneno.order_uuid = UUID.randomUUID().toString();

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_edit_production_finish, null);
		
		// Setup the screen resolution;
		if (Talneno.deviceWidth == 0 || Talneno.deviceWidth < 0) {
			final Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			Talneno.deviceWidth = size.x;
			Talneno.deviceHeight = size.y;
		}

		// MainTopView
		topView = (EditFinishFragmentTopView) view.findViewById(R.id.topView);

		topView.leftIconImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
				mListener.onLeavePreview();
			}
		});

		profileLayout = (RelativeLayout) view.findViewById(R.id.profile_layout);
		profilePhotoImg = (ImageView) view.findViewById(R.id.profile_photo);

		// A public work shows its author's avatar from userInfo. Any other case, including a null
		// mWork, uses the stored user avatar, and only when that string is non-empty; otherwise
		// the layout's own image stays.
		if(mWork != null){

			if(mWork.isPublicWork){

				Picasso.with(getActivity())
		          .load(mWork.userInfo.avatar[User.PHOTO_NORMAL])
		          .placeholder(R.drawable.img_main_new_account_default)
		          .transform(new RoundedTransformation(150, 4))
		          .error(R.drawable.img_main_new_account_default)
		          .centerCrop()
		          .fit()
		          .into(profilePhotoImg);
			}
			else{
				String userAvatar = PrefManager.getUserAvatar(getActivity());
				if(userAvatar != null && !userAvatar.equals("")){
					Picasso.with(getActivity())
					.load(PrefManager.getUserAvatar(getActivity()))
					.transform(new RoundedTransformation(150, 4))
					.placeholder(R.drawable.img_main_new_account_default)
					.error(R.drawable.img_main_new_account_default)
					.centerCrop().fit()
					.into(profilePhotoImg);
				}
			}
		}
		else {
			String userAvatar = PrefManager.getUserAvatar(getActivity());
		if(userAvatar != null && !userAvatar.equals("")){
				Picasso.with(getActivity())
				.load(PrefManager.getUserAvatar(getActivity()))
				.transform(new RoundedTransformation(150, 4))
				.placeholder(R.drawable.img_main_new_account_default)
				.error(R.drawable.img_main_new_account_default)
				.centerCrop().fit()
				.into(profilePhotoImg);
			}
		}


		profilePhotoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) profilePhotoImg
				.getLayoutParams();
		params.leftMargin = Talneno.deviceWidth / 30;
		params.rightMargin = Talneno.deviceWidth / 30;
		params.width = Talneno.deviceWidth / 11;
		params.height = Talneno.deviceWidth / 11;
		profilePhotoImg.setLayoutParams(params);

		profileNameText = (TextView) view.findViewById(R.id.profile_name);
		// At a width of 1080 this is 1080/36 = 30 px.
		profileNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Talneno.deviceWidth / 36);
		// Sets mWork.author as a side effect. Public works take the author's username, while
		// private works store "guest" even though the header shows the stored user name.
		if(mWork !=null){
			if(mWork.isPublicWork){
				profileNameText.setText(mWork.userInfo.username);
				mWork.author = mWork.userInfo.username;
			}
			else {
				profileNameText.setText(PrefManager.getUserName(getActivity()));
				mWork.author = "guest";
			}

		}

		//This following view is for work name.
		mTvWorkName = (TextView) view.findViewById(R.id.tv_work_name);
		// At a width of 1080 this is (int)(1080/21.6) = 50 px; single-line mode keeps a long name
		// from growing the header.
		mTvWorkName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (Talneno.deviceWidth / 21.6));
		mTvWorkName.setSingleLine(true);
		if( mWork != null && mWork.name != null ) {
			mTvWorkName.setText(mWork.name);
			if (Talneno.DEBUG_MODE) {
				Log.i("kayle", "set work name : " + mWork.name);
			}
		}

		//this following imgview is the edit btn for name
		editImg = (ImageView) view.findViewById(R.id.edit);
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)editImg.getLayoutParams();
		params1.width = (int)(Talneno.deviceWidth/21.6);
		params1.height = (int)(Talneno.deviceWidth/21.6);
		// At a width of 1080 the icon is 50 px square with a left margin of 28 px.
		params1.leftMargin = (int) (Talneno.deviceWidth/38.5714286);
		editImg.setLayoutParams(params1);

		// Public works cannot be renamed, so the edit icon is hidden.
		if(mWork != null && mWork.isPublicWork){
			editImg.setVisibility(View.GONE);
		}

		editImg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The rename dialog is pre-filled with the current name. OK writes the text, even
				// an empty one, to mWork.name and the title label; cancel changes nothing.
				RelativeLayout layout = new RelativeLayout(getActivity());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(params);
				final EditText inputEdit = new EditText(getActivity());
				inputEdit.setEms(15);
				inputEdit.setHint(getActivity().getResources().getString(R.string.ask_user_edit_production_hint));
				inputEdit.setSingleLine(true);
				if (mWork.name != null) {
					inputEdit.setText(mWork.name);
				}
				layout.addView(inputEdit);

				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setMessage(getActivity().getResources().getString(R.string.ask_user_edit_production_note));
				dialog.setView(layout);

				dialog.setNegativeButton(getActivity().getResources().getString(R.string.ask_user_edit_cancel), null);
				dialog.setPositiveButton(getActivity().getResources().getString(R.string.ask_user_edit_ok),
						new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						mWork.name = inputEdit.getText().toString();
						mTvWorkName.setText(mWork.name);
					}
				});
				dialog.show();
			}

		});

		// price
		priceText = (TextView) view.findViewById(R.id.price);
		special_price = (TextView) view.findViewById(R.id.special_price);

		// Public works compare customPrice with goodPrice. When they are equal, one large price is
		// shown. Otherwise customPrice is shown small and struck through, and goodPrice appears as
		// the special price.
		if( mWork != null && mWork.isPublicWork ){
			if (mWork.customPrice == mWork.goodPrice) {
				priceText.setText(Talneno.getFormatPrice(mWork.customPrice));
				priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimensionPixelSize(R.dimen.dim_17sp));
				special_price.setVisibility(View.GONE);
			} else {
				priceText.setText(Talneno.getFormatPrice(mWork.customPrice));
				priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimensionPixelSize(R.dimen.dim_11sp));
				Paint paint = priceText.getPaint();
				paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				paint.setAntiAlias(true);

				special_price.setText(Talneno.getFormatPrice(mWork.goodPrice));
				special_price.setVisibility(View.VISIBLE);
			}

		}
		else if( mWork != null ) {
			// For private works, the literal string "null" from ProductDataUtil means there is no
			// special price. Any other value is parsed as a JSON object keyed by currency code,
			// and the entry for CurrencyUtil.getCurrencyCode() is shown.
			if ("null".equals(ProductDataUtil.getSpecialPriceByModelKey(mWork.model,true))) {
				priceText.setText(Talneno.getFormatPrice((float)ProductDataUtil.getPriceByModelKey(mWork.model,true)));
				priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimensionPixelSize(R.dimen.dim_17sp));
				special_price.setVisibility(View.GONE);
			} else {
				try {
					priceText.setText(Talneno.getFormatPrice((float)ProductDataUtil.getPriceByModelKey(mWork.model,true)));
					priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimensionPixelSize(R.dimen.dim_11sp));
					Paint paint = priceText.getPaint();
					paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					paint.setAntiAlias(true);

					JSONObject special_price_object = new JSONObject(ProductDataUtil.getSpecialPriceByModelKey(mWork.model,true));
					double price = special_price_object.getDouble(CurrencyUtil.getCurrencyCode());
					special_price.setText(Talneno.getFormatPrice((float)price));
					special_price.setVisibility(View.VISIBLE);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}


		showProductionLayout = (RelativeLayout) view
				.findViewById(R.id.show_production_layout);
		LinearLayout.LayoutParams params_pager = (LinearLayout.LayoutParams) showProductionLayout
				.getLayoutParams();
		// Height equals device width, so the preview area is square.
		params_pager.height = (int) Talneno.deviceWidth;
		showProductionLayout.setLayoutParams(params_pager);

		viewPager = (ViewPager) view.findViewById(R.id.pager);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator_1);

		// Stops the enclosing scrolling parent from taking touches on the indicator. Returning
		// false still lets the indicator handle the touch itself.
		indicator.setOnTouchListener( new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// Page changes reach this listener through the indicator, which re-blocks parent
		// interception on every scroll callback so a swipe is not cut off midway.
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						indicator.getParent().requestDisallowInterceptTouchEvent(true);
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						indicator.getParent().requestDisallowInterceptTouchEvent(true);
					}
				});

		// Public or downloaded works with preview URLs page through those URLs. Otherwise
		// ViewPagerAdapter pages through the in-memory Talneno.previewBitmaps, which reads
		// mWork.model.
		if( mWork != null && mWork.previewImg != null && mWork.previewImg.size() > 0){
			viewPager.setAdapter( new PerviewImgAdapter(getActivity().getApplicationContext()));
		}
		else {
			viewPager.setAdapter(new ViewPagerAdapter(mWork.model));
		}

		// Keeps up to three pages on each side attached as child views; snapshot draws one of
		// these children.
		viewPager.setOffscreenPageLimit(3);
		indicator.setViewPager(viewPager);

		// count
		countLayout = (LinearLayout) view.findViewById(R.id.count_layout);
		LinearLayout.LayoutParams params_count = (LinearLayout.LayoutParams) countLayout
				.getLayoutParams();
		// At a height of 1920 this row is (int)(1920/10.6666667) = 180 px.
		params_count.height = (int) (Talneno.deviceHeight / 10.6666667);
		countLayout.setLayoutParams(params_count);

		countNumberLayout = (RelativeLayout) view
				.findViewById(R.id.count_number_layout);
		LinearLayout.LayoutParams params_count_number = (LinearLayout.LayoutParams) countNumberLayout
				.getLayoutParams();
		params_count_number.height = Talneno.deviceWidth / 11;
		params_count_number.width = Talneno.deviceWidth / 11;
		countNumberLayout.setLayoutParams(params_count_number);

		productionCountText = (TextView) view
				.findViewById(R.id.singleproduct_number);
		productionCountText.setText(String.valueOf(productionCount));
		productionCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (Talneno.deviceWidth / 21.6));

		// The picker range is Talneno.ORDER_WORK_MIN_COUNT to ORDER_WORK_MAX_COUNT. Its start
		// value is parsed from the label, which is only ever set from an int here, so parseInt
		// succeeds. OK stores the picked value in both the field and the label.
		countNumberLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.dialog_numberpicker, null);
				final NumberPicker np = (NumberPicker) view
						.findViewById(R.id.numberPicker);
				// 初始值
				np.setMinValue(Talneno.ORDER_WORK_MIN_COUNT);
				np.setMaxValue(Talneno.ORDER_WORK_MAX_COUNT);
				np.setFocusable(true);
				np.setFocusableInTouchMode(true);
				np.setValue(Integer
						.parseInt(productionCountText.getText().toString()));

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						getActivity());
				dialog.setMessage(R.string.ask_user_choose_count_note);
				dialog.setView(view);
				dialog.setNegativeButton(R.string.ask_user_edit_cancel, null);
				dialog.setPositiveButton(R.string.ask_user_edit_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								productionCount = np.getValue();
								productionCountText.setText(String
										.valueOf(productionCount));
							}
						});
				dialog.show();
			}
		});

		// productLayout
		productLayout = (RelativeLayout) view.findViewById(R.id.product_layout);

		    productTagText = (TextView) view.findViewById(R.id.product_tag);
		    productText = (TextView) view.findViewById(R.id.tv_edit_product_model);

		    // The label shows element 2 of the model's spec array. Any exception from the lookup
		    // is only printed, leaving the label's layout text.
		    try {
		        if (ModelPreviewSettingsCache.PRODUCT_MODEL_SPEC_MAPPING.get(mWork.model) != null && ModelPreviewSettingsCache.PRODUCT_MODEL_SPEC_MAPPING.get(mWork.model).length > 1) {
                    productText.setText(ModelPreviewSettingsCache.PRODUCT_MODEL_SPEC_MAPPING.get(mWork.model)[2]);
                }
            }
            catch (Exception e) {
		        e.printStackTrace();
            }

		//item layout -------------------------------

		// initialize viewpager
		mImgPager = (ViewPager) view.findViewById(R.id.pager_desc);

		// compute pager height by getting ori ratio
		float ratio = Talneno.deviceWidth / 640.0f;
		int deviceWidth1 = Talneno.deviceWidth;
		int height = ((int) (320.0f * ratio));
		RelativeLayout.LayoutParams params_img_pager = new RelativeLayout.LayoutParams(deviceWidth1, height);
		mImgPager.setLayoutParams(params_img_pager);

		// initialize indicator
		mImgIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator_2);
		// One page per drawable resource id listed for the model in CATEGORY_IMAGES.
		mImgPagerAdapter = new ImageAdapter(getActivity(), ModelPreviewSettingsCache.CATEGORY_IMAGES.get(mWork.model));
		mImgPager.setAdapter(mImgPagerAdapter);
		mImgIndicator.setViewPager(mImgPager);

		mImgIndicator.setOnTouchListener( new View.OnTouchListener() {
			// Setting on Touch Listener for handling the touch inside ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		mImgIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						mImgIndicator.getParent().requestDisallowInterceptTouchEvent(true);
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						mImgIndicator.getParent().requestDisallowInterceptTouchEvent(true);
					}
				});

		//Description
		mTvDescHead = (TextView) view.findViewById(R.id.tv_desc_head);
		// Title and body both come from the model's description entry.
		mTvDescHead.setText(Talneno.getModelDesc(mWork.model).mName);

		mTvDescBody = (TextView) view.findViewById(R.id.tv_desc_body);
		mTvDescBody.setText(Talneno.getModelDesc(mWork.model).mDescription);

		// bottom layout
		addToCartText = (TextView) view.findViewById(R.id.add_to_cart);
		// At 1080x1920 the text is (int)(1080/15.4285714) = 70 px and the button is
		// (int)(1920/9.14285714) = 210 px tall.
		addToCartText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Talneno.deviceWidth / 15.4285714));
		LinearLayout.LayoutParams params_add_cart = (LinearLayout.LayoutParams) addToCartText
				.getLayoutParams();
		params_add_cart.height = (int) (Talneno.deviceHeight / 9.14285714);
		addToCartText.setLayoutParams(params_add_cart);
		addToCartText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fires before the save starts, so an add whose save later fails is still counted.
				Talneno.ga(getContext(), "cart", "add", mWork.isPublicWork ? "public" : "private");

				// Disabled until the order is stored, so repeated taps cannot create duplicate
				// orders; onEneter also re-enables it.
				addToCartText.setClickable(false);
				NetworkManager.showProgressDialog(getActivity(), getActivity()
						.getResources().getString(R.string.saving)
						+ "......");
				Thread thread = new Thread() {
					@Override
					public void run() {
                        // background
                        saveWork();

                        // create order
						String photoPath = "";

						// Private works point at a local file. Public works use the first preview
						// URL, or stay "" when that list is empty.
						if (!mWork.isPublicWork) {
							String fileName = null;

							// glass_case and pillow models order a snapshot of the preview pager.
							// Other models point to IMG_<uuid>_order.png in the TalneNo
							// directory. If there is no pager, snapshot returns "" and the path
							// ends in "/".
							if (mWork.model.contains("glass_case") || mWork.model.contains("pillow")) {
							    fileName = snapshot();
                            }
                            else {
							    fileName = "IMG_" + mWork.uuid + "_order.png";
                            }
							photoPath = FileManager.getTalneNoDirAllApiLevels()
									.getAbsolutePath()
									+ "/" + fileName;
						}
						else {
							if( mWork.previewImg.size() > 0){
								photoPath = mWork.previewImg.get(0);
							}
						}

						if (Talneno.DEBUG_MODE) {
							Log.i("kayle", "preview photoPath : " + photoPath);
						}


						// Mirrors the displayed price. price is the marked price, and
						// order_special_price is the string "null", not a Java null, when there is
						// no discount. A public work's special price is String.valueOf(goodPrice);
						// a private work stores the raw currency-keyed JSON string.
						double price = 0.0;
						String order_special_price = "null";
						if(mWork.isPublicWork){
							double price_marked = mWork.customPrice;
							if (mWork.customPrice == mWork.goodPrice) {
								order_special_price = "null";
								price = mWork.customPrice;
							}
							else {
								price = mWork.customPrice;
								order_special_price = String.valueOf(mWork.goodPrice);
							}
						}
						else{
							if("null".equals(ProductDataUtil.getSpecialPriceByModelKey(mWork.model,true))) {
                                order_special_price = "null";
                                price = ProductDataUtil.getPriceByModelKey(mWork.model,true);
							}
							else{
                                try {
                                    price = ProductDataUtil.getPriceByModelKey(mWork.model,true);
                                    order_special_price = ProductDataUtil.getSpecialPriceByModelKey(mWork.model,true);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
							}
						}

						Order newOrderDetailInfo = new Order(
								-1,
								mWork.name,
								mWork.model,
								mWork.uuid,
								productionCount,
								price,
								photoPath,
								"",
								CurrencyUtil.getCurrencyCode(),
								type,
								order_special_price);
						// Runs on the background thread, so the database write does not block the
						// UI.
						DBManager.createOrder(getActivity(),
								newOrderDetailInfo);

						// done
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The title resets to the untitled text after saving, so it no
								// longer shows the saved name.
								mTvWorkName.setText(R.string.untitled_design);
								NetworkManager.dismissProgressDialog();
								mListener.switchFragment(2);
								addToCartText.setClickable(true);
							}
						});
					}
				};
				thread.start();

			}
		});

		View line = view.findViewById(R.id.add_to_cart_underline);

		editLayoutText = (TextView) view.findViewById(R.id.edit_text);
		editLayoutText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Talneno.deviceWidth / 21.6));
		LinearLayout.LayoutParams params_edit = (LinearLayout.LayoutParams) editLayoutText
				.getLayoutParams();
		params_edit.height = (int) (Talneno.deviceHeight / 12.8);
		editLayoutText.setLayoutParams(params_edit);
		// Every path pops this screen. Only a work with a uuid, while the editor is not already
		// open, asks the host to reopen the editor with mWork.
		editLayoutText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setClickable(false);

				if(mWork.uuid == null){
					getFragmentManager().popBackStack();
				}
				else if (mListener.isEditorOpening()) {
					getFragmentManager().popBackStack();
				} else {
					getFragmentManager().popBackStack();
					mListener.showEditFragment(mWork);
				}
				// leaving PreviewFragment
				getFragmentManager().executePendingTransactions();
				mListener.onLeavePreview();
				v.setClickable(true);
			}
		});

		// Public works cannot be edited, so the edit button and its underline are hidden.
		if(mWork.isPublicWork){
			line.setVisibility(View.GONE);
			editLayoutText.setVisibility(View.GONE);
		}

		saveLayoutText = (TextView) view.findViewById(R.id.save_text);
		saveLayoutText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Talneno.deviceWidth / 21.6));
		LinearLayout.LayoutParams params_save = (LinearLayout.LayoutParams) saveLayoutText
				.getLayoutParams();
		params_save.height = (int) (Talneno.deviceHeight / 12.8);
		saveLayoutText.setLayoutParams(params_save);
		// Save stores the work without creating an order, then sends the host to fragment 0
		// through MainActivity's handler on the UI thread.
		saveLayoutText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setClickable(false);
				NetworkManager.showProgressDialog(getActivity(), "Saving......");
				Thread thread = new Thread() {
					@Override
					public void run() {
						saveWork();
						((MainActivity) getActivity()).getHandler().post(
								new Runnable() {

									public void run() {
										mTvWorkName.setText(R.string.untitled_design);
										NetworkManager.dismissProgressDialog();
										mListener.switchFragment(0);
									}
								});
					}
				};
				thread.start();
				Talneno.ga(getContext(), "work", "save", ""+mWork.model);
			}
		});
		
		// Public works cannot be saved here, so the save button is hidden too.
		if(mWork.isPublicWork){
			line.setVisibility(View.GONE);
			saveLayoutText.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Runs on background threads from both buttons. It takes the name from the title label, so a
	 * rename made in the dialog is saved. It writes the database's returned uuid back into mWork.
	 */
	private void saveWork() {
		mWork.name = mTvWorkName.getText().toString();

		// The cover comes from the editor's final bitmap. The order image is set only when at
		// least one preview bitmap exists, otherwise it keeps its previous value.
		mWork.coverImg = Talneno.finishEditBitmap;
		if(Talneno.previewBitmaps != null && Talneno.previewBitmaps.size() >0) {
			mWork.orderImg = Talneno.previewBitmaps.get(0);
		}
		mWork.uuid = DBManager.saveWorkAndLayer(getActivity(), mEditorElements,
				mWork);
		Log.d(TAG, "Saving work...with mWorkUUID:" + mWork);
		Log.d(TAG, "Saved work...with mWorkUUID:" + mWork.uuid);
	}

	/**
	 * Saves the pager's last child view as preview_<uuid>_order.png and returns that file name, or
	 * "" when there is no pager or it has no children. The view is drawn on the UI thread. Child
	 * order is not page order, because ViewPagerAdapter inserts
	 * each new page at index 0.
	 */
	private String snapshot(){
        String s ="";
		if(viewPager != null){
			// A one-element array lets the UI-thread runnable hand the bitmap back to this thread.
			final Bitmap[] bmp = new Bitmap[1];
			final CountDownLatch latch = new CountDownLatch(1);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						int count = viewPager.getChildCount();
						if (count > 0) {
							bmp[0] = getBitmapFromView(viewPager.getChildAt(count-1));
						}
					} finally {
						// countDown sits in finally so await below returns even if drawing throws;
						// bmp then stays null and "" is returned.
						latch.countDown();
					}
				}
			});
			try {
				latch.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag and continues; if the bitmap was not ready, nothing
				// is saved and "" is returned.
				Thread.currentThread().interrupt();
			}
			if (bmp[0] != null) {
				FileManager.saveImage("preview_" + mWork.uuid + "_order.png", bmp[0]);
				s = "preview_" + mWork.uuid + "_order.png";
			}
		}
        return s;
	}

	/**
	 * Renders the view at its current width and height into an ARGB_8888 bitmap. Its background
	 * drawable is drawn first, or plain white when it has none. A zero-sized view makes
	 * Bitmap.createBitmap throw.
	 */
	public static Bitmap getBitmapFromView(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return returnedBitmap;
	}

	/**
	 * Must be called before the view is created; type is stored for the Order made by add-to-cart.
	 */
	public void setWork(Work info, String type) {
		mWork = info;
		this.type = type;
	}

	/**
	 * On enter of the fragment. Buttons in different pages are disabled when
	 * clicked. This method re-enabled it so that they can be clicked again in
	 * the next time.
	 *
	 */
	public void onEneter() {
		// Returns early while the fragment is not attached, so a call from outside the lifecycle
		// does not touch the buttons.
		if (!isAdded()) {
			return;
		}

		addToCartText.setClickable(true);
		saveLayoutText.setClickable(true);
	}

    /**
     * One page per preview URL in mWork.previewImg, each loaded by Picasso center-cropped into the
     * page's preview image.
     */
    class PerviewImgAdapter extends PagerAdapter{
        LayoutInflater mLayoutInflater;

        public PerviewImgAdapter(Context context){
            mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the list on every call, so its size must not change while the pager is
            // showing.
            return mWork.previewImg.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is attached by container.addView below, not by the inflater.
            View itemView = mLayoutInflater.inflate(R.layout.view_finish_item, container, false);
            shopPreviewImg = (ImageView)itemView.findViewById(R.id.preview_tracing);
            Picasso.with(getActivity())
                    .load(mWork.previewImg.get(position))
                    .placeholder(R.drawable.gray_placeholder)
                    .error(R.drawable.gray_placeholder)
                    .centerCrop()
                    .fit()
                    .into(shopPreviewImg);

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

	/**
	 * An adapter for viewPager
	 *
	 *
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		final int BACK_FRONT = 0;
		final int LEFT = 1;
		final int RIGHT = 2;
		private String mModel;

		public ViewPagerAdapter(String model) {
			mModel = model;
		}

		@Override
		public int getCount() {
			// Normally one page per preview bitmap, but three listed model keys show only the
			// first page.
			int count = Talneno.previewBitmaps.size();
			if(mModel.contains("huawei_mate7_cases_cn") || mModel.contains("huawei_r6_cases_cn") || mModel.contains("hongmi_note_cases_cn")){
				count = 1;
			}
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each page shows Talneno.previewBitmaps at its position over a background: white, or
			// for glass_case models element 12 of the model's PRODUCT_IMAGES entry. Software
			// layering is set on the image view.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_finish_item, null);

			orderImage = (ImageView) view.findViewById(R.id.device_img);
			ImageView displayArea = (ImageView) view
					.findViewById(R.id.preview_tracing);
			displayArea.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			root_layout = (RelativeLayout) view.findViewById(R.id.root_layout);

			if(mWork.model.contains("glass_case") && (ModelPreviewSettingsCache.PRODUCT_IMAGES.size() >= 12)){
				displayArea.setBackgroundResource(ModelPreviewSettingsCache.PRODUCT_IMAGES.get(mWork.model)[12]);
			}
			else {
				displayArea.setBackgroundResource(R.color.white);
			}

			// position is below getCount, so it is within previewBitmaps.
			displayArea.setImageBitmap(Talneno.previewBitmaps.get(position));

			((ViewPager) container).addView(view, 0);

			return view;
		}

	}

	/**
	 * One ImageView per drawable resource id, each inserted at child index 0; the count is the
	 * array length, so a null array fails in getCount.
	 */
	private class ImageAdapter extends PagerAdapter {
		Context mContext;
		int[] mResources;
		public ImageAdapter(Context ctx, int[] res) {
			mContext = ctx;
			mResources = res;
		}

		@Override
		public int getCount() {
			return mResources.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (View) arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(mContext);
            // Resolves the drawable through the fragment's resources, so the fragment must be
            // attached when a page is built.
            iv.setImageDrawable(getResources().getDrawable(mResources[position]));
			((ViewPager) container).addView(iv, 0);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
