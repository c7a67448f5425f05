/*
 * Wraps one bitmap layer of the editor as an entity that can be moved, scaled and rotated. load
 * builds a BitmapDrawable from the bitmap and, on the first call, picks a starting scale from the
 * device height or width set beforehand, or else from the window size. It then hands position,
 * scales and angle to the inherited setPos. draw renders the drawable rotated about the centre of
 * its bounds and keeps the resulting canvas matrix, which getRotatedCoordinate later uses to map
 * the corners. Colour and alpha are kept in fields and applied again whenever the flip methods
 * replace the drawable.
 */
package com.talneno.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.talneno.me.Talneno;
import com.talneno.dao.EditorElement;

public class ImageEntity extends MultiTouchEntity {
    private static final double INITIAL_SCALE_FACTOR = 1;
    /**
     * Optional target height in view pixels; when set, load scales the bitmap to it. Null means
     * unset, and a set height wins over mDeviceWidthInView.
     */
    Float mDeviceHeightInView;
    Float mDeviceWidthInView;
    private static final String TAG = "txtImageEntity";
    /**
     * Hex colour string passed to Color.parseColor for the tint filter; it starts as white, which
     * under MULTIPLY leaves pixels unchanged because every channel is multiplied by 1.
     */
    private String mColor;
    /**
     * Drawable alpha from 0 to 255, starting fully opaque; draw also uses it for the Crops fill.
     */
    private int mAlpha;
    /**
     * Compared against EditorElement constants to choose the tint mode and whether draw adds the
     * Crops overlay.
     */
    private int mEditorElementType;
    /**
     * Canvas matrix captured in draw while the rotation is applied; it is null until draw has run,
     * so getRotatedCoordinate needs a prior draw.
     */
    private Matrix mMatrix;
    private Region protect;
    private Resources res;
    private Bitmap mBitmap;
    /**
     * Created in load, so draw, setColor, setAlpha and the flips need load to have run first.
     */
    private transient Drawable mDrawable;
    /**
     * Stores the bitmap, resources and type; no drawable exists until load.
     */
    public ImageEntity(final Bitmap bitmap,
                       final Resources res, final int EditorElementType) {
        super(res);
        mColor = "#ffffff";
        mAlpha = 255;
        mEditorElementType = 0;
        this.res = res;
        mBitmap = bitmap;
        this.mEditorElementType = EditorElementType;
    }

    public int getType() {
        return this.mEditorElementType;
    }

    /**
     * Translating to the centre, rotating, then translating back turns the drawable about the
     * centre of its bounds rather than the canvas origin. mAngle is in radians, so π/2 becomes 90
     * degrees. save and restore keep the rotation and the Crops clip from carrying over to later
     * layers.
     */
    @Override
    public void draw(final Canvas canvas) {
        canvas.save();
        final float centerX = (mMaxX + mMinX) / 2;
        final float centerY = (mMaxY + mMinY) / 2;
        mDrawable.setBounds((int) mMinX, (int) mMinY, (int) mMaxX,
                (int) mMaxY);
        canvas.translate(centerX, centerY);

        canvas.rotate((mAngle / (float) Math.PI) * 180);
        canvas.getClipBounds();
        canvas.translate(-centerX, -centerY);

        mDrawable.draw(canvas);

        int protectBound = 2;
        if (mEditorElementType == EditorElement.Crops) {
            int intColor = Color.parseColor(getColor());
            // The inner rectangle is inset by 2 pixels on each side, so a 2-pixel band just inside
            // the bounds is painted with the layer colour too.
            Rect r = new Rect((int) mMinX + protectBound, (int) mMinY + protectBound, (int) mMaxX - protectBound, (int) mMaxY - protectBound);

            // fill everything outside the inner rectangle with the layer color
            canvas.clipRect(r, Region.Op.DIFFERENCE);
            // The colour is combined with mAlpha, so the fill's opacity follows the layer alpha.
            canvas.drawColor(Talneno.adjustAlpha(intColor, mAlpha));
        }

        // Taken before restore so it still holds the translate and rotate applied above.
        mMatrix = canvas.getMatrix();
        canvas.restore();
    }


    @Override
    public void unload() {
    }

    public void setHeightByModel(Float deviceHeightInView) {
        this.mDeviceHeightInView = deviceHeightInView;

    }

    public void setWidthByModel(Float deviceWidthInView2) {
        this.mDeviceWidthInView = deviceWidthInView2;
    }


    /**
     * Writes the inherited display size fields, which dump reports.
     */
    public void setDisplayBound(int mDisplayWidth, int mDisplayHeight) {
        this.mDisplayWidth = mDisplayWidth;
        this.mDisplayHeight = mDisplayHeight;
    }

