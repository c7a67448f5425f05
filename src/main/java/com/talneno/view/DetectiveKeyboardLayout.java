package com.talneno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Layout that tells when the soft keyboard shows or hides. The window is resized for the
 * keyboard, so this layout shrinks by the keyboard's height when it appears and grows back when it
 * goes; a change of height of at least KEYBOARD_MIN_HEIGHT dp at the same width counts.
 */
public class DetectiveKeyboardLayout extends LinearLayout {
	private static final int KEYBOARD_MIN_HEIGHT = 100;

	private SoftKeyboardVisibilityChangeListener mListener;

	public interface SoftKeyboardVisibilityChangeListener {
		public void onSoftKeyboardShow();

		public void onSoftKeyboardHide();
	}

	public DetectiveKeyboardLayout(Context context) {
		super(context);
	}

	public DetectiveKeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (old height 0) and rotations (width changed) are not keyboard changes.
		if (mListener == null || oldh == 0 || w != oldw) {
			return;
		}
		float minChange = KEYBOARD_MIN_HEIGHT * getResources().getDisplayMetrics().density;
		if (oldh - h >= minChange) {
			mListener.onSoftKeyboardShow();
		} else if (h - oldh >= minChange) {
			mListener.onSoftKeyboardHide();
		}
	}
}
