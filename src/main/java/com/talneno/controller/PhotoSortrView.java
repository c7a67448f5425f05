/*
 * Custom view that holds the editor's layers as two index-aligned lists, images and their element
 * types, and draws them in list order so later layers paint over earlier ones. Touch events go to
 * a MultiTouchController, which asks this view for the object to move and for its position and
 * scale. Only the selected layer is ever returned, so a gesture anywhere moves that layer. While a
 * finger is down, a layer whose centre is near the view centre snaps to it and a guide line is
 * drawn. Helpers report whether the border is covered and whether any layer is scaled past a fixed
 * limit.
 */
package com.talneno.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talneno.controller.MultiTouchController.PointInfo;
import com.talneno.controller.MultiTouchController.PositionAndScale;
import com.talneno.dao.EditorElement;
import com.talneno.me.Talneno;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class PhotoSortrView extends View implements
        MultiTouchController.MultiTouchObjectCanvas<MultiTouchEntity> {
    CallbackListener mListener;

    /**
     * Receives the current scale of Camera and Photo layers during touches, and a call when the
     * finger lifts.
     */
    public interface CallbackListener {
        void updateQualityPanel(float scaleX);

        void hideQualityPanel();
    }

    /**
     * Images and element types share indices, so every method that adds, removes or swaps layers
     * must change both lists together.
     */
    private ArrayList<ImageEntity> mImages = new ArrayList<ImageEntity>();
    private ArrayList<Integer> mElementTypes = new ArrayList<Integer>();

    private MultiTouchController<MultiTouchEntity> multiTouchController = new MultiTouchController<MultiTouchEntity>(
            this);
    private PointInfo currTouchPoint = new PointInfo();

    private boolean mShowDebugInfo = true;

    /**
     * Bit flags read in getPositionAndScale. 1 enables rotation with uniform scaling, 2 enables
     * separate x and y scaling without rotation, and 0 allows uniform scaling only.
     */
    private int mUIMode = UI_MODE_ROTATE;
    private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;

    /**
     * Index into both lists of the layer that touches move; it must be valid whenever the lists
     * are non-empty.
     */
    private int mSelectedLayer;

    public PhotoSortrView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PhotoSortrView(Context context) {
        this(context, null);
    }

    public PhotoSortrView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrayList<ImageEntity> getAllPhotoLayer() {
        return mImages;
    }


    /**
     * Appends the element on top of the stack and loads its image centred on the given point.
     */
    public void addEditorElement(Context context, EditorElement layout, int positionX, int positionY) {
        mElementTypes.add(layout.getType());
        mImages.add(layout.getOriginImageEntity());
        layout.getOriginImageEntity().load(context, positionX, positionY);
    }

    /**
     * Replaces the image at position but leaves its element type in place.
     */
    public void updateTextElement(Context context, int position, EditorElement element, int positionX, int positionY) {
        mImages.remove(position);
        mImages.add(position, element.getOriginImageEntity());

        element.getOriginImageEntity().load(context, positionX, positionY);
        ImageEntity im = element.getOriginImageEntity();


        // load created a fresh drawable, so alpha and colour are set on it again; the other
        // setters write back the values they have just read.
        im.setAlpha(im.getAlpha());
        im.setAngle(im.getAngle());
        im.setColor(im.getColor());
        im.setScaleX(im.getScaleX());
        im.setScaleY(im.getScaleY());
        im.setCenterX(im.getCenterX());
        im.setCenterY(im.getCenterY());
    }

    /**
     * Removes from both lists at the same index to keep them aligned, then redraws.
     */
    public void removePhotoLayout(Context context, int position) {
        ImageEntity img = mImages.get(position);
        img.unload();

        mImages.remove(position);
        mElementTypes.remove(position);
        invalidate();
    }

    public void unloadImages() {
        int n = mImages.size();
        for (int i = 0; i < n; i++) {
            ImageEntity image = mImages.get(i);
            image.unload();
        }
    }

    /**
     * Turns on antialiasing and bitmap filtering for every draw on the canvas, which smooths
     * scaled and rotated bitmaps.
     */
    private PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ImageEntity im;
        canvas.setDrawFilter(pfd);

        int n = mImages.size();
        for (int i = 0; i < n; i++) {
            im = mImages.get(i);
            // Guides are drawn before the image in each step, so that image and later ones paint
            // over the line.
            if (mIsPressing) {
                if (displayVerticalIndicator(im)) {
                    fgPaintSel.setARGB(255, 79, 189, 146);
                    fgPaintSel.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), fgPaintSel);
                }
                if (displayHorizontalIndicator(im)) {
                    fgPaintSel.setARGB(255, 79, 189, 146);
                    fgPaintSel.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, fgPaintSel);
                }
            }
            im.draw(canvas);
        }
    }

    // distance from the view center within which an image snaps to it
    private static float range = Talneno.deviceWidth / 108;

    /**
     * Checks whether the image centre lies within range of the view's vertical centre line. If so,
     * it snaps the horizontal bounds around that line as a side effect. Example: with range 10, a
     * centre at 545 in a view 1080 wide qualifies, and a width of 200 at scale 1.5 gives bounds
     * 390 to 690.
     */
    boolean displayVerticalIndicator(ImageEntity im) {
        float centerX = getWidth() / 2;
        boolean result = false;

        if (Math.abs(im.getCenterX() - centerX) < range) {

            float minX = centerX - im.getWidth() / 2 * im.getScaleX();
            float maxX = centerX + im.getWidth() / 2 * im.getScaleX();

            im.setMinX(minX);
            im.setMaxX(maxX);
            result = true;
        }
        return result;
    }

    /**
     * Same test and snapping for the horizontal centre line, moving the vertical bounds.
     */
    boolean displayHorizontalIndicator(ImageEntity im) {
        float centerY = getHeight() / 2;
        boolean result = false;
        if (Math.abs(im.getCenterY() - centerY) < range) {

            float minY = centerY - im.getHeight() / 2 * im.getScaleY();
            float maxY = centerY + im.getHeight() / 2 * im.getScaleY();
            im.setMinY(minY);
            im.setMaxY(maxY);
            result = true;
        }
        return result;
    }

    /**
     * Cycles the mode 1, 2, 0, 1 and redraws.
     */
    public void trackballClicked() {
        mUIMode = (mUIMode + 1) % 3;
        invalidate();
    }

    boolean mIsPressing = false;
    Bitmap tmp;
    Canvas tmpC;
    Paint tmpP;

    /**
     * With no types recorded, events go straight to the controller. Otherwise the selected layer's
     * type decides. BackgroundColor layers consume the event and never move. Camera and Photo
     * layers report their scale to the listener, which must be set by then. Every type that goes
     * on to the controller also tracks the pressed state for the guides.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;

        if (mElementTypes == null || mElementTypes.size() == 0 || mElementTypes.get(mSelectedLayer) == null) {
            return multiTouchController.onTouchEvent(event);
        } else {
            int type = mElementTypes.get(mSelectedLayer); //We need to filter here for for every type of background, frame
            if (type == EditorElement.BackgroundColor) {
                return true;
            }

            if (type == EditorElement.Camera || type == EditorElement.Photo) {
                float sX = mImages.get(mSelectedLayer).getScaleX();
                float sY = mImages.get(mSelectedLayer).getScaleY();
                if (type == EditorElement.Photo) {

                    // Photo bitmaps wider or taller than 4096 report half their scale, so scale 3
                    // shows as 1.5. Each getBitmap call makes a new copy.
                    if (mImages.get(mSelectedLayer).getBitmap().getWidth() > 4096 || mImages.get(mSelectedLayer).getBitmap().getHeight() > 4096) {
                        mListener.updateQualityPanel(sX / 2);

                    } else mListener.updateQualityPanel(sX);
                } else mListener.updateQualityPanel(sX);


                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mListener.hideQualityPanel();
                }
            }

            // Redrawing on release clears the guide lines, which are drawn only while pressing.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                mIsPressing = false;
                invalidate();
            } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mIsPressing = true;
            }

            handled = multiTouchController.onTouchEvent(event);

            return handled;
        }
    }

    public void setCallbackListener(CallbackListener listener) {
        mListener = listener;
    }

    /**
     * Each side is judged on its own, so different layers can cover different sides. A side counts
     * once any layer's rotated corners reach within 1 pixel of the matching Talneno.BODER_XY edge,
     * read as left, top, right, bottom. Example: with a left edge of 0, a corner at x 0.8 counts.
     * Every image must have been drawn once, since the rotated corners come from the matrix saved
     * in draw.
     */
    public boolean isBorderFilled() {

        /**
         * Check if every border is covered
         * or,
         * there is a layer of type 3 or 5
         */

        boolean left = false;
        boolean right = false;
        boolean bottom = false;
        boolean top = false;
        boolean fourth = false;

        for (int i = 0; i < mImages.size(); i++) {
            ImageEntity ie = mImages.get(i);

            float[] coord = ie.getRotatedCoordinate();

            if ((Collections.min(Arrays.asList(coord[0], coord[2], coord[4], coord[6])) <= Talneno.BODER_XY[0] + 1) || left)
            {
                left = true;
            }

            if ((Collections.min(Arrays.asList(coord[1], coord[3], coord[5], coord[7])) <= Talneno.BODER_XY[1] + 1) || top) {
                top = true;
            }

            if ((Collections.max(Arrays.asList(coord[0], coord[2], coord[4], coord[6])) >= Talneno.BODER_XY[2] - 1) || right) {
                right = true;
            }

            if ((Collections.max(Arrays.asList(coord[1], coord[3], coord[5], coord[7])) >= Talneno.BODER_XY[3] - 1) || bottom) {
                bottom = true;
            }

            if (mElementTypes.get(i) == 3 || mElementTypes.get(i) == 5) {
                fourth = true;
            }
        }

        return (left && right && bottom && top) || fourth;
    }

    /**
     * Returns true at the first Camera layer whose scaleX is above 1.34, or the first Photo layer
     * whose halved scaleX is above 1.34, which means a scaleX above 2.68. Other types are ignored.
     */
    public boolean hasLowQualityLayer() {
        boolean hasQuality = false;
        int i = 0;
        while (i < mImages.size()) {
            final int elementType = mElementTypes.get(i);
            if (elementType == EditorElement.Camera) {
                if (mImages.get(i).getScaleX() > 1.34) {
                    hasQuality = true;
                    break;
                }
            } else if (elementType == EditorElement.Photo) {
                if (mImages.get(i).getScaleX() / 2 > 1.34) {
                    hasQuality = true;
                    break;
                }
            }
            i++;
        }
        return hasQuality;
    }

    private boolean isOverlap(ImageEntity entity, float left, float top, float right, float bottom) {
        float xMin = Math.max(entity.getMinX(), left);
        float xMax = Math.min(entity.getMaxX(), right);
        float yMin = Math.max(entity.getMaxY(), bottom);
        float yMax = Math.min(entity.getMinY(), top);

        return (yMax - yMin) > 0 && (xMax - xMin) > 0;
    }

    private boolean isOverlap(ImageEntity entity, ImageEntity other) {
        float left = Math.max(entity.getMinX(), other.getMinX());
        float right = Math.min(entity.getMaxX(), other.getMaxX());
        float bottom = Math.max(entity.getMaxY(), other.getMaxY());
        float top = Math.min(entity.getMinY(), other.getMinY());
        return (top - bottom) > 0 && (right - left) > 0;
    }


    public void setDeviceImageResource(int[] res) {

    }


    public void setSelectedLayer(int i) {
        this.mSelectedLayer = i;
    }

    /**
     * Ignores the touch point and always offers the selected layer, or null when there are no
     * layers.
     */
    @Override
    public MultiTouchEntity getDraggableObjectAtPoint(PointInfo touchPoint) {
        if (mImages.size() == 0) return null;
        return mImages.get(mSelectedLayer);
    }

    Paint fgPaintSel = new Paint();

    @Override
    public void selectObject(MultiTouchEntity img, PointInfo touchPoint) {

    }

    /**
     * List.set returns the element it replaces, so the nested call swaps in one statement. For [A,
     * B] with 0 and 1, the inner call puts A at 1 and returns B, which the outer call puts at 0.
     */
    public void exchangePhotoPosition(int mFirstLayer, int mSecondLayer) {
        this.mImages.set(mFirstLayer,
                this.mImages.set(mSecondLayer, this.mImages.get(mFirstLayer)));
        this.invalidate();

        this.mElementTypes
                .set(mFirstLayer, this.mElementTypes.set(mSecondLayer,
                        this.mElementTypes.get(mFirstLayer)));
    }

    /**
     * Gives the controller the layer's centre, scales and angle, with flags taken from mUIMode.
     * The uniform scale is the mean of both axes, so scaleX 2 and scaleY 1 give 1.5.
     */
    @Override
    public void getPositionAndScale(MultiTouchEntity img,
                                    PositionAndScale objPosAndScaleOut) {

        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),
                (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (img.getScaleX() + img.getScaleY()) / 2,
                (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(), img.getScaleY(),
                (mUIMode & UI_MODE_ROTATE) != 0, img.getAngle());
    }

    /**
     * Records the touch point, applies the new values through setPos and redraws only when setPos
     * accepts them. Because of the cast, every object passed here must be an ImageEntity.
     */
    @Override
    public boolean setPositionAndScale(MultiTouchEntity img,
                                       PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        boolean ok = ((ImageEntity) img).setPos(newImgPosAndScale);
        if (ok) {
            invalidate();
        }
        return ok;
    }


    @Override
    public boolean pointInObjectGrabArea(PointInfo pt, MultiTouchEntity img) {
        return false;
    }
}
