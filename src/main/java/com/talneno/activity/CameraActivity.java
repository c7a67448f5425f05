/*
 * Builds a full-screen photo screen and passes user actions to a CameraView. onCreate sizes the
 * title bar, footer and preview from the device dimensions, then wires buttons that close the
 * screen, switch camera, toggle flash, toggle aspect and take the shot. onPause releases the
 * camera, and onResume asks the view to resume it when getCamera returns null. Taking a picture
 * passes cameraView as the JPEG callback; the view then reports back through successSnapshot,
 * which returns RESULT_OK and closes the screen. Each resume and pause is also reported to the
 * Umeng analytics agent.
 */
package com.talneno.activity;

import android.app.Activity;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.talneno.camera.CameraView;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.umeng.analytics.MobclickAgent;

public class CameraActivity extends FragmentActivity implements CameraView.CallBackListener {

	private ImageView		cameraImg;
	private ImageView		switchCameraImg;
	private ImageView		switchProportionImg;
	private ImageView		switchFlashImg;
	private TextView		cancelText;
	private CameraView		cameraView;
	private RelativeLayout	titleLayout;
	private RelativeLayout	footLayout;
	private LayoutParams	cameraViewParams;

	private boolean			isFlashOn		= false;
	private boolean			isFontCamera	= false;
	private boolean			isSquare		= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		titleLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
		footLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
		cameraView = (CameraView) findViewById(R.id.cameraView);
		switchCameraImg = (ImageView) findViewById(R.id.switch_camera);
		switchProportionImg = (ImageView) findViewById(R.id.switch_proportion);
		switchProportionImg.setVisibility(View.GONE);
		switchFlashImg = (ImageView) findViewById(R.id.switch_flash);
		cancelText = (TextView) findViewById(R.id.cancel);
		cameraImg = (ImageView) findViewById(R.id.imageView1);

		LayoutParams titleParams = (RelativeLayout.LayoutParams) titleLayout
				.getLayoutParams();
		// Title height is about 1/13.15 of the screen height, so a 1920 px tall screen gives 146
		// px.
		titleParams.height = (int) (Talneno.deviceHeight / 13.1506849);
		titleLayout.setLayoutParams(titleParams);

		LayoutParams cacnelParams = (RelativeLayout.LayoutParams) cancelText
				.getLayoutParams();
		// The cast binds to deviceHeight before the division, so this is integer division: 1920 /
		// 54 gives 35 px.
		cacnelParams.leftMargin = (int) Talneno.deviceHeight / 54;
		cancelText.setLayoutParams(cacnelParams);
		// The size is in raw pixels, so text scales with screen width: 1080 / 21.6 gives 50 px.
		cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Talneno.deviceWidth / 21.6));
		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera is released before finishing, so cancelling does not wait for onPause
				// to free it.
				cameraView.releaseCamera();
				finish();
			}
		});

		LayoutParams footParams = (RelativeLayout.LayoutParams) footLayout
				.getLayoutParams();
		footParams.height = Talneno.deviceHeight / 8;
		footLayout.setLayoutParams(footParams);

		LayoutParams switchCameraParams = (RelativeLayout.LayoutParams) switchCameraImg
				.getLayoutParams();
		// For a screen 1920 px tall this margin is 28 px; the proportion and flash buttons use the
		// same value so all three line up.
		switchCameraParams.bottomMargin = (int) (Talneno.deviceHeight / 68.5714286);
		switchCameraImg.setLayoutParams(switchCameraParams);
		switchCameraImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isFontCamera = !isFontCamera;
				cameraView.changeCamera();
			}
		});

		LayoutParams switchProportionParams = (RelativeLayout.LayoutParams) switchProportionImg
				.getLayoutParams();
		switchProportionParams.bottomMargin = (int) (Talneno.deviceHeight / 68.5714286);
		// About 1/4.9 of the screen height, so 391 px on a 1920 px screen, which places this
		// button to one side of the shutter; flash uses the same value as a left margin.
		switchProportionParams.rightMargin = (int) (Talneno.deviceHeight / 4.9);
		switchProportionImg.setLayoutParams(switchProportionParams);
		switchProportionImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSquare = !isSquare;
				if (isSquare) {
					LayoutParams params = (RelativeLayout.LayoutParams) cameraView
							.getLayoutParams();
					// Width is set to deviceWidth further down, so this height makes the preview
					// square; the other branch fills the parent again.
					params.height = Talneno.deviceWidth;
					cameraView.setLayoutParams(params);
					switchProportionImg.setImageResource(R.drawable.btn_takephoto_proportion_11);
				} else {
					LayoutParams params = (RelativeLayout.LayoutParams) cameraView
							.getLayoutParams();
					params.height = LayoutParams.MATCH_PARENT;
					cameraView.setLayoutParams(params);
					switchProportionImg.setImageResource(R.drawable.btn_takephoto_proportion_34);
				}
			}
		});

		LayoutParams switchFlashParams = (RelativeLayout.LayoutParams) switchFlashImg.getLayoutParams();
		switchFlashParams.bottomMargin = (int) (Talneno.deviceHeight / 68.5714286);
		switchFlashParams.leftMargin = (int) (Talneno.deviceHeight / 4.9);
		switchFlashImg.setLayoutParams(switchFlashParams);
		switchFlashImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flash mode is read, changed and written back through the camera's Parameters,
				// and the flag flips only after that, so it always tells which mode the next tap
				// replaces.
				if (isFlashOn) {
					Parameters params = cameraView.getCamera().getParameters();
					params.setFlashMode(Parameters.FLASH_MODE_OFF);
					cameraView.getCamera().setParameters(params);
					switchFlashImg.setImageResource(R.drawable.btn_takephoto_flash_close);
				} else {
					Parameters params = cameraView.getCamera().getParameters();
					params.setFlashMode(Parameters.FLASH_MODE_ON);
					cameraView.getCamera().setParameters(params);
					switchFlashImg.setImageResource(R.drawable.btn_takephoto_flash_open);
				}
				isFlashOn = !isFlashOn;
			}
		});

		cameraViewParams = (RelativeLayout.LayoutParams) cameraView
				.getLayoutParams();
		cameraViewParams.width = Talneno.deviceWidth;
		// The preview fills what the title and footer leave: 1920 - 146 - 240 gives 1534 px on a
		// 1920 px screen.
		cameraViewParams.height = Talneno.deviceHeight - titleParams.height
				- footParams.height;
		cameraView.setLayoutParams(cameraViewParams);

		cameraImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preview's height and width go to getCamera; the view itself is the JPEG
				// callback of takePicture, with no shutter or raw callback.
				cameraView.getCamera(cameraViewParams.height,
						cameraViewParams.width).takePicture(null, null,
						cameraView);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The runnable runs on the main thread after this method returns, so the preview is hidden
		// first and shown again about one second later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				cameraView.setVisibility(View.VISIBLE);
			}
		}, 1000);
		MobclickAgent.onResume(this);
		cameraView.setVisibility(View.INVISIBLE);
		// The camera is resumed only when getCamera returns null for the current preview size, as
		// it does after onPause has released it.
		if (cameraView.getCamera(cameraViewParams.height, cameraViewParams.width) == null) {
			cameraView.resumeCamera(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The camera is released on every pause so other apps can open it while this screen is in
		// the background.
		cameraView.releaseCamera();
		MobclickAgent.onPause(this);
	}

	@Override
	public void successSnapshot() {
		// CameraView calls this after a picture succeeds; the slide transition has to be set just
		// after finish so it applies to this exit.
		setResult(Activity.RESULT_OK);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
