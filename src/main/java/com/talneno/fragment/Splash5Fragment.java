/*
 * Shows a splash page in one of two forms, chosen by a flag that setTransparent raises. By default
 * it inflates a title and an image and applies the same line spacing and CHANNEL metadata check as
 * the other splash page. It hides the image until startAnimation slides it in from the right. With
 * the flag set, it inflates a different layout on a solid background and assigns neither titleText
 * nor animatorImg.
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
import android.widget.TextView;

import com.talneno.me.Talneno;
import com.talneno.me.R;

public class Splash5Fragment extends BaseSplashFragment {
    private static final String TAG = Splash5Fragment.class.getSimpleName();
    /**
     * This flag is read only in onCreateView, so setTransparent must be called before the view is
     * created to have any effect. It is not stored in the fragment's arguments.
     */
    private boolean mIsTransparent = false;
    private TextView titleText;

    public void setTransparent() {
        mIsTransparent = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view;
        if (mIsTransparent) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_splash6, null);
            // 0xFF47AA83 is an ARGB value with alpha FF, so the background is fully opaque.
            view.setBackgroundColor(0xFF47AA83);
        } else {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_splash5, null);
            titleText = (TextView)view.findViewById(R.id.textView1);
            titleText.setLineSpacing(Talneno.getCurrentDip(24), 1.0f);
            animatorImg = (ImageView)view.findViewById(R.id.imageView1);
            // A null metaData bundle or a missing CHANNEL key throws inside the try block, is
            // printed, and leaves the layout's own drawable in place.
            try {
                ApplicationInfo appInfo = getActivity().getPackageManager()
                            .getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                Object value = appInfo.metaData.get("CHANNEL");
                if (value.toString().equals("XiaoMi")) {
                    animatorImg.setImageResource(R.drawable.img_splash_phone_shipped_mi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            animatorImg.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

    }

    @Override
    public void startAnimation() {
        // The image starts 500 px right of its resting position, mirroring the -500 start of the
        // other splash page, and reaches 0 after 500 ms at 1 px per ms.
        ObjectAnimator animateImg = ObjectAnimator.ofFloat(animatorImg, "translationX", 500f, 0f);
        animateImg.setInterpolator(new LinearInterpolator());
        animateImg.setDuration(500);

        animateImg.addListener(new Animator.AnimatorListener() {
                                   @Override
                                   public void onAnimationStart(Animator animator) {
                                       // Visibility flips here, so the image first appears at the
                                       // +500 px offset.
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
