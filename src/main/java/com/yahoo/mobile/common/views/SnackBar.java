/*
 * Shows a message bar that starts one bar height below its resting place, slides up, and after the
 * given duration slides back down and hides. Each show and dismiss reports the heights,
 * interpolator and timings to the listener, and the static helpers turn those figures into
 * matching moves for another view. The dismiss runnable is the shared timer: show and dismiss both
 * cancel it first, so only the latest show's timeout can fire.
 */
package com.yahoo.mobile.common.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

/**
 * A bar that slides up from the bottom with an icon, a message and an optional action, and
 * slides away after its duration. The listener hears each phase, so the screen can move its
 * content along.
 */
public class SnackBar extends LinearLayout {
    /**
     * Milliseconds from the start of a show to the start of its slide-out; the 250 ms slide-in
     * falls inside it.
     */
    public static final int DEFAULT_DURATION = 3000;
    public static final long ANIMATION_DURATION = 250;

    public interface Listener {
        /** The bar rises by height over inDuration, stays outDelay, then sinks over outDuration. */
        void onSnackBarShow(int height, Interpolator interpolator, long inDuration, long outDelay,
                            Interpolator outInterpolator, long outDuration);

        void onSnackBarDismissStart(int height, Interpolator interpolator, long duration);

        void onSnackBarDismissed();

        void onSnackBarActionClicked(int actionId);
    }

    private final Interpolator interpolator = new DecelerateInterpolator();
    private final ImageView icon;
    private final TextView message;
    private final TextView action;
    private Listener listener;
    private int actionId;
    /**
     * Kept as one instance so removeCallbacks can cancel the pending timeout.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SnackBar(Context context) {
        this(context, null);
    }

    public SnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        icon = new ImageView(context);
        message = new TextView(context);
        action = new TextView(context);
        addView(icon);
        // Zero width with weight 1 lets the message take whatever width the icon and action leave,
        // pushing the action to the end.
        addView(message, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(action);
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSnackBarActionClicked(actionId);
                }
                // An action tap reports the id given to the latest show call, then dismisses.
                dismiss();
            }
        });
        // Hidden until the first show; dismiss does nothing while the bar is not visible.
        setVisibility(GONE);
    }

    /** Moves a view up by distance and, after outDelay, back down: to follow the bar. */
    public static Animator createUpDownAnimator(View view, int distance, Interpolator interpolator, long inDuration,
                                                long outDelay, Interpolator outInterpolator, long outDuration) {
        // Starts from the view's current offset so a move already under way is not snapped back
        // first.
        ObjectAnimator up = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY(), -distance);
        up.setInterpolator(interpolator);
        up.setDuration(inDuration);
        ObjectAnimator down = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -distance, 0);
        down.setInterpolator(outInterpolator);
        down.setDuration(outDuration);
        down.setStartDelay(outDelay);
        AnimatorSet set = new AnimatorSet();
        // Sequential play plus the start delay puts the descent at inDuration + outDelay; with
        // show's default figures that is 250 + 2750 = 3000 ms, when the bar's own dismiss fires.
        set.playSequentially(up, down);
        return set;
    }

    /** Moves a view that followed the bar back down. */
    public static Animator createDownAnimator(View view, int distance, Interpolator interpolator, long duration) {
        ObjectAnimator down = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY(), 0);
        down.setInterpolator(interpolator);
        down.setDuration(duration);
        return down;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(@DrawableRes int iconRes, String text) {
        show(DEFAULT_DURATION, iconRes, text);
    }

    public void show(int duration, @DrawableRes int iconRes, String text) {
        show(duration, iconRes, text, null, 0);
    }

    public void show(int duration, @DrawableRes int iconRes, String text, String actionText, int actionId) {
        this.actionId = actionId;
        // An icon resource of 0 hides the icon.
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
            icon.setVisibility(VISIBLE);
        } else {
            icon.setVisibility(GONE);
        }
        message.setText(text);
        action.setText(actionText);
        // A null action text hides the action view.
        action.setVisibility(actionText == null ? GONE : VISIBLE);
        removeCallbacks(dismissTask);
        setVisibility(VISIBLE);
        // Measuring with no limits gives the bar's height before its first layout, so the slide
        // can start exactly one bar height down.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = getMeasuredHeight();
        setTranslationY(height);
        // The view's animator keeps its listener between runs, so clearing it stops the
        // hide-on-end listener set by dismiss from hiding the bar after this slide-in.
        animate().translationY(0).setInterpolator(interpolator).setDuration(ANIMATION_DURATION).setListener(null).start();
        if (listener != null) {
            // outDelay is the duration minus the slide-in, floored at 0: a 3000 ms show gives
            // 2750, a 100 ms show gives 0.
            listener.onSnackBarShow(height, interpolator, ANIMATION_DURATION,
                    Math.max(0, duration - ANIMATION_DURATION), interpolator, ANIMATION_DURATION);
        }
        postDelayed(dismissTask, duration);
    }

    public void dismiss() {
        removeCallbacks(dismissTask);
        if (getVisibility() != VISIBLE) {
            return;
        }
        int height = getHeight();
        if (listener != null) {
            listener.onSnackBarDismissStart(height, interpolator, ANIMATION_DURATION);
        }
        animate().translationY(height).setInterpolator(interpolator).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only once the slide-out finishes does the bar go GONE and the listener
                        // hear it was dismissed.
                        setVisibility(GONE);
                        if (listener != null) {
                            listener.onSnackBarDismissed();
                        }
                    }
                }).start();
    }
}
