/*
 * Shows a popup with a title, one or two WheelViews and a confirm button, and reports the wheel
 * positions to a listener. Callers fill the wheels with setPicker, may preset them with
 * setSelectOptions, and then show the popup. The second wheel is hidden unless a list of child
 * lists is given. With linkage, a change listener on the first wheel swaps the second wheel's list
 * for the child list at the new index. Each list is wrapped in ArrayWheelAdapter, which reads
 * items straight from it.
 */
package com.talneno.lib.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talneno.lib.pickerview.lib.OnWheelChangedListener;
import com.talneno.lib.pickerview.lib.WheelAdapter;
import com.talneno.lib.pickerview.lib.WheelView;
import com.talneno.me.R;

import java.util.ArrayList;

/**
 * Popup picker with one or two wheels under a title and a confirm button. Confirm closes it and
 * hands the chosen indexes to the OnOptionsSelectListener (the third index is always 0). With
 * linkage, the second wheel lists the children of the first wheel's current item.
 */
public class OptionsPopupWindow extends PopupWindow {

	private WheelView wvOption1;
	private WheelView wvOption2;
	/**
	 * Holds one child list per first-wheel item; null means the second wheel is hidden. It is kept
	 * so the change listener can look up children later.
	 */
	private ArrayList<ArrayList<String>> mOptions2Items;
	private boolean mLinkage;
	private OnOptionsSelectListener optionsSelectListener;

	public interface OnOptionsSelectListener {
		public void onOptionsSelect(int options1, int option2, int options3);
	}

	/**
	 * titleId is the string shown above the wheels.
	 */
	public OptionsPopupWindow(Context context, int titleId) {
		super(context);
		View rootView = LayoutInflater.from(context).inflate(R.layout.pw_options, null);
		((TextView) rootView.findViewById(R.id.pw_options_title)).setText(titleId);
		wvOption1 = (WheelView) rootView.findViewById(R.id.pw_options_wheel1);
		wvOption2 = (WheelView) rootView.findViewById(R.id.pw_options_wheel2);
		Button btnSubmit = (Button) rootView.findViewById(R.id.pw_options_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (optionsSelectListener != null) {
					// A hidden second wheel reports 0 rather than whatever index it last held.
					int option2 = wvOption2.getVisibility() == View.VISIBLE ? wvOption2.getCurrentItem() : 0;
					optionsSelectListener.onOptionsSelect(wvOption1.getCurrentItem(), option2, 0);
				}
			}
		});
		wvOption1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Without linkage, the second wheel keeps the list chosen in setPicker however the
				// first wheel turns.
				if (mLinkage && mOptions2Items != null) {
					wvOption2.setAdapter(new ArrayWheelAdapter(mOptions2Items.get(newValue)));
					// The new child list may be shorter, and setAdapter alone would only clamp the
					// old index, so the wheel restarts at its first child.
					wvOption2.setCurrentItem(0);
				}
			}
		});

		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setPicker(ArrayList<String> optionsItems) {
		setPicker(optionsItems, null, false);
	}

	/**
	 * options2Items.get(i) holds the second wheel's items while the first wheel is on item i.
	 */
	public void setPicker(ArrayList<String> options1Items,
			ArrayList<ArrayList<String>> options2Items, boolean linkage) {
		mOptions2Items = options2Items;
		mLinkage = linkage;
		wvOption1.setAdapter(new ArrayWheelAdapter(options1Items));
		if (options2Items == null) {
			wvOption2.setVisibility(View.GONE);
		} else {
			wvOption2.setVisibility(View.VISIBLE);
			// This runs after the first wheel's adapter is set, because setAdapter may clamp its
			// current item (5 becomes 2 for three items) without notifying listeners, so the
			// linkage listener would not pick the matching child list here.
			wvOption2.setAdapter(new ArrayWheelAdapter(options2Items.get(wvOption1.getCurrentItem())));
		}
	}

	public void setSelectOptions(int option1) {
		wvOption1.setCurrentItem(option1);
	}

	public void setSelectOptions(int option1, int option2) {
		// Order matters: with linkage, moving the first wheel swaps the second wheel's list and
		// resets it to 0, so option2 must be applied afterwards to land in the new list.
		wvOption1.setCurrentItem(option1);
		wvOption2.setCurrentItem(option2);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}

	/**
	 * Wheel items from a list of strings.
	 */
	private static class ArrayWheelAdapter implements WheelAdapter {
		private final ArrayList<String> items;

		ArrayWheelAdapter(ArrayList<String> items) {
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		public String getItem(int index) {
			return items.get(index);
		}

		@Override
		public int getMaximumLength() {
			// Gives the longest item in characters, or 0 for an empty list; WheelView uses it to
			// size its width.
			int max = 0;
			for (String item : items) {
				max = Math.max(max, item.length());
			}
			return max;
		}
	}
}
