package com.yahoo.mobile.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Simple extension of ViewPager that allows the ability to lock and unlock the
 * control from allowing swipe gestures from moving.
 */
public class LockableViewPager extends ViewPager {
    /**
     * Read on every touch event, so a change takes effect from the next event, even in the middle
     * of a gesture.
     */
    public boolean lockSwipe = false;

    /**
     * Simple constructor.
     */
    public LockableViewPager(Context context) {
        super(context);
    }

    /**
     * Returns whether or not this viewpager is locked from receiving touch events.
     */
    public boolean isLocked() {
        return lockSwipe;
    }

    /**
     * Lock this viewpager such that it never receives touch events.
     */
    public void lock() {
        lockSwipe = true;
    }

    /**
     * Unlock this viewpager such that it's behavior is its default.
     */
    public void unlock() {
        lockSwipe = false;
    }

    /**
     * Needed for inflation from XML; the lock always starts off.
     */
    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overriding this to deny swipe touch events on the view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (lockSwipe) {
            // Not intercepting leaves the event to child views, so page content still gets touches
            // while paging is blocked.
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * Overriding this to deny swipe touch events on the view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockSwipe) {
            // Returning false declines the gesture, so no drag reaches the pager while locked.
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
