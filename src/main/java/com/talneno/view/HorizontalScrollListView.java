/*
 * Horizontal font picker with one fixed-width cell per entry of Talneno.FONT_MAP, each showing the
 * key's text in that typeface, a gray divider at each cell's left edge, and a highlight image that
 * slides to the chosen cell. The strip is inflated from a layout into an inner scroll view and
 * content layout, then added as this view's child. Tapping a cell moves the highlight, records its
 * index and applies the font to the EditText given through setEditText. setTextInfo does the same
 * for a saved TextInfo's font and scrolls to it a second later. Cell indexes follow FONT_MAP's
 * iteration order, which setEditText and setTextInfo read again.
 */
package com.talneno.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talneno.dao.TextInfo;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.Map;

public class HorizontalScrollListView extends HorizontalScrollView {
	/**
	 * Cell width in pixels, a sixth of the device height, fixed once when the class loads, so
	 * Talneno.deviceHeight must already be set by then; every cell offset, divider offset and
	 * highlight move is a multiple of it.
	 */
	private final static int WIDTH = Talneno.deviceHeight / 6;

	private HorizontalScrollView horizontalScrollView;
	private RelativeLayout relativeLayout;
	private ImageView currentPointImage;
	/**
	 * Must be set through setEditText before any tap or setTextInfo, since both dereference it.
	 */
	private EditText mEtEdtingTarget;

	/**
	 * Index of the highlighted cell, 0 at start; tapping the cell already at this index does
	 * nothing.
	 */
	private int currentPosition;

	public HorizontalScrollListView(Context context) {
		super(context);
		initView(context);
	}

	public HorizontalScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HorizontalScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setEditText(EditText editText) {
		mEtEdtingTarget = editText;
		// Applies the font of the first key in FONT_MAP's iteration order, matching cell 0 where
		// the highlight starts; an empty map throws here.
		setEditTextType(Talneno.FONT_MAP.get(Talneno.FONT_MAP.keySet().toArray()[0]));
	}

	private void setEditTextType(Typeface typeface) {
		mEtEdtingTarget.setTypeface(typeface);
	}

	private void initView(Context context) {
		// Inflated with no parent, so the XML root's layout params are not applied; addView at the
		// end attaches it with default params.
		View convertView = LayoutInflater.from(context).inflate(R.layout.view_horizontal_scroll_list, null);
		horizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.horizontalScrollView);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		horizontalScrollView.setVerticalScrollBarEnabled(false);
		relativeLayout = (RelativeLayout) convertView.findViewById(R.id.contentlayout);

		currentPosition = 0;

		// Cells must be added before the highlight so each position count sees only text views and
		// dividers, two children per font.
		for (String key : Talneno.FONT_MAP.keySet()) { // 1 position = 1 font type
			addTextFontView(context, key, Talneno.FONT_MAP.get(key));
		}

		// Added after the cells, so it is drawn on top of them and their dividers.
		initCurrentPointImage(context);

		addView(convertView);
	}

	public void initCurrentPointImage(Context context) {
		currentPointImage = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WIDTH, RelativeLayout.LayoutParams.MATCH_PARENT);
		currentPointImage.setLayoutParams(params);
		currentPointImage.setBackgroundResource(R.drawable.img_text_controlbar_on);
		relativeLayout.addView(currentPointImage);
		resetCurrentPointImagePosition(0);
	}

	public void addTextFontView(Context context, String text, final Typeface typeface) {

		// each font adds a text view and a divider
		final int position = relativeLayout.getChildCount() / 2;

		AutoResizeTextView textView = new AutoResizeTextView(context);
		textView.setText(text);
		textView.setTypeface(typeface);
		textView.setSingleLine(true);
		textView.setPadding(16, 0, 16, 0);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(20);
		textView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WIDTH, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The position comes from children already present: with two fonts added the layout holds
		// 4 children, so this one gets 4 / 2 = 2 and a left margin of 2 × WIDTH, e.g. 640 px when
		// WIDTH is 320.
		params.leftMargin = WIDTH * position;
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		textView.setLayoutParams(params);
		// The listener captures this cell's own position and typeface, so later map changes do not
		// affect a cell already built.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (currentPosition != position) {
					resetCurrentPointImagePosition(position);
					currentPosition = position;
					setEditTextType(typeface);
				}
			}
		});
		relativeLayout.addView(textView);

		View view = new View(context);
		// A 3-pixel divider at the same left offset as its cell, inset 10 px top and bottom, so
		// one marks the left edge of every cell including the first.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(3, RelativeLayout.LayoutParams.MATCH_PARENT);
		params1.topMargin = 10;
		params1.bottomMargin = 10;
		params1.leftMargin = WIDTH * position;
		view.setLayoutParams(params1);
		view.setBackgroundColor(Color.GRAY);
		relativeLayout.addView(view);
	}

	private void resetCurrentPointImagePosition(int position) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) currentPointImage.getLayoutParams();

		final int oldMarginX = params.leftMargin;
		final int newMarginX = position * WIDTH;
		int x = oldMarginX - (int) currentPointImage.getX();
		// Offsets are relative to the laid-out position: from x (stored margin minus current x, 0
		// when they agree) to the distance to the new cell plus x. Moving from cell 0 to cell 2
		// with WIDTH 320 and x 0 animates 0 → 640.
		TranslateAnimation anim = new TranslateAnimation(x, newMarginX - oldMarginX + x, 0, 0);
		anim.setDuration(300);
		anim.setFillAfter(true);
		currentPointImage.startAnimation(anim);
		// The listener is attached after startAnimation; it still receives every callback because
		// the animation only begins on the next drawn frame.
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Commits the end position as a real margin and clears the fill-after translation
				// so it is not applied on top of the moved margin.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) currentPointImage.getLayoutParams();
				params.leftMargin = newMarginX;
				currentPointImage.clearAnimation();
				currentPointImage.setLayoutParams(params);
			}
		});
	}

	public void setTextInfo(TextInfo textInfo) {
		// A null TextInfo does nothing; otherwise each entry's typeface is compared by reference
		// with the one stored under textInfo.textFont, and the loop does not stop, so if several
		// keys share one Typeface the last of them wins.
		if (null != textInfo) {
			int position = 0;
			for (Map.Entry<String, Typeface> entry : Talneno.FONT_MAP.entrySet()) {
				Log.d("txt", "check if font[" + position + "] is " + Talneno.FONT_MAP.get(entry.getKey()));
				if (Talneno.FONT_MAP.get(entry.getKey()) == Talneno.FONT_MAP.get(textInfo.textFont)) {
					resetCurrentPointImagePosition(position);
					currentPosition = position;
					mEtEdtingTarget.setTypeface(Talneno.FONT_MAP.get(textInfo.textFont));
					final int ind = position * WIDTH;
					// new Handler() needs a looper on the calling thread, normally the UI thread;
					// one second later this outer view, not the inner horizontalScrollView,
					// scrolls to index × WIDTH, e.g. 960 px for index 3 when WIDTH is 320.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							HorizontalScrollListView.this.setScrollX(ind);
						}
					}, 1000);
					Log.d("txt", "check if font[" + position + "] moving to " + WIDTH * position);
				}
				// Incremented for every entry, matched or not, so position stays equal to the cell
				// index built in initView.
				position++;
			}
		}

	}
}
