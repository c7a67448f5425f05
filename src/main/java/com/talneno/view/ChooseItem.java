/*
 * Table row of three icon-and-caption cells built in code, with the middle cell given a margin on
 * both sides so the three are spaced evenly. Sizes come from the device width stored on Talneno
 * unless the caller passes them: spacing is width / 13.846 and the square icon edge is width /
 * 5.347. Callers fetch a cell with the left, middle or right getter and set it up through the
 * IconView setters, which return the cell so calls can be chained.
 */
package com.talneno.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talneno.me.Talneno;

public class ChooseItem extends TableRow {
	private IconView iconView1;
	private IconView iconView2;
	private IconView iconView3;

	public ChooseItem(Context context) {
		super(context);
		// On a 1080-pixel-wide device this gives a margin of (int)(1080 / 13.8461538) = 78 and an
		// icon edge of (int)(1080 / 5.34653465) = 202.
		initView(context, (int) (Talneno.deviceWidth / 13.8461538), (int) (Talneno.deviceWidth / 5.34653465));
	}

	public ChooseItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, (int) (Talneno.deviceWidth / 13.8461538), (int) (Talneno.deviceWidth / 5.34653465));
	}

	public ChooseItem(Context context, int iconMarginSpace, int iconWidth) {
		super(context);
		initView(context, iconMarginSpace, iconWidth);
	}

	private void initView(Context context, int iconMarginSpace, int iconWidth) {
		iconView1 = new IconView(context, iconWidth);
		TableRow.LayoutParams leftParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		iconView1.setLayoutParams(leftParams);
		addView(iconView1);

		iconView2 = new IconView(context, iconWidth);
		TableRow.LayoutParams middleParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		// Only the middle cell gets side margins; the outer cells sit flush, so each margin is the
		// gap between a pair of icons.
		middleParams.leftMargin = iconMarginSpace;
		middleParams.rightMargin = iconMarginSpace;
		iconView2.setLayoutParams(middleParams);
		addView(iconView2);

		iconView3 = new IconView(context, iconWidth);
		TableRow.LayoutParams rightParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		iconView3.setLayoutParams(rightParams);
		addView(iconView3);

	}

	public IconView getLeftIcon() {
		return iconView1;
	}

	public IconView getMiddleIcon() {
		return iconView2;
	}

	public IconView getRightIcon() {
		return iconView3;
	}

	/**
	 * One cell: a square image pinned to the top centre and a white caption centred below it.
	 */
	class IconView extends RelativeLayout {
		/**
		 * Fixed id for the image so the caption's BELOW rule can refer to it; RelativeLayout rules
		 * only look at siblings, so it need only be unique within this cell.
		 */
		private final int ICON_ID = 100;

		private ImageView icon;
		private TextView title;

		public IconView(Context context) {
			super(context);
			initView(context, (int) (Talneno.deviceWidth / 5.34653465));
		}

		public IconView(Context context, int iconWidth) {
			super(context);
			initView(context, iconWidth);
		}

		public IconView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context, (int) (Talneno.deviceWidth / 5.34653465));
		}

		public IconView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initView(context, (int) (Talneno.deviceWidth / 5.34653465));
		}

		public void initView(Context context, int iconWidth) {
			icon = new ImageView(context);
			LayoutParams iconParams = new LayoutParams(iconWidth, iconWidth);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			icon.setLayoutParams(iconParams);
			icon.setId(ICON_ID);
			addView(icon);

			title = new TextView(context);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.BELOW, ICON_ID);
			titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// Gap between image and caption is 1/192 of the device height, e.g. 10 px on a
			// 1920-pixel-tall screen.
			titleParams.topMargin = Talneno.deviceHeight / 192;
			title.setLayoutParams(titleParams);
			title.setTextColor(Color.WHITE);
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is raw pixels: device width / 27
			// by integer division, e.g. 40 px at 1080 wide.
			title.setTextSize(0, Talneno.deviceWidth / 27);
			title.setGravity(Gravity.CENTER);
			addView(title);
		}

		public IconView setIconResource(int resId) {
			// -1 means no image: the current image is left as it is and the cell is still returned
			// for chaining.
			if (resId != -1) {
				icon.setImageResource(resId);
			}
			return this;
		}

		public IconView setTitle(String str) {
			title.setText(str);
			return this;
		}

		public IconView hideTitle() {
			// GONE also drops the caption's space, so the cell's height shrinks to the image
			// alone.
			title.setVisibility(View.GONE);
			return this;
		}

		public IconView setIconBackground(int resId) {
			icon.setBackgroundResource(resId);
			return this;
		}
	}

}
