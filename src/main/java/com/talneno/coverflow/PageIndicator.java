package com.talneno.coverflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under the cover flow, one per product; the dot of the product in front is green
 * and larger, the others grey.
 */
public class PageIndicator extends View {

	private static final int ACTIVE_COLOR = 0xFF4FBD92;
	private static final int INACTIVE_COLOR = 0xFFBBC2C6;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCount;
	private int mActiveDot;
	private float mRadius;
	private float mGap;

	public PageIndicator(Context context) {
		super(context);
		initView(context);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mGap = 8 * density;
		mPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Shows count dots with the first one active.
	 */
	public void init(int count) {
		mCount = count;
		mActiveDot = 0;
		requestLayout();
		invalidate();
	}

	public void changeActiveDot(int index) {
		mActiveDot = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (mCount * 2 * mRadius * 1.5f + Math.max(0, mCount - 1) * mGap) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * mRadius * 1.5f) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCount <= 0) {
			return;
		}
		// Every dot gets a cell as wide as the active dot, so the row doesn't shift when it moves.
		float cell = 2 * mRadius * 1.5f;
		float rowWidth = mCount * cell + (mCount - 1) * mGap;
		float left = (getWidth() - rowWidth) / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			float cx = left + i * (cell + mGap) + cell / 2;
			if (i == mActiveDot) {
				mPaint.setColor(ACTIVE_COLOR);
				canvas.drawCircle(cx, cy, mRadius * 1.5f, mPaint);
			} else {
				mPaint.setColor(INACTIVE_COLOR);
				canvas.drawCircle(cx, cy, mRadius, mPaint);
			}
		}
	}
}
