/*
 * Shows a splash page with a title and an image that slides in from the left. onCreateView
 * inflates the layout, widens the title's line spacing, and swaps in another drawable when the
 * manifest's CHANNEL metadata equals "XiaoMi". It then hides the image. startAnimation must run
 * after onCreateView, because it moves the inherited animatorImg field that onCreateView sets.
 */
package com.talneno.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talneno.me.Talneno;
import com.talneno.me.R;

public class Splash3Fragment extends BaseSplashFragment {
    private static final String TAG = Splash3Fragment.class.getSimpleName();

    private TextView titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_splash3, null);
        titleText = (TextView)view.findViewById(R.id.textView1);
        // The cast requires textView1's parent to be a LinearLayout; any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams)titleText.getLayoutParams();
        // The second argument, 1.0f, keeps the font's own line height. Only the added spacing from
        // Talneno.getCurrentDip(24) changes.
        titleText.setLineSpacing(Talneno.getCurrentDip(24), 1.0f);
        // animatorImg is not declared in this class; it is the inherited field that startAnimation
        // later moves.
        animatorImg = (ImageView)view.findViewById(R.id.imageView1);
        // Any failure is caught and printed, and the image keeps the drawable from the layout.
        // Examples are a null metaData bundle, or a missing CHANNEL key that leaves value null.
        try {
            ApplicationInfo appInfo = getActivity().getPackageManager()
                        .getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            Object value = appInfo.metaData.get("CHANNEL");
            // The comparison is exact and case-sensitive, so only "XiaoMi" selects the alternate
            // drawable.
            if (value.toString().equals("XiaoMi")) {
                animatorImg.setImageResource(R.drawable.img_splash_phone_buy_mi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The image stays GONE until onAnimationStart, so it is never seen at its resting position
        // before it slides in.
        animatorImg.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

    }

    @Override
    public void startAnimation() {
        // The image starts 500 px left of its laid-out position and moves 1 px per ms over 500 ms;
        // for example, at 250 ms translationX is -250.
        ObjectAnimator animateImg = ObjectAnimator.ofFloat(animatorImg, "translationX", -500f, 0f);
        animateImg.setInterpolator(new LinearInterpolator());
        animateImg.setDuration(500);

        animateImg.addListener(new Animator.AnimatorListener() {
                                   @Override
                                   public void onAnimationStart(Animator animator) {
                                       // The image becomes visible only as the animation begins,
                                       // while it is still offset by -500 px.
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
