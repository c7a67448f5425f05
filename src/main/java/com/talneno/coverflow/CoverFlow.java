package com.talneno.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery that shows its items as a cover flow: the centred item faces the viewer at full size,
 * the others turn away around the vertical axis and recede the further they are from the centre.
 */
public class CoverFlow extends Gallery {

	/** Largest turn of a side item, in degrees. */
	private static final int MAX_ROTATION_ANGLE = 50;
	/** Depth (away from the viewer) added to an item half a gallery width from the centre. */
	private static final int MAX_DEPTH = 200;

	private final Camera mCamera = new Camera();
	private int mCoveflowCenter;

	public CoverFlow(Context context) {
		super(context);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCoveflowCenter = (w - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * The turn grows with the distance of the child's centre from the gallery's centre: a child
	 * half a gallery width to the right turns by -MAX_ROTATION_ANGLE.
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		int childCenter = child.getLeft() + child.getWidth() / 2;
		float offset = mCoveflowCenter == 0 ? 0 : (float) (childCenter - mCoveflowCenter) / mCoveflowCenter;
		offset = Math.max(-1f, Math.min(1f, offset));

		mCamera.save();
		Matrix matrix = t.getMatrix();
		mCamera.translate(0f, 0f, MAX_DEPTH * Math.abs(offset));
		mCamera.rotateY(-MAX_ROTATION_ANGLE * offset);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// Turn around the child's own centre, not its top-left corner.
		int halfWidth = child.getWidth() / 2;
		int halfHeight = child.getHeight() / 2;
		matrix.preTranslate(-halfWidth, -halfHeight);
		matrix.postTranslate(halfWidth, halfHeight);
		return true;
	}
}
