/*
 * Decides whether the slideshow pager takes a touch gesture away from its current page. When the
 * current fragment's view reports getImageOnBound, normal ViewPager interception runs, with
 * multi-pointer events cancelled and pointer errors swallowed. Otherwise, or when the pager does
 * not take the event, the gesture detector set by setGestureDetector decides. That detector must
 * be set before any touch events arrive.
 */
package com.yahoo.android.slideshow.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.android.slideshow.fragment.SlideshowFragment;

/**
 * A custom ViewPager for Slideshow (canvas).
 */
public class SlideshowPager extends ViewPager {
    public GestureDetector gestureDetector;

    public SlideshowPager(Context context) {
        super(context);
    }

    public SlideshowPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        FragmentStatePagerAdapter pagerAdapter = (FragmentStatePagerAdapter) getAdapter();
        // instantiateItem returns the fragment already shown at the current position, and this
        // cast assumes it is a SlideshowFragment.
        SlideshowFragment fragment = (SlideshowFragment) pagerAdapter.instantiateItem(this, getCurrentItem());
        if (fragment.getCurrentView().getImageOnBound()) {
            // Events with more than one pointer can make ViewPager throw
            // java.lang.IllegalArgumentException: pointerIndex out of range, so they are cancelled.
            if (motionEvent.getPointerCount() > 1) {
                motionEvent.setAction(MotionEvent.ACTION_CANCEL);
            }

            boolean intercepted;
            try {
                intercepted = super.onInterceptTouchEvent(motionEvent);
            } catch (IllegalArgumentException ex) {
                Log.e("SlideshowPager", ex.toString());
                // A swallowed error counts as not intercepted, so the gesture detector still sees
                // the event.
                intercepted = false;
            }
            if (!intercepted) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
            return true;
        }
        return gestureDetector.onTouchEvent(motionEvent);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

}
