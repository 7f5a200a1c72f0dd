/*
 * Lets a scrollable first child inside a ViewPager2 decide, per gesture, whether it or the pager
 * gets the drag. On construction it reads the touch slop and, before the first draw, looks for the
 * nearest ViewPager2 ancestor. onInterceptTouchEvent then sets the parent's disallow-intercept
 * flag from the drag's direction and distance, but returns the FrameLayout default result.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

/**
 * NestedScrollableHost intercepts touch events to provide nested scrolling
 * behavior within a ViewPager2.
 */
public class NestedScrollableHost extends FrameLayout {
    /**
     * Minimum scaled drag distance, in pixels, before a direction is decided; 0 until init runs.
     */
    public int touchSlop = 0;
    /**
     * Position of the last ACTION_DOWN, used as the origin of each move delta.
     */
    public float downX = 0;
    public float downY = 0;

    /**
     * Nearest ViewPager2 ancestor, or null if none was found; while null, touch handling skips
     * straight to the default.
     */
    public ViewPager2 viewPager;

    /**
     * Direction is a drag delta, so its sign is flipped: a finger moving left (negative delta)
     * checks whether the child can scroll toward positive offsets. The float is truncated to int,
     * and any orientation other than the two pager constants throws.
     */
    public final boolean canScrollInDirection(int orientation, float direction) {
        int coefficient = (int) -direction;
        View container = getChildAt(0);
        switch (orientation) {
            case ViewPager2.ORIENTATION_HORIZONTAL:
                return container.canScrollHorizontally(coefficient);
            case ViewPager2.ORIENTATION_VERTICAL:
                return container.canScrollVertically(coefficient);
            default:
                throw new IllegalArgumentException();
        }
    }

    public final void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Walk up the hierarchy to the nearest ViewPager2 ancestor
                View child = (View) getParent();
                // Stops at a ViewPager2 or at the top of the tree, where the parent is no longer a
                // View.
                while (child != null && !(child instanceof ViewPager2) && child.getParent() instanceof View) {
                    child = (View) child.getParent();
                }
                if (child instanceof ViewPager2) {
                    viewPager = (ViewPager2) child;
                }
                // The listener removes itself so the lookup runs once; returning false cancels
                // that one drawing pass.
                getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (viewPager != null) {
            int orientation = viewPager.getOrientation();
            // Only a child that can scroll along the pager's axis in at least one direction gets
            // this handling; otherwise the pager handles the gesture normally.
            if (canScrollInDirection(orientation, -1) || canScrollInDirection(orientation, 1)) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        // Blocks the parent from taking the gesture at touch-down, deferring the
                        // choice to the first move past the slop.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = motionEvent.getX() - downX;
                        float dy = motionEvent.getY() - downY;
                        boolean isHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL;

                        // The pager-axis delta is halved, so a drag counts as along the pager axis
                        // only when it is at least twice the cross-axis delta.
                        float scaledDx = Math.abs(dx) * (isHorizontal ? .5f : 1f);
                        float scaledDy = Math.abs(dy) * (isHorizontal ? 1f : .5f);

                        if (scaledDx > touchSlop || scaledDy > touchSlop) {
                            // Example, horizontal pager, slop 8: dx -30, dy 10 gives 15 and 10, a
                            // pager-axis drag, so the child is checked with -30; dy 20 instead
                            // gives 20 > 15, a cross-axis drag, and the parent may intercept.
                            if (isHorizontal == (scaledDy > scaledDx)) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                // The child keeps the gesture while it can still scroll this way;
                                // at its edge the parent may take over.
                                if (canScrollInDirection(orientation,
                                        isHorizontal ? dx : dy)) {
                                    getParent().requestDisallowInterceptTouchEvent(true);
                                }
                                else {
                                    getParent().requestDisallowInterceptTouchEvent(false);
                                }
                            }
                        }
                        break;
                }
            }
        }

        return super.onInterceptTouchEvent(motionEvent);
    }

    public NestedScrollableHost(@NonNull Context context) {
        super(context);
        init(context);
    }

    public NestedScrollableHost(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NestedScrollableHost(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NestedScrollableHost(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
}
