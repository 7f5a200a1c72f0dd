/*
 * Wraps one card view, always read as the first child, in a vertical scroll view that declines
 * drag moves that would go past its top or bottom. After every draw it works out whether the
 * content's bottom edge is showing, and `onTouchEvent` checks each move's direction against that
 * and against the scroll position. When the move is locked, the event is returned unhandled
 * instead of scrolling. Page-scroll offsets from the outside are forwarded to the child card.
 * Scrolling out also animates the view back to the top.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

public class LockableScrollView extends NestedScrollView {

    /**
     * Y of the previous touch event; the delta is measured move-to-move rather than from the down
     * point, and it stays -1 until the first ACTION_DOWN.
     */
    private float lastY = -1f;
    /**
     * Recomputed in draw, so it describes the last drawn frame; it is false until the first draw.
     */
    private boolean isReachBottom = false;
    private int positionInView;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    static final private int SCROLL_UP = 0;
    static final private int SCROLL_DOWN = 1;
    /**
     * SCROLL_UP is locked only at scroll offset 0, and SCROLL_DOWN only once the bottom is
     * showing; for example, at scrollY 0 a downward finger drag (content scrolling up) is refused.
     */
    private boolean isLocked(int direction) {
        if (getScrollY() == 0 && direction == SCROLL_UP) {
            return true;
        } else if (isReachBottom && direction == SCROLL_DOWN) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Falls back to generateDefaultLayoutParams when the card has no params yet; existing params
     * must be MarginLayoutParams or the cast throws.
     */
    public void addYouCardView(YouCardView youCardView) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) youCardView.cast().getLayoutParams();
        if (layoutParams == null) {
            layoutParams = generateDefaultLayoutParams();
        }

        View view = youCardView.cast();
        view.setClickable(false);
        addView(view, layoutParams);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Bottom is reached when content bottom equals scroll offset plus viewport height, e.g.
        // content 2000, height 800, scrollY 1200 gives 0 and sets the flag; any other scrollY
        // clears it.
        View contentView = getChildAt(0);
        int contentHeight = contentView.getBottom();
        int parentHeight = getHeight();
        int currentScrollY = getScrollY();
        isReachBottom = contentHeight - (currentScrollY + parentHeight) == 0;
    }

    public YouCardView getYouCardView() {
        return (YouCardView) getChildAt(0);
    }

    public int getPositionInView() {
        return positionInView;
    }

    /**
     * Dispatches to whichever of the two card kinds is the first child; any other child is
     * ignored.
     */
    public void onPageScrolledIn(int positionOffsetPixels) {
        View view = getChildAt(0);
        if (view instanceof YouCardView) {
            ((YouCardView) view).onScrolledIn(positionOffsetPixels);
        } else if (view instanceof BackCoverView) {
            ((BackCoverView) view).onScrolledIn(positionOffsetPixels);
        }
    }

    public void onPageScrolledOut(int positionOffsetPixels) {
        smoothScrollTo(0, 0); // scroll back to top
        View view = getChildAt(0);
        if (view instanceof YouCardView) {
            ((YouCardView) view).onScrolledOut(positionOffsetPixels);
        } else if (view instanceof BackCoverView) {
            ((BackCoverView) view).onScrolledOut(positionOffsetPixels);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        // The down event always reaches NestedScrollView so it can start tracking the gesture, and
        // it resets lastY so the first move's delta is not taken from an older gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = y;
            return super.onTouchEvent(ev);
        }

        // A negative delta means the finger moved up, which scrolls content down; a zero delta is
        // never locked.
        float dY = y - lastY;
        lastY = y;
        // Returning false without calling super keeps NestedScrollView from scrolling for this
        // event.
        if (dY < 0) {
            if (isLocked(SCROLL_DOWN)) {
                return false;
            }
        } else if (dY > 0) {
            if (isLocked(SCROLL_UP)) {
                return false;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setPositionInView(int index) {
        positionInView = index;
    }

}
