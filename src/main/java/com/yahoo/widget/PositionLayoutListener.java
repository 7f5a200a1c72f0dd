/*
 * One-shot layout callback that, once the container has been measured, slides the toast in if it
 * is not fully shown and, when auto dismissal is allowed, schedules its hide. It reuses the shared
 * animators of FujiSuperToast and records dismissalTime so attachToastsToActivity can reschedule
 * the hide later.
 */
package com.yahoo.widget;

import android.os.Message;
import android.view.ViewTreeObserver;

public class PositionLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ShowToastTask task;
    public final boolean wasEmpty;

    public PositionLayoutListener(ShowToastTask task, boolean wasEmpty) {
        this.task = task;
        this.wasEmpty = wasEmpty;
    }

    @Override
    public void onGlobalLayout() {
        if (task.toast.views.container != null) {
            // Removed first so later layout passes neither restart the animation nor queue another
            // hide.
            task.toast.views.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            if (wasEmpty) {
                // A previously empty toast starts pushed down by its full height, so isToastShown
                // treats it as hidden and it slides in.
                task.toast.views.container.setTranslationY(task.toast.views.container.getHeight());
            }

            long delay = task.durationMs;

            // Animate in if the toast is not fully shown yet
            if (!task.toast.isToastShown()) {

                final FujiSuperToast toast = task.toast;

                // Clears listeners left from an earlier in or out run so they don't fire on the
                // reused animatorSet.
                if (toast.translationAnimator != null) {
                    if (toast.animatorSet != null) {
                        toast.animatorSet.removeAllListeners();
                        toast.translationAnimator.removeAllListeners();
                        toast.translationAnimator.removeAllUpdateListeners();
                    }
                }

                toast.prepareAnimators(true);

                toast.translationAnimator.addUpdateListener(new InAnimationUpdateListener(toast));

                toast.animatorSet.playTogether(toast.translationAnimator, toast.clipAnimator);
                // The delay below then grows by the container's visible fraction of 300 ms: a
                // translation of 100 on a height of 200 adds 150 ms, and a translation of 200 adds
                // nothing.
                toast.animatorSet.start();

                // Extend the delay by the animation time, scaled by the visible fraction
                delay += (long) (FujiSuperToast.getVisibleFraction(task.toast) * FujiSuperToast.TOAST_ANIMATION_DURATION);
            } else if (task.toast.views.animatedIcon != null) {
                // if the toast is already shown, just play the animation
                task.toast.views.animatedIcon.postDelayed(new PlayAnimationTask(this), 10);
            }

            if (task.allowAutoDismiss) {
                // attachToastsToActivity reads this to reschedule the remaining time after an
                // activity change.
                task.toast.dismissalTime = System.currentTimeMillis() + delay;

                // Schedule the dismiss animation after the delay
                Message dismissMsg = task.toast.toastHandler.obtainMessage(FujiSuperToast.Messages.HIDE_TOAST);
                task.toast.toastHandler.sendMessageDelayed(dismissMsg, delay);
            }
        }
    }
}
