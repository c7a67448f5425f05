package com.talneno.controller;

import android.view.MotionEvent;

/**
 * Turns touch events into moves of one object of the canvas: one finger drags it, two fingers
 * scale it (uniformly or per axis, as the canvas asks) and rotate it around their midpoint. Each
 * time the number of fingers changes the gesture starts again from the object's current place, so
 * the object never jumps.
 */
public class MultiTouchController<T> {

    /**
     * Below this finger distance, in pixels, a pinch axis is too short to measure a scale from.
     */
    private static final float MIN_MULTITOUCH_SEPARATION = 30;

    private static final int MODE_NOTHING = 0, MODE_DRAG = 1, MODE_PINCH = 2;

    private MultiTouchObjectCanvas<T> objectCanvas;

    private PointInfo mCurrPt = new PointInfo();
    private PointInfo mStartPt = new PointInfo();
    private PositionAndScale mStartPosAndScale = new PositionAndScale();
    private PositionAndScale mNewPosAndScale = new PositionAndScale();

    private T selectedObject = null;
    private int mMode = MODE_NOTHING;

    public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
        this.objectCanvas = objectCanvas;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        mCurrPt.set(event);

        if (action == MotionEvent.ACTION_DOWN) {
            selectedObject = objectCanvas.getDraggableObjectAtPoint(mCurrPt);
            objectCanvas.selectObject(selectedObject, mCurrPt);
            anchor();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mMode = MODE_NOTHING;
            boolean handled = selectedObject != null;
            selectedObject = null;
            objectCanvas.selectObject(null, mCurrPt);
            return handled;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            anchor();
        } else if (action == MotionEvent.ACTION_MOVE) {
            performMove();
        }
        return selectedObject != null;
    }

    /**
     * Remembers the fingers and the object's place at the start of a drag or a pinch.
     */
    private void anchor() {
        if (selectedObject == null) {
            mMode = MODE_NOTHING;
            return;
        }
        mStartPt.set(mCurrPt);
        objectCanvas.getPositionAndScale(selectedObject, mStartPosAndScale);
        mMode = mCurrPt.numPoints >= 2 ? MODE_PINCH : (mCurrPt.numPoints == 1 ? MODE_DRAG : MODE_NOTHING);
    }

    private void performMove() {
        if (selectedObject == null || mMode == MODE_NOTHING) {
            return;
        }
        PositionAndScale start = mStartPosAndScale;
        float newX = start.xOff + mCurrPt.x - mStartPt.x;
        float newY = start.yOff + mCurrPt.y - mStartPt.y;
        float scale = start.scale;
        float scaleX = start.scaleX;
        float scaleY = start.scaleY;
        float angle = start.angle;

        if (mMode == MODE_PINCH) {
            // Ratios of the finger spread now to the spread when the pinch began.
            float ratio = 1, ratioX = 1, ratioY = 1;
            if (start.updateScale && mStartPt.diameter >= MIN_MULTITOUCH_SEPARATION) {
                ratio = mCurrPt.diameter / mStartPt.diameter;
            }
            if (start.updateScaleXY) {
                if (mStartPt.width >= MIN_MULTITOUCH_SEPARATION) {
                    ratioX = Math.max(mCurrPt.width, MIN_MULTITOUCH_SEPARATION) / mStartPt.width;
                }
                if (mStartPt.height >= MIN_MULTITOUCH_SEPARATION) {
                    ratioY = Math.max(mCurrPt.height, MIN_MULTITOUCH_SEPARATION) / mStartPt.height;
                }
            }
            float turn = start.updateAngle ? mCurrPt.angle - mStartPt.angle : 0;
            scale = start.scale * ratio;
            scaleX = start.scaleX * ratioX;
            scaleY = start.scaleY * ratioY;
            angle = start.angle + turn;

            // The object's centre keeps its place relative to the fingers: the vector from the
            // old midpoint to the centre is scaled and turned, then put at the new midpoint.
            float dx = (start.xOff - mStartPt.x) * (start.updateScaleXY ? ratioX : ratio);
            float dy = (start.yOff - mStartPt.y) * (start.updateScaleXY ? ratioY : ratio);
            double cos = Math.cos(turn);
            double sin = Math.sin(turn);
            newX = mCurrPt.x + (float) (dx * cos - dy * sin);
            newY = mCurrPt.y + (float) (dx * sin + dy * cos);
        }

        // A drag moves the object only, so its scales and angle are left as they are.
        boolean pinch = mMode == MODE_PINCH;
        mNewPosAndScale.set(newX, newY, pinch && start.updateScale, scale,
                pinch && start.updateScaleXY, scaleX, scaleY, pinch && start.updateAngle, angle);
        objectCanvas.setPositionAndScale(selectedObject, mNewPosAndScale, mCurrPt);
    }

    /**
     * The fingers down in one event: up to two of them, their midpoint, spread and angle.
     */
    public static class PointInfo {
        int numPoints;
        float[] xs = new float[2];
        float[] ys = new float[2];
        /**
         * Midpoint of the fingers, or the one finger's place.
         */
        float x, y;
        float diameter, width, height;
        /**
         * Angle of the line from the first finger to the second, in radians.
         */
        float angle;

        public PointInfo() {
        }

        /**
         * A finger lifting in this event (ACTION_POINTER_UP, ACTION_UP) no longer counts.
         */
        void set(MotionEvent event) {
            int action = event.getActionMasked();
            int liftedIndex = -1;
            if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                liftedIndex = event.getActionIndex();
            }
            numPoints = 0;
            for (int i = 0; i < event.getPointerCount() && numPoints < 2; i++) {
                if (i == liftedIndex) {
                    continue;
                }
                xs[numPoints] = event.getX(i);
                ys[numPoints] = event.getY(i);
                numPoints++;
            }
            if (numPoints == 0) {
                // All fingers are up: keep the last place of the lifted finger.
                x = event.getX();
                y = event.getY();
                diameter = width = height = angle = 0;
            } else if (numPoints == 1) {
                x = xs[0];
                y = ys[0];
                diameter = width = height = angle = 0;
            } else {
                x = (xs[0] + xs[1]) / 2;
                y = (ys[0] + ys[1]) / 2;
                float dx = xs[1] - xs[0];
                float dy = ys[1] - ys[0];
                width = Math.abs(dx);
                height = Math.abs(dy);
                diameter = (float) Math.sqrt(dx * dx + dy * dy);
                angle = (float) Math.atan2(dy, dx);
            }
        }

        public void set(PointInfo other) {
            numPoints = other.numPoints;
            xs[0] = other.xs[0];
            xs[1] = other.xs[1];
            ys[0] = other.ys[0];
            ys[1] = other.ys[1];
            x = other.x;
            y = other.y;
            diameter = other.diameter;
            width = other.width;
            height = other.height;
            angle = other.angle;
        }
    }

    /**
     * An object's centre, scales and angle (radians), with flags for which of them a gesture may
     * change.
     */
    public static class PositionAndScale {
        float xOff, yOff, scale, scaleX, scaleY, angle;
        boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale,
                        boolean updateScaleXY, float scaleX, float scaleY,
                        boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }
    }

    /**
     * The view whose objects are moved: it picks the object under a touch, reports and takes its
     * place, and may refuse a new place by returning false.
     */
    public interface MultiTouchObjectCanvas<T> {

        T getDraggableObjectAtPoint(PointInfo touchPoint);

        boolean pointInObjectGrabArea(PointInfo touchPoint, T obj);

        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        void selectObject(T obj, PointInfo touchPoint);
    }
}
