/*
 * Builds the second splash page: it sizes the title and places the inherited animatorImg image 500
 * pixels down, and startAnimation later slides that image up into place. The image is swapped when
 * the app's CHANNEL meta-data matches one value. onCreateView must run before startAnimation,
 * because the animator targets the image reference set there.
 */
package com.talneno.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talneno.me.Talneno;
import com.talneno.me.R;

public class Splash2Fragment extends BaseSplashFragment {

	private static final String TAG = "Splash2Fragment";
	private TextView titleText;
	/**
	 * Used both as the initial position and as the animator's starting translationY, so the slide
	 * begins where the image already sits.
	 */
	private final static float START_POS_Y = 500;

	public Splash2Fragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_splash2, null);
		titleText = (TextView) v.findViewById(R.id.textView1);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleText.getLayoutParams();
		// The values 844 and 24 pass through Talneno.getCurrentDip rather than being used as raw
		// pixels.
		params.height = Talneno.getCurrentDip(844);
		titleText.setLineSpacing(Talneno.getCurrentDip(24), 1f);
		animatorImg = (ImageView) v.findViewById(R.id.imageView1);
		try {
			ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
			// If the meta-data or the CHANNEL key is absent, the resulting exception is caught and
			// the default image stays.
			Object value = ai.metaData.get("CHANNEL");
			if (value.toString().equals("XiaoMi")) {
				animatorImg.setImageResource(R.drawable.img_splash_phone_customizing_mi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Before layout the view's top is 0, so this setY amounts to a translationY of 500, which
		// matches the animator's start value.
		animatorImg.setY(START_POS_Y);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
	}

	@Override
	public void startAnimation() {
		Log.d("ani", "start ");
		// Moves translationY from 500 to 0 at a constant rate over 500 ms, after a 100 ms delay.
		ObjectAnimator animator = ObjectAnimator.ofFloat(animatorImg, "translationY", START_POS_Y, 0);
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(500);
		animator.setStartDelay(100);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The image is made visible when the animator reports its start.
				animatorImg.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		animator.start();

	}
}
