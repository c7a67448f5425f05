/*
 * Shows a dialog that lists the models within one category. newInstance puts the category key and
 * mode into the fragment arguments, and onCreateView reads them back. The title comes from the
 * mapping entry for the category. A fixed list of model keys is then chosen for "case" or
 * "smartcard" and passed to the matching Category. Each row shows a model name and, in mode 1, a
 * price from ProductDataUtil. Tapping a row dismisses the dialog and hands the model key and mode
 * to the host through CallbackListener.
 */
package com.talneno.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talneno.activity.MainActivity;
import com.talneno.dao.Category;
import com.talneno.dao.Model;
import com.talneno.dao.Product;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.talneno.utility.ModelPreviewSettingsCache;
import com.talneno.utility.PRODUCT_MODEL_KEY;
import com.talneno.utility.ProductDataUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class ChooseModelFragment extends DialogFragment {
	public static final String TAG = "choose model";

	private CallbackListener mListener;

	/**
	 * Filled from the arguments in onCreateView. If there are no arguments, it stays null and
	 * mMode stays 0.
	 */
	private String mCategoryKey;
	private int mMode;

	/**
	 * The host activity must implement this; onAttach casts to it and fails otherwise.
	 */
	public interface CallbackListener {
		public void doneSelectProduct(String key, int mode);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mListener = (CallbackListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onViewSelected");
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// GA
		Tracker t = Talneno.getTracker();
		t.setScreenName(TAG);
		Log.w("TAG", "-----" + TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());

		Window w = getDialog().getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.dimAmount = 0.9f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		w.setAttributes(lp);
	}

	/**
	 * Passing values through the arguments Bundle lets them survive fragment recreation, because
	 * the framework restores arguments but not plain fields.
	 */
	public static ChooseModelFragment newInstance(String catKey, int mode) {
		ChooseModelFragment f = new ChooseModelFragment();

		Bundle args = new Bundle();

		args.putString("key", catKey);
		args.putInt("mode", mode);

		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			mCategoryKey = getArguments().getString("key");
			mMode = getArguments().getInt("mode");
		}

		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_product_filter_prd, null);

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		TextView tvTitle = (TextView) v.findViewById(R.id.filter_cat_text);
		// Uses the element at index 1 of the array mapped to the category key.
		tvTitle.setText(ModelPreviewSettingsCache.PRODUCT_CATEGORY_MAPPING
				.get(mCategoryKey)[1]);

		ImageButton ibCancel = (ImageButton) v.findViewById(R.id.filter_cat_cancel);
		ibCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		ListView lvCategories = (ListView) v.findViewById(R.id.filter_cat_list);

		// Keys are handed to getSelectedModels in this order.
		String[] caseKeys = new String[] {
				PRODUCT_MODEL_KEY.samsung_s5_cases,
				PRODUCT_MODEL_KEY.samsung_s4_cases,
				PRODUCT_MODEL_KEY.samsung_note3_cases,
				PRODUCT_MODEL_KEY.iphone_6plus_cases,
				PRODUCT_MODEL_KEY.iphone_6_cases,
				PRODUCT_MODEL_KEY.iphone_5_cases,
				PRODUCT_MODEL_KEY.iphone_4_cases };

		String[] cardKeys = new String[] { PRODUCT_MODEL_KEY.easycard_smartcards };

		List<Model> models = new ArrayList<>();

		List<Category> catList = Product.getInstance(getActivity())
				.getCategory();
		// The match ignores case, but the branches below use exact equals. A key matched only in a
		// different case therefore leaves models as the empty list, and the dialog shows no rows.
		for (Category cat : catList) {
			if (cat.getKey().equalsIgnoreCase(mCategoryKey)) {
				if (mCategoryKey.equals("case")) {
					models = cat.getSelectedModels(caseKeys);
				} else if (mCategoryKey.equals("smartcard")) {
					models = cat.getSelectedModels(cardKeys);
				}
			}
		}

		// The host is cast to MainActivity to act as the adapter's Context, so it must be one.
		lvCategories.setAdapter(new MyAdapter((MainActivity) mListener, models));

		return v;
	}

	class MyAdapter extends BaseAdapter {

		private Context mContext;
		private List<Model> mList = null;

		public MyAdapter(Context ctx, List<Model> list) {
			this.mContext = ctx;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Model obj = mList.get(position);

			// A layout is inflated only when no recycled row exists. Mode 0 uses the name-only row
			// and mode 1 the row with a price field.
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(mContext);
				if (mMode == 0) {
					convertView = layoutInflater.inflate(R.layout.item_center_list_1, null);
				} else if (mMode == 1) {
					convertView = layoutInflater.inflate(R.layout.item_category_list, null);
				}
			}

			String key = mList.get(position).getKey();
			mTvName = (TextView) convertView.findViewById(R.id.cat_name);
			mTvName.setText(mList.get(position).getName());
			// position is captured as final, so the listener reports the key of the model in this
			// row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before doneSelectProduct runs.
					dismiss();
					mListener.doneSelectProduct(mList.get(position).getKey(), mMode);
				}
			});

			if (mMode == 1) {
				mTvPrice = (TextView) convertView.findViewById(R.id.cat_price);
				// The price is looked up by model key with true as the second argument, and the
				// result is cast to float before formatting.
				mTvPrice.setText(Talneno.getFormatPrice((float) ProductDataUtil
						.getPriceByModelKey(mList.get(position).getKey(), true)));
			}
			return convertView;
		}

		// special views
		private TextView mTvName, mTvPrice;
	}
}
