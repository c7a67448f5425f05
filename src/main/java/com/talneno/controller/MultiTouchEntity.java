package com.talneno.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.talneno.controller.MultiTouchController.PositionAndScale;

/**
 * A layer that MultiTouchController can drag, scale and rotate. The centre, the scales and the
 * angle (radians) are the state; the bounds mMinX..mMaxY follow from them and the unscaled size.
 */
public abstract class MultiTouchEntity {

    protected boolean mFirstLoad = true;

    protected int mWidth, mHeight;

    protected int mDisplayWidth, mDisplayHeight;

    protected float mCenterX, mCenterY;

    protected float mScaleX, mScaleY;

    protected float mAngle;

    protected float mMinX, mMaxX, mMinY, mMaxY;

    protected float mStartMidX, mStartMidY;

    /**
     * A scaled side shorter than this, in pixels, is refused by setPos so a layer can't vanish.
     */
    private static final float MIN_SCALED_SIZE = 10;

    public MultiTouchEntity(Resources res) {
        getMetrics(res);
    }

    public abstract void draw(Canvas canvas);

    public abstract void unload();

    public abstract void load(Context context, float startMidX, float startMidY);

    protected void getMetrics(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        mDisplayWidth = metrics.widthPixels;
        mDisplayHeight = metrics.heightPixels;
    }

    /**
     * Takes the scale, the x/y scales and the angle only where the gesture updates them.
     */
    public boolean setPos(PositionAndScale newImgPosAndScale) {
        float scaleX = mScaleX;
        float scaleY = mScaleY;
        if (newImgPosAndScale.updateScaleXY) {
            scaleX = newImgPosAndScale.scaleX;
            scaleY = newImgPosAndScale.scaleY;
        } else if (newImgPosAndScale.updateScale) {
            scaleX = newImgPosAndScale.scale;
            scaleY = newImgPosAndScale.scale;
        }
        float angle = newImgPosAndScale.updateAngle ? newImgPosAndScale.angle : mAngle;
        return setPos(newImgPosAndScale.xOff, newImgPosAndScale.yOff, scaleX, scaleY, angle);
    }

    /**
     * Places the centre at (centerX, centerY) and recomputes the unrotated bounds. For a 200x100
     * image at scale 2 centred on (500,500) the bounds are 300..700 by 400..600.
     */
    public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
        float halfWidth = mWidth * scaleX / 2;
        float halfHeight = mHeight * scaleY / 2;
        if (mWidth > 0 && mHeight > 0
                && (halfWidth * 2 < MIN_SCALED_SIZE || halfHeight * 2 < MIN_SCALED_SIZE)) {
            return false;
        }
        mCenterX = centerX;
        mCenterY = centerY;
        mScaleX = scaleX;
        mScaleY = scaleY;
        mAngle = angle;
        mMinX = centerX - halfWidth;
        mMaxX = centerX + halfWidth;
        mMinY = centerY - halfHeight;
        mMaxY = centerY + halfHeight;
        return true;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getAngle() {
        return mAngle;
    }

    public float getMinX() {
        return mMinX;
    }

    public float getMaxX() {
        return mMaxX;
    }

    public float getMinY() {
        return mMinY;
    }

    public float getMaxY() {
        return mMaxY;
    }
}
