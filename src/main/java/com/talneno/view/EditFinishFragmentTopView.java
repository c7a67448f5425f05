/*
 * Title bar built in code from a full-width background image at the top, a centred logo and a back
 * button on the left. Tapping the button reports the click to NBSEventTrace and then pops the top
 * entry off the hosting activity's support fragment back stack. The view's context must therefore
 * be a FragmentActivity, or the cast fails at click time.
 */
package com.talneno.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class EditFinishFragmentTopView extends RelativeLayout {
	/**
	 * Left public, so other code can read the back button or replace its listener after
	 * construction.
	 */
	public ImageButton leftIconImg;

	public EditFinishFragmentTopView(Context context) {
		super(context);
		initView(context);
	}

	public EditFinishFragmentTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EditFinishFragmentTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(final Context ctx) {
		// Load custom TitleBars
		ImageView bgImg = new ImageView(ctx);
		LayoutParams bgImgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bgImgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bgImg.setLayoutParams(bgImgParams);
		bgImg.setBackgroundResource(R.drawable.img_edit_finish_titlebar_bg);
		addView(bgImg);

		ImageView iconImg = new ImageView(ctx);
		LayoutParams iconImgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		iconImg.setLayoutParams(iconImgParams);
		iconImg.setAdjustViewBounds(true);
		iconImg.setImageResource(R.drawable.icon_main_talneno_green);
		addView(iconImg);

		// Left Button
		leftIconImg = new ImageButton(ctx);
		LayoutParams leftParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Left inset is a twentieth of the device width, e.g. 54 px at 1080 wide.
		leftParams.leftMargin = Talneno.deviceWidth / 20;
		// Clearing the default button background leaves only the arrow image visible.
		leftIconImg.setBackground(null);
		leftIconImg.setLayoutParams(leftParams);
		leftIconImg.setImageResource(R.drawable._bg_left_og_back);
		leftIconImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap is recorded first; popBackStack is then queued and runs later rather
				// than inside this click.
				NBSEventTrace.onClickEvent(v);
				((FragmentActivity) ctx).getSupportFragmentManager().popBackStack();
			}
		});
		addView(leftIconImg);
	}
}
