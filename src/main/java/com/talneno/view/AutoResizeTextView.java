package com.talneno.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text size is an upper bound: when the text doesn't fit the view's inner width or
 * height on one line, the size shrinks until it does (down to MIN_TEXT_SIZE pixels).
 */
public class AutoResizeTextView extends TextView {
	private static final float MIN_TEXT_SIZE = 8;

	/** The size asked for with setTextSize or in XML, in pixels. */
	private float mMaxTextSize;
	private final TextPaint mTestPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	public AutoResizeTextView(Context context) {
		super(context);
		mMaxTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMaxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		mMaxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
		super.setTextSize(unit, size);
		resizeText(getWidth(), getHeight());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resizeText(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			resizeText(w, h);
		}
	}

	/**
	 * Picks the largest size up to mMaxTextSize at which the text's width and line height fit.
	 * Does nothing before the view has a size.
	 */
	private void resizeText(int width, int height) {
		// The TextView constructor sets the text before this class's fields are ready.
		if (mMaxTextSize <= 0 || width <= 0 || height <= 0) {
			return;
		}
		int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
		String text = getText().toString();

		mTestPaint.set(getPaint());
		float size = mMaxTextSize;
		while (size > MIN_TEXT_SIZE) {
			mTestPaint.setTextSize(size);
			Paint.FontMetrics fm = mTestPaint.getFontMetrics();
			if (mTestPaint.measureText(text) <= availableWidth && fm.descent - fm.ascent <= availableHeight) {
				break;
			}
			size -= 1;
		}
		if (size != getTextSize()) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
