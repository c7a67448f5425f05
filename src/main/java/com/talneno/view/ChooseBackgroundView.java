/*
 * Full-size overlay that paints a mostly opaque black fill under a stretched image view. Callers
 * set a bitmap on the image and change its transparency. Each visibility change the view receives
 * is passed on to an optional listener.
 */
package com.talneno.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ChooseBackgroundView extends RelativeLayout {
	private ImageView mIvBackground;
	private OnVisibilityChangedListener mVisibilityListener;

	public ChooseBackgroundView(Context context) {
		super(context);
		initView(context);
	}

	public ChooseBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ChooseBackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// ARGB colour with alpha 0xDC (220 of 255, about 86%) over black; the image on top, drawn
		// at half alpha, lets this dark tint show through.
		setBackgroundColor(0xDC000000);
		mIvBackground = new ImageView(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mIvBackground.setLayoutParams(layoutParams);
		mIvBackground.setAlpha(0.5f);
		addView(mIvBackground);
	}
	
	public void setBlurBackgroundAlpha(float alpha) {
		mIvBackground.setAlpha(alpha);
	}
	
	public void setBlurBackground(Bitmap bitmap) {
		mIvBackground.setImageBitmap(bitmap);
	}

	public void setVisibilityListener(OnVisibilityChangedListener listener) {
		mVisibilityListener = listener;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// This callback also fires when an ancestor's visibility changes, so changedView may not
		// be this view; only the new value is passed on, and nothing happens while no listener is
		// set.
		super.onVisibilityChanged(changedView, visibility);
		if (mVisibilityListener != null) {
			mVisibilityListener.visibilityChanged(visibility);
		}
	}

	public interface OnVisibilityChangedListener {
		public void visibilityChanged(int visibility);
	}
}