    /**
     * Must run before drawing because it creates the drawable; each call replaces any earlier
     * drawable, dropping its colour filter and alpha.
     */
    @Override
    public void load(final Context context, float startMidX, float startMidY) {

        final Resources res = context.getResources();

        // ================== Set initial size scale to larger window size of mBitmap ==================
        getMetrics(res);
        mStartMidX = startMidX;
        mStartMidY = startMidY;
        mDrawable = new BitmapDrawable(this.res, mBitmap);

        float scale;
        this.mWidth = mDrawable.getIntrinsicWidth();
        this.mHeight = mDrawable.getIntrinsicHeight();
        float x, y;
        float scaleX, scaleY;

        // Only the first load computes a fit. Later loads keep the centre, scales and angle
        // already held, so reloading does not reset a layer the user has moved.
        if (mFirstLoad) {
            x = startMidX;
            y = startMidY;

            Log.d(TAG, "Original Overlay Drawable w/h:" + this.mWidth + "/" + this.mHeight);


            // Set Overlay drawable's size equal to device size in Editor
            if (mDeviceHeightInView != null) {
                // Example: a view height of 800 over a drawable 400 tall gives scale 2. The same
                // scale goes to both axes, so the aspect ratio is kept.
                scale = mDeviceHeightInView / this.mHeight;
                Log.d(TAG, "scale to height of device image in Editor background : " + mDeviceHeightInView);
            } else if (mDeviceWidthInView != null) {
                scale = mDeviceWidthInView / this.mWidth;
                Log.d(TAG, "scale to height of device image in Editor background : " + mDeviceWidthInView);

            } else {
                // The start midpoints are half the window, so doubling them gives its size, and
                // taking the larger ratio makes the bitmap cover the window. Example: a 1080x1920
                // window and a 500x1000 drawable give max(2.16, 1.92) = 2.16.
                scale = Math.max(startMidX * 2 / this.mWidth,
                        startMidY * 2 / this.mHeight);
                Log.d(TAG, "scale to windows size : mDisplayWidth, mDisplayHeight:" + (startMidX * 2) + "," + (startMidY * 2));
            }

            Log.d(TAG, "scaleFactor final :" + String.valueOf(scale));
            scaleY = scale;
            scaleX = scale;

            // Cleared so that later loads take the else branch.
            mFirstLoad = false;
        } else {
            x = mCenterX;
            y = mCenterY;
            scaleX = mScaleX;
            scaleY = mScaleY;
            float angle = mAngle;

        }


        // Both branches arrive here with the current angle, which load itself never changes.
        setPos(x, y, scaleX, scaleY, this.mAngle);
    }


    public void setAngle(float newValue) {
        this.mAngle = newValue;
    }

    public int setWidth(int dp) {
        return this.mWidth;
    }

    public int setHeight(int dp) {
        return this.mHeight;
    }

    public void setScaleX(float scaleX) {
        mScaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        mScaleY = scaleY;
    }

    public void setMinX(float mMinX) {
        this.mMinX = mMinX;
    }

    public void setMaxX(float mMaxX) {
        this.mMaxX = mMaxX;
    }

    public void setMinY(float mMinY) {
        this.mMinY = mMinY;
    }

    public void setMaxY(float mMaxY) {
        this.mMaxY = mMaxY;
    }

    public void setCenterX(float mCenterX) {
        this.mCenterX = mCenterX;
    }

    public void setCenterY(float mCenterY) {
        this.mCenterY = mCenterY;
    }


