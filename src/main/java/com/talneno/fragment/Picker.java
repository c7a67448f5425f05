/*
 * Wraps a bottom popup selector so a user choice is returned to a React Native callback as a value
 * from the caller's maps. The one-map constructor lists the map's keys in a single column. The
 * list constructor uses arrItems as the first column, and the keys of map.get(i) as the second
 * column under entry i. On confirm, the chosen key is looked up in its map, and the callback
 * receives null and that value. After construction, call show with an anchor view.
 */
package com.talneno.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.talneno.lib.pickerview.OptionsPopupWindow;
import com.talneno.lib.pickerview.TimePopupWindow;
import com.talneno.me.Talneno;
import com.facebook.react.bridge.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Picker {
	private Activity mContext;
	private Callback callback;

	TimePopupWindow pwTime;

	/**
	 * 底部彈出型選擇器
	 * */
	OptionsPopupWindow pwOptions;

	/**
	 * Labels for the first column; the index of each label is what the selection listener uses to
	 * find its key again.
	 */
	private ArrayList<String> options1Items = new ArrayList<String>();
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();

	public Picker(Activity activity, ArrayList<String> arrItems, final ArrayList<HashMap<String, String>> map ,int toastStringId, final Callback callback) {
		mContext = activity;
		this.callback = callback;
		initMultiPicker(arrItems, map, toastStringId);
	}

	public Picker(Activity activity, HashMap<String, String> map, int toastStringId, final Callback callback) {
		mContext = activity;
		this.callback = callback;
		initOnePicker(map, toastStringId);
	}

	public void initOnePicker(final HashMap<String, String> map, int toastStringId) {
		pwOptions = new OptionsPopupWindow(mContext, toastStringId);

		// Rows follow HashMap iteration order, which need not match insertion order; the value
		// stays correct because it is looked up by key.
		Iterator it = map.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry pairs = (Map.Entry)it.next();
			options1Items.add(pairs.getKey().toString());
		}


		pwOptions.setPicker(options1Items);
		pwOptions.setSelectOptions(0);
		pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2,
			                            int options3) {
				if (Talneno.DEBUG_MODE) Log.i("kayle", "點了 : " + map.get(options1Items.get(options1)));
				// Passes null as the first argument and the chosen key's value as the second.
				callback.invoke(null, map.get(options1Items.get(options1)));
			}
		});
	}

	public void initMultiPicker(ArrayList<String> arrItems, final ArrayList<HashMap<String, String>> map , int toastStringId) {
		pwOptions = new OptionsPopupWindow(mContext, toastStringId);

		int size = arrItems.size();
		for (int i=0; i<size; i++) {
			options1Items.add(arrItems.get(i));
		}

		// The i-th map supplies the second-column labels for the i-th entry of arrItems, in that
		// map's iteration order.
		size = map.size();
		for (int i=0; i<size; i++) {
			Iterator it = map.get(i).entrySet().iterator();
			ArrayList<String> childArray = new ArrayList<String>();
			while(it.hasNext()){
				Map.Entry pairs = (Map.Entry)it.next();
				childArray.add(pairs.getKey().toString());
			}

			options2Items.add(childArray);
		}


		pwOptions.setPicker(options1Items, options2Items, true);
		pwOptions.setSelectOptions(0, 0);
		pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2,
			                            int options3) {

				if (Talneno.DEBUG_MODE)
					Log.i("kayle",
						map.get(options1).get(options2Items.get(options1).get(options2)));
				// Example: choosing (1, 2) takes the third key of the second column under entry 1
				// and returns its value from map.get(1).
				callback.invoke(null,
					map.get(options1).get(options2Items.get(options1).get(options2)));
			}
		});
	}

	/**
	 * Outside touches do not dismiss the popup, and focus lets it receive key presses; it is shown
	 * at the bottom of the anchor's window.
	 */
	public void show(View v){
		pwOptions.setOutsideTouchable(false);
		pwOptions.setFocusable(true);

		pwOptions.setBackgroundDrawable(new ColorDrawable(0)); // 按下android回退物理鍵反應
		pwOptions.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}


}
