/*
 * Builds a cart title bar entirely in code: a background image at the top, a centered logo, a left
 * back button and an empty horizontal container on the right. The back button's visibility is
 * decided once at construction from the static MainActivity.cartEntryPoint. Its click reads that
 * value again to choose between home, shop and popping the back stack. setEntryPoint must supply
 * the CartFragment before the home or shop path is taken.
 */
package com.talneno.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talneno.activity.MainActivity;
import com.talneno.fragment.CartFragment;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class ShoppingCartFragmentTopView extends RelativeLayout {

	/**
	 * Set through setEntryPoint and used only by the back button's home and shop paths.
	 */
	private CartFragment cartFragment;
	
	public ShoppingCartFragmentTopView(Context context) {
		super(context);
		initView(context);
	}
	
	public ShoppingCartFragmentTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ShoppingCartFragmentTopView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Every constructor runs this, so the bar is the same whether built in code or from XML; views
	 * are added in the order background, logo, button, container, which also sets their drawing
	 * order.
	 */
	private void initView(final Context context) {
		// 背景
		ImageView backImage = new ImageView(context);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backImage.setLayoutParams(backParams);
		backImage.setBackgroundResource(R.drawable.img_edit_finish_titlebar_bg);
		this.addView(backImage);

		// 居中的标志
		ImageView logo = new ImageView(context);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		logo.setLayoutParams(logoParams);
		logo.setImageResource(R.drawable.icon_main_talneno_green);
		this.addView(logo);

		// 左侧返回按钮
		ImageButton icon = new ImageButton(context);
		icon.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Side margins are a twentieth of the screen width, e.g. 1080 / 20 = 54 pixels.
		leftParams.leftMargin = Talneno.deviceWidth / 20;
		icon.setLayoutParams(leftParams);
		icon.setImageResource(R.drawable._bg_left_og_back);
		icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// Compared case-insensitively: cartTab goes home, shop goes to the shop, and any
				// other entry pops the support back stack, which needs the Context to be a
				// FragmentActivity.
				if (MainActivity.cartEntryPoint.equalsIgnoreCase("cartTab")) {
					cartFragment.switchFragmentToHome();
				} else if (MainActivity.cartEntryPoint
						.equalsIgnoreCase("shop")) {
					cartFragment.switchFragmentToShop();
				} else {
					FragmentManager fragmentManager = ((FragmentActivity) context)
							.getSupportFragmentManager();
					fragmentManager.popBackStack();
				}
			}
		});
		// Hidden for a null, empty or cartTab entry point; the null test comes first so the later
		// calls never run on null. This check runs only at construction, so a later change to
		// cartEntryPoint does not update visibility.
		if (MainActivity.cartEntryPoint == null || MainActivity.cartEntryPoint.equalsIgnoreCase("cartTab") || MainActivity.cartEntryPoint.length() < 1) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setVisibility(View.VISIBLE);
		}
		this.addView(icon);

		// 右侧按钮容器
		LinearLayout linearLayout = new LinearLayout(context);
		// Right-aligned, vertically centered container; nothing is added to it here.
		LayoutParams rightParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightParams.rightMargin = Talneno.deviceWidth / 20;
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(rightParams);
		this.addView(linearLayout);
	}
	
	public void setEntryPoint(CartFragment cartFragment) {
		this.cartFragment = cartFragment;
	}
}
