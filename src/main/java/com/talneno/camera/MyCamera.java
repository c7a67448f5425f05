/*
 * Opens the legacy android.hardware.Camera, rotates its display orientation by 90 degrees and
 * picks preview and picture sizes with getOptimalPreviewSize, then applies everything in one
 * setParameters call. The opened camera is kept in the static field camera, which every opener
 * overwrites and nothing here releases. Chosen sizes are cached in static fields, where 0 means
 * not chosen yet. The front and back openers compute them from Talneno.deviceHeight and
 * deviceWidth on first use and reuse them afterwards. getCameraInstance recomputes the back sizes
 * from the view dimensions on every call, and so also feeds getBackFacingCamera.
 */
package com.talneno.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;

import com.talneno.me.Talneno;

import java.util.List;

/**
 * 此类用来对摄像头进行操作
 * 
 */
public class MyCamera {
	/**
	 * Holds the last camera opened by any method here; getFrontFacingCamera and
	 * getBackFacingCamera return it even when they opened nothing.
	 */
	public static Camera camera = null;
    // 以下变量决定选择后置摄像头时，相机所使用的分辨率
    private static int DEFAULT_OPTION = 0;
    /**
     * Back-camera cache: getBackFacingCamera tests only BACK_PREVIEW_WIDTH for 0 before reusing
     * all four values.
     */
    private static int BACK_PREVIEW_WIDTH = 0;
    private static int BACK_PREVIEW_HEIGHT = 0;
    private static int BACK_PIC_WIDTH = 0;
    private static int BACK_PIC_HEIGHT = 0;
    // 以下变量决定选择前置摄像头时，相机所使用的分辨率
    private static int FRONT_PREVIEW_WIDTH = 0;
    /**
     * Front-camera cache: the preview pair and the picture pair are tested for 0 separately in
     * getFrontFacingCamera.
     */
    private static int FRONT_PREVIEW_HEIGHT = 0;
    private static int FRONT_PIC_WIDTH = 0;
    private static int FRONT_PIC_HEIGHT = 0;

	/**
	 * The view height is passed as the w argument of getOptimalPreviewSize, matching the 90-degree
	 * rotation. A view 1080 wide and 1920 high targets ratio 1920/1080 ≈ 1.78 and heights near
	 * 1080.
	 */
	public static Camera getCameraInstance(int cameraViewHeight, int cameraViewWidth) {
		// The no-argument open() opens the first back-facing camera.
		camera = Camera.open();
		camera.setDisplayOrientation(90);
        Parameters params = camera.getParameters();
        // 获取摄像头支持的PreviewSize列表
        List<Size> sizeList = params.getSupportedPreviewSizes();
        Size mPreviewSize = getOptimalPreviewSize(sizeList, cameraViewHeight, cameraViewWidth);
        // The result is null only when the supported list is null or empty; otherwise the size is
        // applied and cached as the back preview size.
        if (mPreviewSize != null) {
            BACK_PREVIEW_WIDTH = mPreviewSize.width;
            BACK_PREVIEW_HEIGHT = mPreviewSize.height;
            params.setPreviewSize(BACK_PREVIEW_WIDTH, BACK_PREVIEW_HEIGHT);
            params.getPreviewSize();
        }

        List<Size> picSizeList = params.getSupportedPictureSizes();
        // The picture size is chosen by the same ratio-then-height rule against the same view
        // dimensions.
        Size op2 = getOptimalPreviewSize(picSizeList, cameraViewHeight, cameraViewWidth);
        if (op2 != null) {
            BACK_PIC_WIDTH = op2.width;
            BACK_PIC_HEIGHT = op2.height;
            params.setPictureSize(BACK_PIC_WIDTH, BACK_PIC_HEIGHT);
            Size mSize = params.getPictureSize();
            Log.d("getPicture", "w=" + mSize.width + " h=" + mSize.height);
        }

        // 设置Flash模式：off
        params.setFlashMode(Parameters.FLASH_MODE_OFF);
        // 设置颜色效果：none
        params.setColorEffect(Parameters.EFFECT_NONE);
        // 设置图像格式：JPEG
        params.setPictureFormat(ImageFormat.JPEG);
        // Sets the rate at which preview frames are received. This is the
        // target frame rate.
        params.setPreviewFrameRate(30);
        // None of the settings above take effect until this call.
        camera.setParameters(params);
		
		return camera;
	}
	
