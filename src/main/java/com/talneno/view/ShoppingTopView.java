package com.talneno.view;

import android.content.Context;
import android.util.AttributeSet;

import com.talneno.me.R;

/**
 * Title bar of the shop page: the common top view (background, back button) titled with the
 * shop's menu name.
 */
public class ShoppingTopView extends FragmentTopView {

	public ShoppingTopView(Context context) {
		super(context);
		setTitle(context.getString(R.string.menu_item_shop));
	}

	public ShoppingTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTitle(context.getString(R.string.menu_item_shop));
	}
}
