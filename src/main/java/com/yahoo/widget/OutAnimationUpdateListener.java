/*
 * Moves the toast's view to the animator's Y translation on each frame and, when
 * FujiSuperToast.getInstance() has an animationListener, reports how far the toast has moved.
 */
package com.yahoo.widget;

import android.animation.ValueAnimator;

public class OutAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FujiSuperToast toast;

    public OutAnimationUpdateListener(FujiSuperToast v) {
        toast = v;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        toast.views.view.setTranslationY((Float) animation.getAnimatedValue());
        if (FujiSuperToast.getInstance().animationListener != null) {
            FujiSuperToast.IToastAnimationUpdateListener listener = FujiSuperToast.getInstance().animationListener;
            float translationY = toast.views.view.getTranslationY();
            // Example: translation 50 over height 200 gives 0.25. A translation of 250, or a
            // height of 0, gives 1, so the division never uses zero.
            float layoutHeight = toast.getLayoutHeight();
            // Fraction of the toast moved out of view.
            listener.onAnimationOutUpdated(!(translationY > layoutHeight) && layoutHeight != 0.0F
                    ? translationY / layoutHeight : 1.0F);
        }
    }

}
