/*
 * Static helpers that play a one-shot alpha or translate animation on a view and set its
 * visibility to match. Entry methods make the view VISIBLE before starting the animation, and exit
 * methods start the animation and then hide the view straight away. Horizontal slides use the
 * view's current width and a fixed 300 ms duration, while vertical slides use its current height
 * and a duration the caller passes. The fill-after flag goes straight to the animation and decides
 * whether the end transform stays applied after it finishes.
 */
package com.talneno.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
	/**
	 * Duration in milliseconds for the four horizontal slides; the vertical ones take theirs as a
	 * parameter.
	 */
	private final static int DURATION_TIME=300;
	/**
	 * Visibility is set before starting so the fading view is drawn at all; no duration is set
	 * here, so the animation keeps the Animation default.
	 */
	public static void slideFadeIn(View view,boolean isFillAfter){
		view.setVisibility(View.VISIBLE);
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setFillAfter(isFillAfter);
		view.startAnimation(anim);
	}
	public static void slideFadeout(View view,boolean isFillAfter){
		AlphaAnimation anim=new AlphaAnimation(1f, 0f);
		anim.setFillAfter(isFillAfter);
		view.startAnimation(anim);
		view.setVisibility(View.GONE);
	}
	public static void slideFromLeft(View view,boolean isFillAfter){
		view.setVisibility(View.VISIBLE);
		// Offsets are pixels relative to the laid-out position: the view starts one full width to
		// the left (width 200 starts at x = -200) and ends at 0. Before layout getWidth() is 0, so
		// there is no movement.
		TranslateAnimation anim = new TranslateAnimation(-view.getWidth(),0f,0f,0f);
		anim.setDuration(DURATION_TIME);
		anim.setFillAfter(isFillAfter);
		view.startAnimation(anim);
	}
	public static void slideFromRight(View view,boolean isFillAfter){
		view.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(view.getWidth(),0f,0f,0f);
		anim.setDuration(DURATION_TIME);
		anim.setFillAfter(isFillAfter);
		view.startAnimation(anim);
	}
	public static void slideToRight(View view,boolean isFillAfter){
		// Moves from 0 to +width, out past the right edge; visibility is changed right after the
		// animation is started, not when it ends.
		TranslateAnimation anim = new TranslateAnimation(0f,view.getWidth(),0f,0f);
		anim.setDuration(DURATION_TIME);
		anim.setFillAfter(isFillAfter);
		view.startAnimation(anim);
		view.setVisibility(View.GONE);
	}
	public static void slideToLeft(View view,boolean isFillAfter){
		TranslateAnimation anim = new TranslateAnimation(0f,-view.getWidth(),0f,0f);
		anim.setDuration(DURATION_TIME);
		anim.setFillAfter(isFillAfter);
		view.startAnimation(anim);
		view.setVisibility(View.GONE);
	}
	
	public static void slideToBottom(View view,boolean isFillAfter,int duration){
		TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f, view.getHeight());
		anim.setDuration(duration);
		anim.setFillAfter(isFillAfter);
		view.startAnimation(anim);
		view.setVisibility(View.GONE);
	}
	
	public static void slideToTop(View view,boolean isFillAfter,int duration){
		// Ends INVISIBLE rather than GONE, so the view keeps its space in the layout, unlike
		// slideToBottom.
		TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f, -view.getHeight());
		anim.setDuration(duration);
		anim.setFillAfter(isFillAfter);
		view.startAnimation(anim);
		view.setVisibility(View.INVISIBLE);
	}
	
	public static void slideFromTop(View view,boolean isFillAfter,int duration){
		view.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(0f, 0f, -view.getHeight(),0f);
		anim.setDuration(duration);
		anim.setFillAfter(isFillAfter);
		view.startAnimation(anim);
	}
	
	public static void slideFromBottom(View view,boolean isFillAfter,int duration){
		view.setVisibility(View.VISIBLE);
		// Starts one height below (height 120 starts at y = 120) and slides up to its laid-out
		// position.
		TranslateAnimation anim = new TranslateAnimation(0f, 0f, view.getHeight(),0f);
		anim.setDuration(duration);
		anim.setFillAfter(isFillAfter);
		view.startAnimation(anim);
	}

}
