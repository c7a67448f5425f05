/*
 * Generic title bar built in code with a top background image, a bold black title centred in the
 * bar, a back button on the left and a hidden green DONE button on the right. Callers reach DONE
 * through getRightText and show it themselves. What the back button does depends on the hosting
 * context: a context whose class name contains LoginActivity is finished; otherwise the support
 * fragment back stack is popped if it has entries, and only when it is empty does the activity's
 * own back handling run. The four-argument constructor stores a tag and fragment before building,
 * while the others leave them as an empty string and null.
 */
package com.talneno.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talneno.fragment.CheckoutFragment;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class FragmentTopView extends RelativeLayout {
	/**
	 * Read by Color.parseColor, so it must stay in #RRGGBB or #AARRGGBB form.
	 */
	private final String TITLE_COLOR = "#000000";
	private String fragmentTag = "";
	private Button rightText;
	private ImageButton leftIconImg;
	private Fragment fragment;
	private TextView titleText;

	public FragmentTopView(Context context) {
		super(context);
		initView(context);
	}

	public FragmentTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FragmentTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);

	}

	/**
	 * The fields are assigned before initView, so they are set by the time the children are built.
	 */
	public FragmentTopView(Context context, String fragmentTag, Fragment fragment) {
		super(context);
		this.fragmentTag = fragmentTag;
		this.fragment = fragment;
		initView(context);
	}

	public void initView(final Context ctx) {

		// Load custom TitleBars
		ImageView bgImg = new ImageView(ctx);
		LayoutParams bgImgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bgImgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bgImg.setLayoutParams(bgImgParams);
		bgImg.setBackgroundResource(R.drawable.img_setting_bg);
		addView(bgImg);

		// TitleText
		titleText = new TextView(ctx);
		LayoutParams titleParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText.setLayoutParams(titleParams);
		// The next line sets the size again to 20 sp, so only that second call decides the title
		// size.
		titleText.setTextSize(Talneno.deviceWidth / 20);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleText.setTypeface(Typeface.DEFAULT_BOLD);
		titleText.setTextColor(Color.parseColor(TITLE_COLOR));
		addView(titleText);

		// Left Button
		leftIconImg = new ImageButton(ctx);
		LayoutParams leftParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		leftParams.leftMargin = Talneno.deviceWidth / 20;
		leftIconImg.setLayoutParams(leftParams);
		leftIconImg.setBackground(null);
		leftIconImg.setImageResource(R.drawable._bg_left_og_back);
		leftIconImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// Matched by substring of the fully qualified class name, so any class whose name
				// contains that text is finished instead of popped.
				if (ctx.getClass().getName().contains("LoginActivity")) {
					((Activity) ctx).finish();
				} else {
					// With entries the top fragment is popped; with an empty stack onBackPressed
					// lets the activity run its own back handling, which may close it.
					if (((FragmentActivity) ctx).getSupportFragmentManager().getBackStackEntryCount() > 0) {
						((FragmentActivity) ctx).getSupportFragmentManager().popBackStack();
					} else {
						((FragmentActivity) ctx).onBackPressed();
					}
				}

			}
		});
		addView(leftIconImg);

		// Right Button
		rightText = new Button(ctx);
		LayoutParams rightTextParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Mirrors the left inset: a twentieth of the device width in from the right edge.
		rightTextParams.rightMargin = Talneno.deviceWidth / 20;
		rightText.setLayoutParams(rightTextParams);
		rightText.setBackground(null);
		rightText.setText("DONE");
		rightText.setTextColor(ctx.getResources().getColor(R.color.common_green));
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// Starts GONE; callers reveal it through getRightText, whose TextView return type a Button
		// satisfies because Button extends TextView.
		rightText.setVisibility(View.GONE);
		addView(rightText);

	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public TextView getRightText() {
		return rightText;
	}

	/**
	 * Dispatches on a fragment name: for CheckoutFragment it casts the stored fragment and calls
	 * switchFragmentToCart, so fragment must be a CheckoutFragment then; CreditCardFragment only
	 * logs in debug mode, and any other name does nothing.
	 */
	private void backFuction(String backFragmentName) {

		switch (backFragmentName) {
		case "CheckoutFragment":
			((CheckoutFragment) fragment).switchFragmentToCart();
			break;
		case "CreditCardFragment":
			if (Talneno.DEBUG_MODE)
				Log.i("kayle", "backFuction switch to checkout");
			break;
		}
	}

}
