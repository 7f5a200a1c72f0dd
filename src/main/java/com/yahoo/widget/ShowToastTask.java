/*
 * Carries one toast request onto the UI thread. When run, it swaps the new view, backgrounds, icon
 * and bottom margin into the shared ToastViews and cancels any pending hide. It then hands off to
 * a PositionLayoutListener, which animates the toast in after layout. Without an attached
 * container only the shared fields change, and attachToastsToActivity adds the view later.
 */
package com.yahoo.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.yahoo.mobile.client.share.animatedview.AnimatedView;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

public class ShowToastTask implements Runnable {

    public final FujiSuperToast toast;
    public final View view;
    public final Drawable background;
    public final AnimatedView animatedIcon;
    public final ViewGroup iconContainer;
    public final Drawable toastBackground;
    public final int extraBottomMargin;
    public final int durationMs;
    public final boolean allowAutoDismiss;

    public ShowToastTask(FujiSuperToast toast, View view, Drawable background,
                         AnimatedView icon, ViewGroup iconContainer, Drawable toastBackground,
                         int extraBottomMargin, int durationMs, boolean allowAutoDismiss) {
        this.toast = toast;
        this.view = view;
        this.background = background;
        this.animatedIcon = icon;
        this.iconContainer = iconContainer;
        this.toastBackground = toastBackground;
        this.extraBottomMargin = extraBottomMargin;
        this.durationMs = durationMs;
        this.allowAutoDismiss = allowAutoDismiss;
    }

    @Override
    public void run() {
        if(Util.isFinishing(this.toast.activity)) {
            if (Log.sLogLevel <= 5) {
                Log.w("FujiSuperToast", "Can't show toast. No active activity.");
            }
        } else {
            // Captured before the content is replaced: a missing or unmeasured container means the
            // toast was not on screen, so the layout listener must start it off-screen.
            final boolean wasEmpty = (toast.views.container == null || toast.views.container.getHeight() == 0);

            // Put the view into the container and apply the backgrounds
            FujiSuperToast.ToastViews views = toast.views;
            views.view = view;
            view.setId(view.getId());
            if (views.container != null) {
                views.container.removeAllViews();
                views.container.addView(views.view);
            }
            if (iconContainer != null) {
                iconContainer.setBackground(background);
            }
            // Kept in the shared views so attachToastsToActivity reapplies it whenever the
            // container is attached to an activity.
            views.background = toastBackground;
            if (views.container != null) {
                views.container.setBackground(toastBackground);
            }
            views.animatedIcon = animatedIcon;

            // Set the margin
            int bottomMargin = (extraBottomMargin <= 0) ? 12 : extraBottomMargin;
            // A non-positive extraBottomMargin falls back to 12 dp, so 0 or -5 gives 12 and 20
            // stays 20. The margin is converted to pixels and applied only when a container
            // exists.
            if (views.container != null) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) views.container.getLayoutParams();
                layoutParams.bottomMargin = (int) Util.convertDipsToPixels(bottomMargin, views.container.getContext());
                views.container.setLayoutParams(layoutParams);
                // Cached because prepareAnimators adds it to the height to get how far the toast
                // slides, keeping the toast fully off-screen when hidden.
                views.bottomMargin = layoutParams.bottomMargin;
            }

            // Stops the previous toast's scheduled hide from dismissing this one early.
            toast.toastHandler.removeMessages(FujiSuperToast.Messages.HIDE_TOAST);

            if (toast.views.container != null) {
                toast.views.container.getViewTreeObserver().addOnGlobalLayoutListener(new PositionLayoutListener(this, wasEmpty));
            }
        }
    }
}
