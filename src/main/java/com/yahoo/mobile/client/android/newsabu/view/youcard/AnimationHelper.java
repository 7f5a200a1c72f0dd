/*
 * Animates views into and out of view as a card scrolls, either by scale plus alpha or by
 * horizontal translation plus alpha. The entry methods fix the constants (scale 0.45 to 1, alpha
 * 0.1 to 1, 320 ms) and hand each view to a per-view method. That view gets either no delay or its
 * index times an interval from determineStartDelayInterval, so the views start one after another.
 * The per-view methods branch on layoutDirection. In RTL, scroll-in animates and scroll-out snaps
 * to the final state. In any other direction, scroll-in snaps to the final state and scroll-out
 * runs a reversed animation at half duration. setInitialScaleAndAlpha and
 * setInitialXAtRightOutside put views into the starting state.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

public class AnimationHelper {
    public static void onScrolledInScale(int layoutDirection, View... views) {
        // no start delay, all views animate together
        long startDelayInterval = 0;

        float initialScale = 0.45f;
        float finalScale = 1.0f;
        float initialAlpha = 0.1f;
        float finalAlpha = 1.0f;
        long duration = 320;

        // Every view gets delay 0. In RTL they all start together; otherwise each view just snaps
        // to full scale and alpha.
        for (int i = 0; i < views.length; i++) {
            onScrolledInScale(views[i], layoutDirection, initialScale, finalScale, initialAlpha,
                    finalAlpha, duration, startDelayInterval);
        }
    }

    public static void onScrolledInScaleSequential(int layoutDirection, View... views) {
        // calculate start delay interval based on the number of views
        long startDelayInterval = determineStartDelayInterval(views.length);

        float initialScale = 0.45f;
        float finalScale = 1.0f;
        float initialAlpha = 0.1f;
        float finalAlpha = 1.0f;
        long duration = 320;

        // The delay grows with the index. With three views the interval is 160 ms, so they start
        // at 0, 160 and 320 ms. With five views it is 40 ms, giving 0, 40, 80, 120 and 160 ms.
        for (int i = 0; i < views.length; i++) {
            onScrolledInScale(views[i], layoutDirection, initialScale, finalScale, initialAlpha,
                    finalAlpha, duration, startDelayInterval * i);
        }
    }

    public static void onScrolledOutScaleSequential(int layoutDirection, View... views) {
        // calculate start delay interval based on the number of views
        long startDelayInterval = determineStartDelayInterval(views.length);

        float initialScale = 0.45f;
        float finalScale = 1.0f;
        float initialAlpha = 0.1f;
        float finalAlpha = 1.0f;
        long duration = 320;

        // The same in-values are passed here; onScrolledOutScale runs them in reverse, from final
        // back to initial.
        for (int i = 0; i < views.length; i++) {
            onScrolledOutScale(views[i], layoutDirection, initialScale, finalScale, initialAlpha,
                    finalAlpha, duration, startDelayInterval * i);
        }
    }

    public static void onScrolledOutScale(int layoutDirection, View... views) {
        // no start delay, all views animate together
        long startDelayInterval = 0;

        float initialScale = 0.45f;
        float finalScale = 1.0f;
        float initialAlpha = 0.1f;
        float finalAlpha = 1.0f;
        long duration = 320;

        // For a non-RTL layout, all views shrink and fade together over 160 ms. In RTL they are
        // set to full scale and alpha instead.
        for (int i = 0; i < views.length; i++) {
            onScrolledOutScale(views[i], layoutDirection, initialScale, finalScale, initialAlpha,
                    finalAlpha, duration, startDelayInterval);
        }
    }

    public static void onScrolledInTranslateXSequential(int layoutDirection, int containerWidth,
                                                        ViewGroup field) {
        // calculate start delay interval based on the number of children
        int fieldChildSize = field.getChildCount();
        // The interval comes from the child count. A ViewGroup with no children animates nothing,
        // and field itself is never animated, only its direct children in index order.
        long startDelayInterval = determineStartDelayInterval(fieldChildSize);

        float slideInTranslationX = 0f;

        float initialAlpha = 0.1f;
        float finalAlpha = 1.0f;
        long duration = 320;

        for (int i = 0; i < fieldChildSize; i++) {
            // containerWidth is passed as the slide start point and 0 as the target. So in RTL
            // each child moves from containerWidth back to its laid-out position.
            onScrolledInTranslateX(field.getChildAt(i), layoutDirection, containerWidth,
                    slideInTranslationX, initialAlpha, finalAlpha, duration, startDelayInterval * i);
        }
    }

    public static void onScrolledOutTranslateXSequential(int layoutDirection, int containerWidth,
                                                         ViewGroup field) {
        // calculate start delay interval based on the number of children
        int fieldChildSize = field.getChildCount();
        long startDelayInterval = determineStartDelayInterval(fieldChildSize);

        float slideOutTranslationX = 0f;

        float initialAlpha = 0.1f;
        float finalAlpha = 1.0f;
        long duration = 320;

        for (int i = 0; i < fieldChildSize; i++) {
            // With these arguments, a non-RTL child moves from 0 out to containerWidth and fades
            // to 0.1 over 160 ms.
            onScrolledOutTranslateX(field.getChildAt(i), layoutDirection, containerWidth,
                    slideOutTranslationX, initialAlpha, finalAlpha, duration, startDelayInterval * i);
        }
    }

    /**
     * This does the same as the ViewGroup overload but over the given views, with the interval
     * based on views.length.
     */
    public static void onScrolledInTranslateXSequential(int layoutDirection, int containerWidth,
                                                        View... views) {
        // calculate start delay interval based on the number of views
        long startDelayInterval = determineStartDelayInterval(views.length);

        float slideInTranslationX = 0f;

        float initialAlpha = 0.1f;
        float finalAlpha = 1.0f;
        long duration = 320;

        for (int i = 0; i < views.length; i++) {
            onScrolledInTranslateX(views[i], layoutDirection, containerWidth, slideInTranslationX,
                    initialAlpha, finalAlpha, duration, startDelayInterval * i);
        }
    }

    public static void onScrolledInTranslateX(int layoutDirection, int containerWidth, View... views) {
        // no start delay, all views animate together
        long startDelayInterval = 0;

        float slideInTranslationX = 0f;

        float initialAlpha = 0.1f;
        float finalAlpha = 1.0f;
        long duration = 320;

        for (int i = 0; i < views.length; i++) {
            onScrolledInTranslateX(views[i], layoutDirection, containerWidth, slideInTranslationX,
                    initialAlpha, finalAlpha, duration, startDelayInterval);
        }
    }

    /**
     * This matches the ViewGroup scroll-out overload, but over the given views.
     */
    public static void onScrolledOutTranslateXSequential(int layoutDirection, int containerWidth,
                                                         View... views) {
        // calculate start delay interval based on the number of views
        long startDelayInterval = determineStartDelayInterval(views.length);

        float slideOutTranslationX = 0f;

        float initialAlpha = 0.1f;
        float finalAlpha = 1.0f;
        long duration = 320;

        for (int i = 0; i < views.length; i++) {
            onScrolledOutTranslateX(views[i], layoutDirection, containerWidth, slideOutTranslationX,
                    initialAlpha, finalAlpha, duration, startDelayInterval * i);
        }
    }

    public static void onScrolledOutTranslateX(int layoutDirection, int containerWidth, View... views) {
        // no start delay, all views animate together
        long startDelayInterval = 0;

        float slideOutTranslationX = 0f;

        float initialAlpha = 0.1f;
        float finalAlpha = 1.0f;
        long duration = 320;

        for (int i = 0; i < views.length; i++) {
            onScrolledOutTranslateX(views[i], layoutDirection, containerWidth, slideOutTranslationX,
                    initialAlpha, finalAlpha, duration, startDelayInterval);
        }
    }

    /**
     * These values match the start values of the scale-in animation (0.45 scale, 0.1 alpha).
     */
    public static void setInitialScaleAndAlpha(View... views) {
        float initialScale = 0.45f;
        float initialAlpha = 0.1f;

        for (int i = 0; i < views.length; i++) {
            setScaleAndAlpha(views[i], initialScale, initialAlpha);
        }
    }

    /**
     * Each view is shifted right by containerWidth, which is the start point the translate-in
     * methods animate from, and dimmed to 0.1 alpha.
     */
    public static void setInitialXAtRightOutside(int containerWidth, View... views) {
        float initialAlpha = 0.1f;

        for (int i = 0; i < views.length; i++) {
            views[i].setTranslationX(containerWidth);
            views[i].setAlpha(initialAlpha);
        }
    }

    public static void setScaleAndAlpha(View view, float scale, float alpha) {
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(alpha);
    }

    /**
     * In RTL, scaleX, scaleY and alpha animate together from the initial to the final values. In
     * any other direction nothing animates; the view is only corrected if a property differs.
     */
    public static void onScrolledInScale(View view, int layoutDirection, float initialScale,
          float finalScale, float initialAlpha, float finalAlpha, long duration, long startDelay) {

        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("scaleX", initialScale, finalScale),
                    PropertyValuesHolder.ofFloat("scaleY", initialScale, finalScale),
                    PropertyValuesHolder.ofFloat("alpha", initialAlpha, finalAlpha))
                    .setDuration(duration);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            // startDelay is 0 from the simultaneous entry points and index times the interval from
            // the sequential ones.
            animator.setStartDelay(startDelay);
            animator.start();
        } else if (view.getAlpha() != finalAlpha || view.getScaleX() != finalScale
                || view.getScaleY() != finalScale) {
            // The check before this call skips setting properties that already hold their final
            // values.
            setScaleAndAlpha(view, finalScale, finalAlpha);
        }
    }

    /**
     * slidePointX is where the slide starts and targetPointX is where the view rests. The callers
     * here pass containerWidth and 0.
     */
    public static void onScrolledInTranslateX(View view, int layoutDirection, float slidePointX,
                                              float targetPointX, float initialAlpha,
                                              float finalAlpha, long duration, long startDelay) {

        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("translationX", slidePointX, targetPointX),
                    PropertyValuesHolder.ofFloat("alpha", initialAlpha, finalAlpha))
                    .setDuration(duration);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setStartDelay(startDelay);
            animator.start();
        } else if (view.getAlpha() != finalAlpha || view.getTranslationX() != targetPointX) {
            view.setTranslationX(targetPointX);
            view.setAlpha(finalAlpha);
        }
    }

    /**
     * The reverse animation runs from the final to the initial values over duration / 2, so 320
     * becomes 160 ms. It leaves the view at 0.45 scale and 0.1 alpha; nothing restores it
     * afterwards.
     */
    public static void onScrolledOutScale(View view, int layoutDirection, float initialScale,
            float finalScale, float initialAlpha, float finalAlpha, long duration, long startDelay) {

        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // instantly set to the final state, not animating out
            setScaleAndAlpha(view, finalScale, finalAlpha);
        } else {
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("scaleX", finalScale, initialScale),
                    PropertyValuesHolder.ofFloat("scaleY", finalScale, initialScale),
                    PropertyValuesHolder.ofFloat("alpha", finalAlpha, initialAlpha))
                    .setDuration(duration / 2);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setStartDelay(startDelay);
            animator.start();
        }
    }

    /**
     * translationX runs from targetPointX to slidePointX, which is 0 to containerWidth with the
     * callers here. The view ends offset and dimmed, at half the given duration.
     */
    public static void onScrolledOutTranslateX(View view, int layoutDirection, float slidePointX,
            float targetPointX, float initialAlpha, float finalAlpha, long duration, long startDelay) {

        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // instantly set to the final state, not animating out
            view.setTranslationX(targetPointX);
            view.setAlpha(finalAlpha);
        } else {
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("translationX", targetPointX, slidePointX),
                    PropertyValuesHolder.ofFloat("alpha", finalAlpha, initialAlpha))
                    .setDuration(duration / 2);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setStartDelay(startDelay);
            animator.start();
        }
    }

    /**
     * Fewer views get a longer step: 160 ms for up to three, 40 ms for four or more. So the last
     * of three views starts at 320 ms and the last of ten at 360 ms. For zero views it returns
     * 160, but no loop uses it.
     */
    private static long determineStartDelayInterval(int viewSize) {
        long startDelayInterval;
        if (viewSize > 3) {
            startDelayInterval = 40;
        } else {
            startDelayInterval = 160;
        }
        return startDelayInterval;
    }
}
