/*
 * Second row of the element edit bar, rebuilt on each show() call: the old controls are dropped
 * and those of the chosen mode are added as child views. Every control writes straight to the
 * ImageEntity that the element set through setEditorElement hands out, then invalidates the
 * PhotoSortrView given to show() so the editor draws the change. The element must be set before
 * show() with the rotate or alpha mode, since those read the layer's current angle or opacity
 * while building the slider; the other modes read it only when tapped. hide() empties and
 * collapses the bar, and mShowing tells which of the two ran last.
 */
package com.talneno.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talneno.controller.ImageEntity;
import com.talneno.controller.PhotoSortrView;
import com.talneno.dao.EditorElement;
import com.talneno.me.Talneno;
import com.talneno.me.R;

/**
 * Second row of the element edit bar. show() fills it with the controls of one mode, each
 * changing the current element's layer at once and redrawing the editor: 2 arrows that move it, 1
 * a slider for its angle, 3 the colour palette, 5 a slider for its opacity, 7 flips and gold.
 */
public class PopupSecondFunctionBar extends LinearLayout {
	/**
	 * Mode values that show() accepts; any other value leaves the bar visible but empty, since the
	 * switch has no default branch.
	 */
	public static final int MODE_ROTATE = 1;
	public static final int MODE_MOVE = 2;
	public static final int MODE_COLOR = 3;
	public static final int MODE_ALPHA = 5;
	public static final int MODE_EFFECT = 7;

	private static final int TEXT_COLOR = Color.WHITE;

	/**
	 * Element whose layer the controls change; entity() reads it on every tap, so a new element
	 * set while the bar shows is used from the next tap on without rebuilding.
	 */
	private EditorElement mEditorElement;
	/**
	 * View invalidated after each change; replaced on every show() call.
	 */
	private PhotoSortrView mPhotoSortrView;
	private boolean mShowing = false;

	public PopupSecondFunctionBar(Context context) {
		super(context);
		initView();
	}

