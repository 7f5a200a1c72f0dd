/*
 * Moves the toast's view to the animator's current Y translation on each frame. When
 * FujiSuperToast.getInstance() holds an animationListener, it reports getVisibleFraction(toast) to
 * it. Once that fraction is exactly 1, it posts play() of the animated icon 10 ms later.
 */
package com.yahoo.widget;

import android.animation.ValueAnimator;

import com.yahoo.mobile.client.share.animatedview.AnimatedView;

public class InAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FujiSuperToast toast;

    public InAnimationUpdateListener(FujiSuperToast v) {
        toast = v;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, or this cast throws.
        toast.views.view.setTranslationY((Float) animation.getAnimatedValue());
        if (FujiSuperToast.getInstance().animationListener != null) {
            FujiSuperToast.getInstance().animationListener.onAnimationInUpdated(FujiSuperToast.getVisibleFraction
                    (toast));
        }
        if (FujiSuperToast.getVisibleFraction(toast) == 1 && toast.views.animatedIcon != null) {
            toast.views.animatedIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The icon is read again when the task runs, because the field may be cleared
                    // during the 10 ms delay; the null check then skips play().
                    AnimatedView animatedView = toast.views.animatedIcon;
                    if (animatedView != null) {
                        animatedView.play();
                    }
                }
            }, 10);
        }
    }

}
