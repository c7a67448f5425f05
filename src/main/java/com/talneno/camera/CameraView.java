package com.talneno.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talneno.me.Talneno;

import java.io.IOException;

/**
 * Camera preview surface. resumeCamera opens the back (or, after changeCamera, the front) camera
 * through MyCamera and previews on this surface once it exists. As the JPEG callback of
 * takePicture it turns the shot upright into Talneno.snapshotBitmap and reports successSnapshot.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback {
	private static final String TAG = "CameraView";

	public interface CallBackListener {
		public void successSnapshot();
	}

	private Camera mCamera;
	private CallBackListener mListener;
	private boolean mIsFrontCamera = false;
	private boolean mSurfaceReady = false;
	/** Size of the preview area, as given to getCamera(height, width); picks the back camera's sizes. */
	private int mViewHeight;
	private int mViewWidth;

	public CameraView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * The open camera, or null while released.
	 */
	public Camera getCamera() {
		return mCamera;
	}

	/**
	 * Records the preview area's size for the next opening and returns the open camera, or null
	 * while released.
	 */
	public Camera getCamera(int height, int width) {
		mViewHeight = height;
		mViewWidth = width;
		return mCamera;
	}

	/**
	 * Opens the camera again (after releaseCamera) and reports snapshots to listener.
	 */
	public void resumeCamera(CallBackListener listener) {
		mListener = listener;
		if (mCamera == null) {
			openCamera();
		}
	}

	/**
	 * Switches between the back and the front camera, when the device has a front one.
	 */
	public void changeCamera() {
		if (!MyCamera.hasFrontFacingCamera()) {
			return;
		}
		releaseCamera();
		mIsFrontCamera = !mIsFrontCamera;
		openCamera();
	}

	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			MyCamera.camera = null;
		}
	}

	private void openCamera() {
		if (mIsFrontCamera) {
			mCamera = MyCamera.getFrontFacingCamera();
		} else {
			mCamera = MyCamera.getCameraInstance(mViewHeight, mViewWidth);
		}
		startPreview();
	}

	private void startPreview() {
		if (mCamera == null || !mSurfaceReady) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "preview can't be shown", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			mCamera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	/**
	 * The sensor's picture is landscape while the preview is shown turned by 90 degrees, so the
	 * picture is turned the same way; the front camera's is also mirrored, as its preview is.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (picture != null) {
			Matrix matrix = new Matrix();
			if (mIsFrontCamera) {
				matrix.postRotate(270);
				matrix.postScale(-1, 1);
			} else {
				matrix.postRotate(90);
			}
			Bitmap upright = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
			if (upright != picture) {
				picture.recycle();
			}
			picture = upright;
		}
		Talneno.snapshotBitmap = picture;
		if (mListener != null) {
			mListener.successSnapshot();
		}
	}
}