	public PopupSecondFunctionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * The bar stays collapsed until show() is called; the translucent black background sits behind
	 * the white control text.
	 */
	private void initView() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xDC000000);
		setVisibility(View.GONE);
	}

	public void setEditorElement(EditorElement editorElement) {
		mEditorElement = editorElement;
	}

	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Removing the views drops their listeners as well, so the controls of the last mode no longer
	 * act on the layer.
	 */
	public void hide() {
		removeAllViews();
		setVisibility(View.GONE);
		mShowing = false;
	}

	public void show(Context ctx, PhotoSortrView photoSortrView, int mode) {
		mPhotoSortrView = photoSortrView;
		// Clearing first keeps controls of an earlier mode from piling up when show() is called
		// again without hide().
		removeAllViews();
		switch (mode) {
		case MODE_MOVE:
			addMoveControls(ctx);
			break;
		case MODE_ROTATE:
			addRotateControls(ctx);
			break;
		case MODE_COLOR:
			addColorControls(ctx);
			break;
		case MODE_ALPHA:
			addAlphaControls(ctx);
			break;
		case MODE_EFFECT:
			addEffectControls(ctx);
			break;
		}
		setVisibility(View.VISIBLE);
		mShowing = true;
	}

	private ImageEntity entity() {
		return mEditorElement.getOriginImageEntity();
	}

	private void refresh() {
		mPhotoSortrView.invalidate();
	}

	/**
	 * Width 0 with weight 1 gives every button an equal share of the bar, e.g. each of the four
	 * move buttons gets a quarter of it.
	 */
	private Button addButton(Context ctx, int textId, View.OnClickListener listener) {
		Button button = new Button(ctx);
		button.setText(textId);
		button.setTextColor(TEXT_COLOR);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(listener);
		addView(button, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		return button;
	}

	/**
	 * Each tap moves the layer by a hundredth of the screen width.
	 */
	private void addMoveControls(Context ctx) {
		// Integer division: 1080 pixels gives a step of 10; below 100 pixels the quotient would be
		// 0, which the max raises to 1 so a tap always moves the layer.
		final float step = Math.max(1, Talneno.deviceWidth / 100);
		int[] textIds = { R.string.second_bar_move_left, R.string.second_bar_move_up,
				R.string.second_bar_move_down, R.string.second_bar_move_right };
		// Rows pair with textIds by index as x and y offsets: left and right change only x, up and
		// down only y.
		final float[][] steps = { { -step, 0 }, { 0, -step }, { 0, step }, { step, 0 } };
		for (int i = 0; i < textIds.length; i++) {
			// Each listener captures its own row, since the loop index itself cannot be used
			// inside the anonymous class.
			final float[] d = steps[i];
			addButton(ctx, textIds[i], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageEntity im = entity();
					// Only the centre moves; scale and angle are passed back unchanged.
					im.setPos(im.getCenterX() + d[0], im.getCenterY() + d[1], im.getScaleX(),
							im.getScaleY(), im.getAngle());
					refresh();
				}
			});
		}
	}

	/**
	 * The slider runs from 0 to 359 degrees; the layer keeps its angle in radians.
	 */
	private void addRotateControls(Context ctx) {
		// Math.round gives a long, cut to int, and % keeps the sign, so a negative angle needs
		// shifting into range: -pi/2 radians gives -90, then 270; 2pi gives 360, then 0.
		int degrees = (int) Math.round(Math.toDegrees(entity().getAngle())) % 360;
		if (degrees < 0) {
			degrees += 360;
		}
		addSlider(ctx, 359, degrees, R.string.second_bar_angle, new SliderListener() {
			@Override
			public void onValue(int value) {
				// The slider holds whole degrees, so any fraction of a degree in the old angle is
				// lost once the user drags.
				entity().setAngle((float) Math.toRadians(value));
				refresh();
			}
		});
	}

	private void addAlphaControls(Context ctx) {
		// The slider runs from 0 to 255 and starts at the layer's current opacity.
		addSlider(ctx, 255, entity().getAlpha(), R.string.second_bar_alpha, new SliderListener() {
			@Override
			public void onValue(int value) {
				entity().setAlpha(value);
				refresh();
			}
		});
	}

	private interface SliderListener {
		void onValue(int value);
	}

	/**
	 * A slider with a label showing its value through the format string labelId.
	 */
	private void addSlider(Context ctx, int max, int value, final int labelId, final SliderListener listener) {
		final TextView label = new TextView(ctx);
		label.setTextColor(TEXT_COLOR);
		label.setGravity(Gravity.CENTER);
		label.setText(ctx.getString(labelId, value));
		// The label takes a sixth of the screen width; the slider gets the rest through its
		// weight.
		addView(label, new LinearLayout.LayoutParams(Talneno.deviceWidth / 6, LayoutParams.MATCH_PARENT));

		SeekBar seekBar = new SeekBar(ctx);
		seekBar.setMax(max);
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				label.setText(seekBar.getContext().getString(labelId, progress));
				// The label follows every change, but only a drag by the user writes to the layer;
				// changes of progress made in code leave the element alone.
				if (fromUser) {
					listener.onValue(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * One swatch per palette colour; a tap colours the layer and its thumbnail.
	 */
	private void addColorControls(Context ctx) {
		HorizontalScrollView scrollView = new HorizontalScrollView(ctx);
		LinearLayout swatches = new LinearLayout(ctx);
		swatches.setOrientation(LinearLayout.HORIZONTAL);
		swatches.setGravity(Gravity.CENTER_VERTICAL);
		// Swatch side is a tenth of the screen width with a sixtieth on each side, so about 7.5
		// swatches fit across and the rest scroll: at 1080 pixels each takes 108 plus 2 times 18.
		int size = Talneno.deviceWidth / 10;
		int margin = Talneno.deviceWidth / 60;
		for (final String color : Talneno.Colors) {
			View swatch = new View(ctx);
			// Color.parseColor throws IllegalArgumentException for a string it cannot read, so
			// every palette entry must be in a form it accepts, such as #RRGGBB.
			swatch.setBackgroundColor(Color.parseColor(color));
			swatch.setContentDescription(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					entity().setColor(color);
					// Both the layer and the element's thumbnail are updated, so the two show the
					// same colour.
					mEditorElement.changeThumbBitmapColor();
					refresh();
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = margin;
			params.rightMargin = margin;
			swatches.addView(swatch, params);
		}
		scrollView.addView(swatches, new HorizontalScrollView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * ctx is final because the gold button's listener passes it to setBitmapGold when tapped.
	 */
	private void addEffectControls(final Context ctx) {
		addButton(ctx, R.string.second_bar_flip_horizontal, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				entity().flipHpeizontal();
				refresh();
			}
		});
		addButton(ctx, R.string.second_bar_flip_vertical, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				entity().flipVertical();
				refresh();
			}
		});
		addButton(ctx, R.string.second_bar_gold, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				entity().setColorGold();
				mEditorElement.setBitmapGold(ctx);
				refresh();
			}
		});
	}
}
