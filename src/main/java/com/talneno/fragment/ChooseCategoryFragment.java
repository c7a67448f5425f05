/*
 * Shows a dialog that lists product categories to choose from. Only categories whose key is "case"
 * or "smartcard" (ignoring case) are listed, in their original order. onAttach requires the host
 * activity to implement CallbackListener, and later casts also require it to be a MainActivity.
 * onStart sends an analytics screen view and dims the content behind the dialog. Tapping a row
 * dismisses the dialog and passes the category key and mMode to the host. mMode selects the row
 * layout and whether a price is shown.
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
import com.talneno.dao.Product;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooseCategoryFragment extends DialogFragment {
	public static final String TAG = "choose product";
	
	
	/**
	 * Set in onAttach. The same object is cast to MainActivity for the product lookup and the
	 * adapter's Context, so the host must be both.
	 */
	private CallbackListener mListener;
	
	/**
	 * The adapter handles only 0 (item_center_list_1, name only) and 1 (item_category_list, name
	 * and price).
	 */
	private int mMode = 0;
	
	public static final boolean mIsDisplayFilter = true;
	
	/**
	 * Call this before the dialog is shown. getView reads mMode on every call, but a recycled row
	 * keeps the layout it was first inflated with.
	 */
	public void setMode(int mode) {
		mMode = mode;
	}
	
	public interface CallbackListener {
		public void doneSelectCategory(String key, int mode);
		public void showEditFragment(String key);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// A host that does not implement the interface fails here, and the exception is
			// rethrown with the activity's string in its message.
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
		
		// getDialog() is available in onStart because this DialogFragment shows its own dialog.
		Window w = getDialog().getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.dimAmount = 0.9f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
		// OR-ing keeps any flags already on the window and adds dimming at the 0.9 level set
		// above.
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		w.setAttributes(lp);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_product_filter_cat, null);
		
		// requestFeature must run before the dialog's content is set, which DialogFragment does
		// after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
		// is drawn.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		ImageButton ibCancel = (ImageButton) v.findViewById(R.id.filter_cat_cancel);
		ibCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		ListView lvCategories = (ListView) v.findViewById(R.id.filter_cat_list);
		
		List<Category> catList = Product.getInstance((MainActivity)mListener).getCategory();
				
		List<Category> tempCatList = new ArrayList<>();

		// Categories with any other key are dropped, and the kept ones stay in catList order.
		for (Category cat : catList) {
			Log.d("filter", cat.getKey() + "-----");
			if (cat.getKey().equalsIgnoreCase("case") || cat.getKey().equalsIgnoreCase("smartcard")) {
				tempCatList.add(cat);
			}
		}
		lvCategories.setAdapter(new MyAdapter((MainActivity)mListener, tempCatList));
		try {
			SimpleDateFormat format = new SimpleDateFormat("HH dd/MM/yyyy");
			Date strDate = format.parse("12 15/04/2015");
			Date endDate = format.parse("12 31/07/2015");
			Date now = new Date();
			if (now.after(strDate) && new Date().before(endDate)) {
			}
			
		} catch (ParseException e1) {
			e1.printStackTrace();
		}		
		return v;
	}
	
	class MyAdapter extends BaseAdapter {
		
		private Context mContext;
		private List<Category> mList = null;
		
		public MyAdapter(Context ctx, List<Category> catList) {
			this.mContext = ctx;
			this.mList = catList;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A layout is inflated only when no recycled row is passed in; a recycled row is
			// reused as it is.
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
			// Smartcard rows show the first model's name instead of the category name, so that
			// category must have at least one model or get(0) throws.
			if (key.equalsIgnoreCase("smartcard")) {
				mTvName.setText(mList.get(position).getModels().get(0).getName());
			} else {
				mTvName.setText(mList.get(position).getName());
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the host is told the choice.
					dismiss();
					// position is captured as final, so each row reports its own category's key.
					mListener.doneSelectCategory(mList.get(position).getKey(), mMode);
				}
			});
			
			// Smartcard prices are shown bare. Other categories wrap the formatted minimum price
			// in prefix and suffix string resources, and getString needs the fragment to be
			// attached.
			if (mMode == 1) {
				if (key.equalsIgnoreCase("smartcard")) {
					mTvPrice = (TextView) convertView.findViewById(R.id.cat_price);
					mTvPrice.setText(Talneno.getFormatPrice(mList.get(position).getMinPrice()));
				} else {
					mTvPrice = (TextView) convertView.findViewById(R.id.cat_price);
					mTvPrice.setText(
							getString(R.string.home_main_start_price_pre) + 
							Talneno.getFormatPrice(mList.get(position).getMinPrice()) + 
							getString(R.string.home_main_start_price_post));	
				}
			}
			
			return convertView;
		}
		
		// special views
		private TextView mTvName, mTvPrice;
	}
}
