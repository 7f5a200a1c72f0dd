package com.yahoo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimationEndListener extends AnimatorListenerAdapter {
    public final FujiSuperToast toast;

    public AnimationEndListener(FujiSuperToast v) {
        super();
        toast = v;
    }

    /**
     * Cancel and end share the cleanup. Animator calls end after cancel, so clearAndNotifyEmpty can
     * run twice.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        toast.views.clearAndNotifyEmpty();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        toast.views.clearAndNotifyEmpty();
    }

}