    /**
     * getOptimalPreviewSize:根据宽高比和预期在列表中找到最优的PreviewSize
     * 
     * @param sizes
     *            摄像头支持的PreviewSize列表
     * @param w
     *            预期的宽
     * @param h
     *            预期的高
     * @return 最优的PreviewSize
     */
    private static Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
        // The tolerance is an absolute difference of width/height ratios; for example, 1.33
        // against 1.78 differs by 0.45, so that size is skipped.
        double ASPECT_TOLERANCE = 0.4;
        if (sizes == null) {
            return null;
        }
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        // 计算预期的宽高比
        double targetRatio = (double) w / h;
        int targetHeight = h;
        // Among sizes within tolerance of the target ratio, the one whose height is nearest
        // targetHeight wins, and the strict < keeps the earliest of tied sizes. With w=1920 and
        // h=1080, 640x480 is skipped, and 1920x1080 (difference 0) beats 1280x720 (difference
        // 360).
        for (Size size : sizes) {
            // 查找尽可能接近宽高比的大小尺寸
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        if (optimalSize == null) {
            // Retry with a narrower aspect ratio tolerance
            ASPECT_TOLERANCE = 0.15;
            for (Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                    continue;
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        // This is the last resort when no size is near the ratio: minDiff is reset and the nearest
        // height wins regardless of shape. For target height 1080 among 800x600 and 1600x1200,
        // both ratios are off by 0.44, and 1600x1200 wins with a difference of 120 against 480.
        if (optimalSize == null) {
            // Cannot find one matching the aspect ratio, ignore the
            // requirement and take the closest height
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        // Null only for a null or empty list.
        return optimalSize;
    }

    /**
     * @return the front camera
     */
    public static Camera getFrontFacingCamera() {
        // Opens the first front camera and returns the static field. With no front camera, the
        // result is whatever that field held before, possibly null.
        int cameraId = -1;
        CameraInfo cameraInfo = new CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            // 获取到前置摄像头的cameraId，然后打开前置摄像头
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                camera = Camera.open(cameraId);
                camera.setDisplayOrientation(90);
                Parameters params = camera.getParameters();
                double targetRatio = (double) Talneno.deviceHeight / Talneno.deviceWidth;
                List<Size> sizeList = params.getSupportedPreviewSizes();
                List<Size> picSizeList = params.getSupportedPictureSizes();
                Size mPreviewSize = null;
                // The first front open chooses a preview size and also uses it as the picture
                // size; later opens reuse the cached pair without querying the lists.
                if (FRONT_PREVIEW_WIDTH == 0) {
                    mPreviewSize = getOptimalPreviewSize(sizeList, Talneno.deviceHeight, Talneno.deviceWidth);
                    if (mPreviewSize != null) {
                        FRONT_PREVIEW_WIDTH = mPreviewSize.width;
                        FRONT_PREVIEW_HEIGHT = mPreviewSize.height;
                        Log.d("setPreviewSize", "w=" + FRONT_PREVIEW_WIDTH + " h=" + FRONT_PREVIEW_HEIGHT);
                        params.setPreviewSize(FRONT_PREVIEW_WIDTH, FRONT_PREVIEW_HEIGHT);
                        params.setPictureSize(FRONT_PREVIEW_WIDTH, FRONT_PREVIEW_HEIGHT);
                    }
                } else {
                    Log.d("setPreviewSize", "w=" + FRONT_PREVIEW_WIDTH + " h=" + FRONT_PREVIEW_HEIGHT);
                    params.setPreviewSize(FRONT_PREVIEW_WIDTH, FRONT_PREVIEW_HEIGHT);
                    params.setPictureSize(FRONT_PREVIEW_WIDTH, FRONT_PREVIEW_HEIGHT);
                }
                
                // The picture size is cached separately; once set here, it overrides the
                // preview-sized picture set just above.
                if (FRONT_PIC_WIDTH == 0) {
                    Size mPictureSize = getOptimalPreviewSize(picSizeList, Talneno.deviceHeight, Talneno.deviceWidth);
                    if (mPreviewSize != null) {
                        FRONT_PIC_WIDTH = mPictureSize.width;
                        FRONT_PIC_HEIGHT = mPictureSize.height;
                        Log.d("setPictureSize", "w=" + FRONT_PIC_WIDTH + " h=" + FRONT_PIC_HEIGHT);
                        params.setPictureSize(FRONT_PIC_WIDTH, FRONT_PIC_HEIGHT);
                    }
                } else {
                    Log.d("setPictureSize", "w=" + FRONT_PIC_WIDTH + " h=" + FRONT_PIC_HEIGHT);
                    params.setPictureSize(FRONT_PIC_WIDTH, FRONT_PIC_HEIGHT);
                }
                
                // 设置Flash模式：off
                params.setFlashMode(Parameters.FLASH_MODE_OFF);
                // 设置颜色效果：none
                params.setColorEffect(Parameters.EFFECT_NONE);
                // 设置图像格式：JPEG
                params.setPictureFormat(ImageFormat.JPEG);
                // Sets the rate at which preview frames are received. This is the
                // target frame rate.
                params.setPreviewFrameRate(30);
                camera.setParameters(params);
                // Only the first front-facing camera found is opened and configured.
                break;
            }
        }
        return camera;
    }

    /**
     * @return the back camera
     */
    public static Camera getBackFacingCamera() {
        // Only the first back-facing camera found is opened; if none exists, the static field is
        // returned unchanged.
        int cameraId = -1;
        CameraInfo cameraInfo = new CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            // 获取到后置摄像头的cameraId，然后打开后置摄像头
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                camera = Camera.open(cameraId);

                camera.setDisplayOrientation(90);
                Parameters params = camera.getParameters();
                // Sizes come from the cache when BACK_PREVIEW_WIDTH is non-zero, which also holds
                // after a getCameraInstance call that found a preview size.
                if (BACK_PREVIEW_WIDTH == 0) {
                    List<Size> sizeList = params.getSupportedPreviewSizes();
                    List<Size> picSizeList = params.getSupportedPictureSizes();
                    // Device height is passed as the w argument, as in getCameraInstance, to match
                    // the 90-degree rotation.
                    Size op1 = getOptimalPreviewSize(sizeList, Talneno.deviceHeight, Talneno.deviceWidth);
                    Size op2 = getOptimalPreviewSize(picSizeList, Talneno.deviceHeight, Talneno.deviceWidth);

                    if (op1 != null) {
                        BACK_PREVIEW_WIDTH = op1.width;
                        BACK_PREVIEW_HEIGHT = op1.height;
                        Log.d("setPreview", "w=" + BACK_PREVIEW_WIDTH + " h=" + BACK_PREVIEW_HEIGHT);
                        params.setPreviewSize(BACK_PREVIEW_WIDTH, BACK_PREVIEW_HEIGHT);
                    }

                    if (op2 != null) {
                        BACK_PIC_WIDTH = op2.width;
                        BACK_PIC_HEIGHT = op2.height;
                        Log.d("setPicture", "w=" + BACK_PIC_WIDTH + " h=" + BACK_PIC_HEIGHT);
                        params.setPictureSize(BACK_PIC_WIDTH, BACK_PIC_HEIGHT);
                    }
                } else {
                    Log.d("setPreview", "w=" + BACK_PREVIEW_WIDTH + " h=" + BACK_PREVIEW_HEIGHT);
                    Log.d("setPicture", "w=" + BACK_PIC_WIDTH + " h=" + BACK_PIC_HEIGHT);
                    params.setPreviewSize(BACK_PREVIEW_WIDTH, BACK_PREVIEW_HEIGHT);
                    params.setPictureSize(BACK_PIC_WIDTH, BACK_PIC_HEIGHT);
                }
                // Unlike the front opener, only orientation and sizes are set here; flash, color
                // effect, format and frame rate stay as getParameters reported them.
                camera.setParameters(params);
                break;
            }
        }
        return camera;
    }

    /**
     * @return whether a camera with facing == CameraInfo.CAMERA_FACING_FRONT exists
     */
    public static boolean hasFrontFacingCamera() {
        boolean isExist = false;
        CameraInfo cameraInfo = new CameraInfo();
        // Only reads CameraInfo for each id; no camera is opened.
        for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }
}
