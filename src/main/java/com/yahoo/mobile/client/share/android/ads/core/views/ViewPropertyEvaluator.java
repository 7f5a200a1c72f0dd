package com.yahoo.mobile.client.share.android.ads.core.views;

import android.animation.IntEvaluator;
import android.view.View;
import android.view.ViewGroup;

import com.yahoo.mobile.client.share.android.ads.core.util.DisplayUtils;

/**
 * Abstract {@link android.animation.TypeEvaluator} that can be used for animating the dimensions/margins of views
 *
 */
public abstract class ViewPropertyEvaluator extends IntEvaluator {
    public final View view;

    public ViewPropertyEvaluator(View view) {
        this.view = view;
    }

    /**
     * Writes the interpolated value to the view as a side effect of evaluation. It then requests
     * layout so the change shows on the next frame. The value is still returned to the animator.
     */
    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        Integer offsetValue = super.evaluate(fraction, startValue, endValue);
        assignProperty(fraction, offsetValue);
        view.requestLayout();
        return offsetValue;
    }

    /**
     * Applies the evaluated value to the associated view
     *
     * @param fraction the current animation fraction
     * @param offsetValue the evaluated animation value
     */
    public abstract void assignProperty(float fraction, int offsetValue);

    /**
     * Helper class for animating a layout's height
     *
     */
    public static class HeightEvaluator extends ViewPropertyEvaluator {
        public HeightEvaluator(View view) {
            super(view);
        }

        @Override
        public void assignProperty(float fraction, int offsetValue) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Unless collapsing to zero, the final frame switches to WRAP_CONTENT instead of a fixed
            // pixel height, so later content changes can still resize the view.
            if (fraction == 1 && offsetValue != 0) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = offsetValue;
            }
        }
    }

    /**
     * Helper class for animating a layout's margins
     *
     */
    public static class MarginEvaluator extends ViewPropertyEvaluator {
        public final int  marginSide;

        public MarginEvaluator(View view, int marginSide) {
            super(view);
            this.marginSide = marginSide;
        }

        @Override
        public void assignProperty(float fraction, int offsetValue) {
            DisplayUtils.setMargin(view, marginSide, offsetValue);
        }
    }
}
