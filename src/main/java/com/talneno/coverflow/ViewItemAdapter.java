package com.talneno.coverflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.talneno.me.Talneno;
import com.talneno.me.R;

/**
 * Adapter of the home cover flow: one card per product category with its image, its name and its
 * lowest price. The count is Integer.MAX_VALUE so the flow seems endless; a position maps to
 * product position % number of products.
 */
public class ViewItemAdapter extends BaseAdapter {

	private Context mContext;
	private int[] mImages = new int[0];
	private String[] mCategoryNames = new String[0];
	private String[] mLowestPrices = new String[0];

	public ViewItemAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The three arrays are parallel, one entry per product category.
	 */
	public void fillProductImgsWithInfo(int[] images, String[] categoryNames, String[] lowestPrices) {
		mImages = images;
		mCategoryNames = categoryNames;
		mLowestPrices = lowestPrices;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mImages.length == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return mImages[position % mImages.length];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_coverflow, parent, false);
			// Each card takes 60% of the screen width and the flow's full height.
			view.setLayoutParams(new Gallery.LayoutParams(Talneno.deviceWidth * 3 / 5,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		int productPosition = position % mImages.length;
		ImageView image = (ImageView) view.findViewById(R.id.coverflow_item_img);
		TextView name = (TextView) view.findViewById(R.id.coverflow_item_name);
		TextView price = (TextView) view.findViewById(R.id.coverflow_item_price);
		image.setImageResource(mImages[productPosition]);
		name.setText(mCategoryNames[productPosition]);
		price.setText(mLowestPrices[productPosition]);
		return view;
	}
}
