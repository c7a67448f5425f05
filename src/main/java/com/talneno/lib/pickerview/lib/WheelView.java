/*
 * Draws adapter items as a vertical wheel and turns them by touch. A drag feeds finger movement to
 * scrollBy, which shifts scrollOffset and moves currentItem whenever the shift passes half an
 * item. On release the Scroller flings, and computeScroll feeds its movement to scrollBy frame by
 * frame until it stops, then snaps the offset to 0. Together, currentItem and scrollOffset decide
 * where onDraw places each item. A non-null velocityTracker marks a finger on the wheel and keeps
 * computeScroll idle.
 */
package com.talneno.lib.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts from a WheelAdapter. The current item sits in the middle between two
 * lines; dragging or flinging turns the wheel, which stops with an item in the middle. Changing
 * listeners hear every change of the current item, scrolling listeners the start and end of a
 * turn.
 */
public class WheelView extends View {
    /**
     * The height is measured for five items; onDraw draws one more on each side so items sliding
     * in are visible.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int TEXT_COLOR = 0xFF999999;
    private static final int CURRENT_TEXT_COLOR = Color.BLACK;
    private static final int LINE_COLOR = 0xFFD8DCDF;

    private WheelAdapter adapter;
    /**
     * This stays within 0..count-1 when there are items and is 0 when there are none; setAdapter,
     * setCurrentItem and scrollBy all keep it so.
     */
    private int currentItem = 0;
    /** How far, in pixels, the items are drawn shifted from their resting place. */
    private float scrollOffset = 0;
    private float lastTouchY;
    private boolean isScrolling = false;
    /**
     * Holds the last Scroller y fed to scrollBy. The fling starts at 0, so this is reset to 0 with
     * it, and each frame passes only the difference.
     */
    private int lastScrollerY;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    /**
     * This is non-null only from the first touch event until ACTION_UP or ACTION_CANCEL.
     */
    private VelocityTracker velocityTracker;

    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The size is 18 scaled pixels, so the text follows the user's font size; item height and
        // wheel width derive from it.
        textPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(LINE_COLOR);
        // The lines are one density-independent pixel wide.
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shows the adapter's items; the current item is kept if it still exists, else becomes the
     * last one.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Any fling over the old items is stopped and the shift is dropped, so the new list starts
        // at rest. Clamping the current item (7 becomes 2 for three items, or 0 for none) does not
        // notify changing listeners.
        scroller.forceFinished(true);
        scrollOffset = 0;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        // The width depends on the adapter's longest item, so the view is measured again.
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no items the call is ignored and currentItem stays as it was.
        if (count == 0) {
            return;
        }
        // The index is clamped to the items, so 9 becomes 4 for five items, and listeners hear
        // only a real change. scrollOffset is left as it is.
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        // For example, a text size of 36 px gives 79 px (79.2 truncated).
        return (int) (textPaint.getTextSize() * 2.2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        // This leaves room for at least four digit widths plus half again as margin: a longest
        // item of 2 still gives 4 × the width of "0" × 1.5.
        int width = (int) (Math.max(maxLength, 4) * textPaint.measureText("0") * 1.5f) + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so this shift centres the glyphs on y rather
        // than putting the baseline there.
        float baselineShift = -(fm.ascent + fm.descent) / 2;

        int count = getItemsCount();
        // This gives 3 for five visible items: the current item and three on each side, one more
        // than fit, so partly shifted items are drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            float y = centerY + (i - currentItem) * itemHeight + scrollOffset;
            String text = adapter.getItem(i);
            // Only the item within half an item of the middle, between the two lines drawn below,
            // is black.
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? CURRENT_TEXT_COLOR : TEXT_COLOR);
            canvas.drawText(text == null ? "" : text, centerX, y + baselineShift, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            // Returning false when there are no items leaves the touch to other views.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            scroller.forceFinished(true);
            lastTouchY = event.getY();
            // This stops the parent from taking over the gesture as its own scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            // Scroll listeners hear the start on the first move only; a tap without any move
            // starts scrolling on release instead.
            startScrolling();
            scrollBy(event.getY() - lastTouchY);
            lastTouchY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The velocity is in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            int velocity = (int) velocityTracker.getYVelocity();
            velocityTracker.recycle();
            // Clearing the tracker is what lets computeScroll run the fling.
            velocityTracker = null;
            startScrolling();
            lastScrollerY = 0;
            // The fling starts at 0 with vertical bounds wide enough never to stop it; scrollBy
            // applies the wheel's own ends.
            scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            invalidate();
            break;
        }
        return true;
    }

    private void startScrolling() {
        if (!isScrolling) {
            isScrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Shifts the items by dy pixels (down is positive); each whole item height passed makes the
     * item above (or below) current. The wheel doesn't turn past its first or last item.
     */
    private void scrollBy(float dy) {
        int itemHeight = getItemHeight();
        scrollOffset += dy;
        // Example with itemHeight 80: an offset of 0 plus dy 50 gives 50, and 0.625 rounds to 1.
        // The item above becomes current and the offset drops to -30, so the drawing stays where
        // the finger put it.
        int itemsPassed = Math.round(scrollOffset / itemHeight);
        int newItem = currentItem - itemsPassed;
        int count = getItemsCount();
        if (newItem < 0) {
            // At the first item the wheel passes only as many items as exist: with current 1 and
            // itemsPassed 3, it passes just 1.
            itemsPassed = currentItem;
            newItem = 0;
        } else if (newItem >= count) {
            itemsPassed = currentItem - (count - 1);
            newItem = count - 1;
        }
        scrollOffset -= itemsPassed * itemHeight;
        // At either end the wheel only gives a little (half an item).
        if (newItem == 0 && scrollOffset > itemHeight / 2f) {
            scrollOffset = itemHeight / 2f;
        } else if (newItem == count - 1 && scrollOffset < -itemHeight / 2f) {
            scrollOffset = -itemHeight / 2f;
        }
        if (newItem != currentItem) {
            int old = currentItem;
            currentItem = newItem;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Nothing happens while the finger is down or when no turn is in progress.
        if (!isScrolling || velocityTracker != null) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Only the difference since the last frame is applied, since scrollBy adds to the
            // offset.
            scrollBy(y - lastScrollerY);
            lastScrollerY = y;
            // Stop the fling once it is pinned at an end.
            if ((currentItem == 0 && scrollOffset > 0) || (currentItem == getItemsCount() - 1 && scrollOffset < 0)) {
                scroller.forceFinished(true);
            }
            // This asks for the next frame, which calls computeScroll again.
            postInvalidateOnAnimation();
        } else {
            // Settle with the current item exactly in the middle.
            scrollOffset = 0;
            isScrolling = false;
            invalidate();
            for (OnWheelScrollListener listener : scrollingListeners) {
                // Listeners hear the end only after the offset has been snapped to 0.
                listener.onScrollingFinished(this);
            }
        }
    }
}
