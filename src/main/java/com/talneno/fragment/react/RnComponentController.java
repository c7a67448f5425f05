/*
 * Keeps a stack of React Native screens layered over a shared RelativeLayout. pushComponent parses
 * the request map, starts a ReactRootView for the named component over a colored background layer,
 * adds a temporary click-swallowing cover and slides the view in. popComponent slides the top view
 * out and, when the animation ends, removes its background, unmounts it and drops it from the
 * list. The views list and layout come from the caller, and the list's last element is treated as
 * the top screen. toBundle turns React props into the Bundle that startReactApplication takes.
 */
package com.talneno.fragment.react;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RnComponentController {

    private String TAG = RnComponentController.class.getSimpleName();

    /**
     * Pushed root views in push order; popComponent works on the last one, and each entry's tag
     * holds its background layout.
     */
    private ArrayList<View> viewsArray;
    private ReactInstanceManager reactInstanceManager;
    private RelativeLayout mainLayout;
    private Context mContext;
    /**
     * Props of the latest push, or null when the request had no "props" key.
     */
    private ReadableMap propMap;

    /**
     * Replaced by each push and pop; each listener captures the views it needs, so overwriting
     * this field leaves a running animation alone.
     */
    private AnimationSet set;
    boolean fromLeft;
    int backgroundColor;

    public RnComponentController(ArrayList<View> viewsArray, ReactInstanceManager reactInstanceManager, RelativeLayout mainLayout, Context mContext) {
        this.viewsArray = viewsArray;
        this.reactInstanceManager = reactInstanceManager;
        this.mainLayout = mainLayout;
        this.mContext = mContext;
    }

    public void pushComponent(ReadableMap readableMap) {
        if (Talneno.DEBUG_MODE) {
            Log.i("devlog", "readableMap : " + readableMap);
        }

        if(readableMap.hasKey("props")) {
            propMap = readableMap.getMap("props");
        } else {
            propMap = null;
        }

        try {
            // Parses the map's string form as JSON and reads its "NativeMap" object, so that
            // string must be JSON containing that key; the object is then reparsed from its own
            // string.
            JSONObject json = NBSJSONObjectInstrumentation.init(readableMap.toString()).getJSONObject("NativeMap");
            json = NBSJSONObjectInstrumentation.init(NBSJSONObjectInstrumentation.toString(json));
            // A missing "component" leaves the name empty, and the empty name is still passed to
            // startReactApplication.
            String className = "";
            if (json.has("component")) {
                className = json.getString("component");
            }

            fromLeft = false;
            if (json.has("fromLeft")) {
                // Key presence is checked in the JSON copy, but the value is read from the map
                // itself.
                fromLeft = readableMap.getBoolean("fromLeft");
            }

            // Defaults to the transparent color resource when no backgroundColor is given.
            backgroundColor = mContext.getResources().getColor(R.color.transparent);
            if (json.has("backgroundColor")) {
                backgroundColor = readableMap.getInt("backgroundColor");
            }

            final RelativeLayout bgLayout = new RelativeLayout(mContext);
            // Transparent cover that swallows clicks until the push animation ends
            final ImageView imageForCover = new ImageView(mContext);
            imageForCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                }
            });

            // Taps swallowed by the cover make no click sound.
            imageForCover.setSoundEffectsEnabled(false);

            final ReactRootView componentView = new ReactRootView(mContext);
            // An empty props map also reaches toBundle, which returns null for it.
            if(!(propMap == null)) {
                componentView.startReactApplication(reactInstanceManager, className, toBundle(propMap));
            } else {
                componentView.startReactApplication(reactInstanceManager, className);
            }

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bgLayout.setBackgroundColor(backgroundColor);
            bgLayout.setLayoutParams(param);
            componentView.setLayoutParams(param);
            imageForCover.setLayoutParams(param);
            componentView.setClickable(false);
            // Add order sets the z-order: background at the bottom, component above it, and the
            // cover on top so it catches touches during the slide.
            mainLayout.addView(bgLayout);
            mainLayout.addView(componentView);
            mainLayout.addView(imageForCover);

            // The tag lets popComponent find and remove this background together with the view.
            componentView.setTag(bgLayout);
            viewsArray.add(componentView);

            // Example: fromLeft true keeps in_from_left; false or missing switches to
            // in_from_right.
            Animation translateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_left);
            if(!fromLeft) {
                translateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_right);
            }
            // true makes the child animations share this set's interpolator.
            set = new AnimationSet(true);

            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removing the cover lets touches reach the new component.
                    mainLayout.removeView(imageForCover);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            set.addAnimation(translateAnimation);
            // Setting 1000 ms on the set applies it to the loaded child animation as well.
            set.setDuration(1000);
            componentView.startAnimation(set);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the stack is empty.
     */
    public void popComponent() {
        if (viewsArray.size() > 0) {
            Animation translateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.out_to_right);
            set = new AnimationSet(true);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The top entry is read when the animation ends; its background is removed,
                    // then the React app is unmounted and the view removed.
                    Object bgLayout = viewsArray.get(viewsArray.size() - 1).getTag();
                    if (bgLayout instanceof View) {
                        mainLayout.removeView((View) bgLayout);
                    }
                    ((ReactRootView) viewsArray.get(viewsArray.size() - 1)).unmountReactApplication();
                    mainLayout.removeView(viewsArray.get(viewsArray.size() - 1));
                    // List removal comes last because the lines above find the top entry through
                    // the list.
                    viewsArray.remove(viewsArray.get(viewsArray.size() - 1));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            set.addAnimation(translateAnimation);
            set.setDuration(1000);
            viewsArray.get(viewsArray.size() - 1).startAnimation(set);
        }
    }

    /**
     * Returns null for a null or empty map, so startReactApplication then gets no initial props.
     */
    public Bundle toBundle(ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        if (!iterator.hasNextKey()) {
            return null;
        }
        Bundle bundle = new Bundle();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType readableType = readableMap.getType(key);
            switch (readableType) {
                case Null:
                    // A JS null is stored as a null string under its key.
                    bundle.putString(key, null);
                    break;
                case Boolean:
                    bundle.putBoolean(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // Every number becomes a double: a prop of 3 arrives as 3.0.
                    bundle.putDouble(key, readableMap.getDouble(key));
                    break;
                case String:
                    bundle.putString(key, readableMap.getString(key));
                    break;
                case Map:
                    // Nested maps convert recursively; an empty nested map is stored as a null
                    // Bundle.
                    bundle.putBundle(key, toBundle(readableMap.getMap(key)));
                    break;
                case Array:
                    // This is not a JSONException, so an array prop propagates out of
                    // pushComponent before any view is added.
                    throw new UnsupportedOperationException("Arrays aren't supported yet.");
                default:
                    throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
            }

        }
        return bundle;
    }
}
