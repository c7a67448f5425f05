package com.talneno.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.talneno.me.Talneno;
import com.talneno.me.R;

/**
 * Fourth onboarding page. Its image drops in from above when startAnimation runs; like
 * Splash3Fragment, startAnimation must be called only after the view exists.
 */
public class Splash4Fragment extends BaseSplashFragment {
    private static final String TAG = Splash4Fragment.class.getSimpleName();

    private TextView titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_splash4, null);
        titleText = (TextView)view.findViewById(R.id.textView1);
        titleText.setLineSpacing(Talneno.getCurrentDip(24), 1.0f);
        animatorImg = (ImageView)view.findViewById(R.id.imageView1);
        // Hidden until the animation starts, so it doesn't show at rest before dropping in.
        animatorImg.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void startAnimation() {
        // Moves the image from 500 px above its layout position down to it, at constant speed
        // over 500 ms.
        ObjectAnimator animateImg = ObjectAnimator.ofFloat(animatorImg, "translationY", -500f, 0f);
        animateImg.setInterpolator(new LinearInterpolator());
        animateImg.setDuration(500);

        animateImg.addListener(new Animator.AnimatorListener() {
                                   @Override
                                   public void onAnimationStart(Animator animator) {
                                       animatorImg.setVisibility(View.VISIBLE);
                                   }

                                   @Override
                                   public void onAnimationEnd(Animator animator) {

                                   }

                                   @Override
                                   public void onAnimationCancel(Animator animator) {

                                   }

                                   @Override
                                   public void onAnimationRepeat(Animator animator) {

                                   }
                               });
        animateImg.start();
    }
}