    /**
     * Scaling x by -1 mirrors the image left to right, and the translate by the width moves it
     * back into positive coordinates. Both the stored bitmap and the drawable's bitmap are
     * mirrored. The colour filter and alpha are then set again, because the new BitmapDrawable
     * starts without them.
     */
    public void flipHpeizontal() {
        final Matrix flipHorizontalMatrix = new android.graphics.Matrix();
        flipHorizontalMatrix.setScale(-1, 1);
        flipHorizontalMatrix.postTranslate(mBitmap.getWidth(), 0);

        // flip the bitmap
        this.mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), flipHorizontalMatrix, false);
        Bitmap originBitmap = Talneno.drawableToBitmap(mDrawable);

        this.mDrawable = new BitmapDrawable(res, Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), flipHorizontalMatrix, false));
        // Camera and Photo layers use MULTIPLY, which tints while keeping image detail. Other
        // types use SRC_IN, which paints the colour wherever the image has alpha.
        if (mEditorElementType == EditorElement.Camera || mEditorElementType == EditorElement.Photo) {
            mDrawable.setColorFilter(Color.parseColor(mColor), PorterDuff.Mode.MULTIPLY);
        } else {
            mDrawable.setColorFilter(Color.parseColor(mColor), PorterDuff.Mode.SRC_IN);
        }
        mDrawable.setAlpha(mAlpha);
    }

    /**
     * Mirrors top to bottom in the same manner as flipHpeizontal, replacing both bitmaps and
     * restoring the filter and alpha.
     */
    public void flipVertical() {
        final Matrix flipHorizontalMatrix = new android.graphics.Matrix();
        flipHorizontalMatrix.setScale(1, -1);
        flipHorizontalMatrix.postTranslate(mBitmap.getWidth(), 0);

        // flip the bitmap
        this.mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), flipHorizontalMatrix, false);

        Bitmap originBitmap = Talneno.drawableToBitmap(mDrawable);

        this.mDrawable = new BitmapDrawable(res, Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), flipHorizontalMatrix, false));
        if (mEditorElementType == EditorElement.Camera || mEditorElementType == EditorElement.Photo) {
            mDrawable.setColorFilter(Color.parseColor(mColor), PorterDuff.Mode.MULTIPLY);
        } else {
            mDrawable.setColorFilter(Color.parseColor(mColor), PorterDuff.Mode.SRC_IN);
        }
        mDrawable.setAlpha(mAlpha);
    }


    /**
     * Sets the horizontal bounds and derives the centre as their midpoint: max 300 and min 100
     * give centre 200.
     */
    public void setPositionX(float maxX, float minX) {

        this.mMaxX = maxX;
        this.mMinX = minX;
        mCenterX = (mMaxX + mMinX) / 2;
    }

    public void setPositionY(float maxY, float minY) {

        this.mMaxY = maxY;
        this.mMinY = minY;
        mCenterY = (mMaxY + mMinY) / 2;
    }


    /**
     * Stores the colour and applies it at once. parseColor throws IllegalArgumentException for a
     * string it cannot parse, and by then mColor has already been changed.
     */
    public void setColor(String c) {
        Log.d("mod", this.mColor + "==>" + c);
        this.mColor = c;
        if (mEditorElementType == EditorElement.Camera || mEditorElementType == EditorElement.Photo) {
            mDrawable.setColorFilter(Color.parseColor(mColor), PorterDuff.Mode.MULTIPLY);
        } else
            mDrawable.setColorFilter(Color.parseColor(mColor), PorterDuff.Mode.SRC_IN);

    }

    /**
     * Applies the gold tint without storing it in mColor, so getColor still returns the earlier
     * colour and the next setColor or flip goes back to it.
     */
    public void setColorGold() {
        String goldColor = "#ffe766";


        if (mEditorElementType == EditorElement.Camera || mEditorElementType == EditorElement.Photo) {
            mDrawable.setColorFilter(Color.parseColor(goldColor), PorterDuff.Mode.MULTIPLY);
        } else mDrawable.setColorFilter(Color.parseColor(goldColor), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Stores the alpha and applies it to the current drawable; a later load creates a fresh
     * drawable without it.
     */
    public void setAlpha(int alpha) {
        this.mAlpha = alpha;
        this.mDrawable.setAlpha(this.mAlpha);
    }

    public int getAlpha() {
        return mAlpha;
    }

    public void setBitmap(Bitmap bm) {
        this.mBitmap = bm;
    }

    /**
     * Returns a new mutable copy in RGB_565, which has no alpha channel, so changes to the result
     * do not reach the stored bitmap.
     */
    public Bitmap getBitmap() {
        return this.mBitmap.copy(Bitmap.Config.RGB_565, true);
    }

    public String getColor() {
        return mColor;
    }

    public Drawable getDrawable() {

        return this.mDrawable;
    }

    /**
     * Replaces the drawable without applying the colour or alpha again.
     */
    public void setDrawableByBitmap(Bitmap bitmap) {
        this.mDrawable = new BitmapDrawable(this.res, bitmap);
    }

    @Override
    public String toString() {
        return "=======Dump ImageEntity=====\n"
                + "Color:" + mColor + "\n"
                + "=Angle" + mAngle;
    }

    public void dump(String className) {
        Log.d(className, "======dumping image entity=====");
        Log.d(className, "mCenterX=====" + mCenterX);
        Log.d(className, "mCenterY=====" + mCenterY);
        Log.d(className, "MinX=====" + mMinX);
        Log.d(className, "mMinY=====" + mMinY);
        Log.d(className, "mMaxX=====" + mMaxX);
        Log.d(className, "mMaxY=====" + mMaxY);
        Log.d(className, "mAlpha=====" + mAlpha);
        Log.d(className, "mAngle=====" + mAngle);
        Log.d(className, "mAngle=====" + mCenterX);
        Log.d(className, "mDisplayHeight=====" + mDisplayHeight);
        Log.d(className, "mDisplayWidth=====" + mDisplayWidth);
    }


    /**
     * A BitmapDrawable hands back its own bitmap rather than a copy. Any other drawable is
     * rendered into a new ARGB_8888 bitmap of its intrinsic size. A size of zero or less, as with
     * drawables that have no intrinsic size, is raised to 1 so createBitmap gets valid dimensions.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {

            int width = drawable.getIntrinsicWidth();
            width = width > 0 ? width : 1;
            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;

            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Returns eight values, the x,y pairs of the corners top-left, top-right, bottom-right and
     * bottom-left. They are mapped through the matrix from the last draw into screen coordinates,
     * so the rotation is included.
     */
    public float[] getRotatedCoordinate() {
        float[] pts = new float[]
                {mMinX, mMinY,
                        mMaxX, mMinY,
                        mMaxX, mMaxY,
                        mMinX, mMaxY};
        mMatrix.mapPoints(pts);
        return pts;
    }
}
