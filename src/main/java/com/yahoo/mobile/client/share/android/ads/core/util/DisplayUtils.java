/*
 * Static helpers for starting view animations, building a crossfade that calls back midway,
 * choosing flash-sale countdown colors, and converting between dp, pixels and screen measurements.
 */
package com.yahoo.mobile.client.share.android.ads.core.util;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.yahoo.mobile.client.share.android.ads.ui.R;

public class DisplayUtils {
    /**
     * These values also serve as durations: -1 keeps the duration from the animation resource, 0
     * selects the immediate flip resources and sets zero length, and any other value becomes the
     * duration in milliseconds.
     */
    public static final int DURATION_FROM_RESOURCE = -1;
    public static final int DURATION_IMMEDIATE = 0;

    public static final int TRANSFORMATION_FADE = 1;
    public static final int TRANSFORMATION_FLIP = 2;

    /**
     * Position codes understood by setMargin.
     */
    public static final int MARGIN_LEFT = 0;
    public static final int MARGIN_TOP = 1;
    public static final int MARGIN_RIGHT = 2;
    public static final int MARGIN_BOTTOM = 3;

    /**
     * Fallback height used by getStaticActionBarHeight, converted to pixels by the screen density.
     */
    public static final int DEFAULT_ACTIONBAR_HEIGHT_IN_DP = 48;

    /**
     * durationType both picks the resource and sets the length. FLIP forward with 0 uses
     * immediate_vertically_inverted at zero duration, FLIP with 300 uses flip_vertical for 300 ms,
     * and FADE ignores the duration when choosing a resource. An unknown transformation leaves
     * resourceId at 0, so nothing is started.
     */
    public static void applyTransformation(View v, int transformation, boolean forward, int durationType) {
        int resourceId = 0;
        switch (transformation) {
            case TRANSFORMATION_FADE:
                resourceId = forward ? R.anim.fade_reveal : R.anim.fade_conceal;
                break;
            case TRANSFORMATION_FLIP:
                if (durationType == DURATION_IMMEDIATE) {
                    resourceId = forward ? R.anim.immediate_vertically_inverted : R.anim.immediate_normal;
                }
                else {
                    resourceId = forward ? R.anim.flip_vertical : R.anim.flip_vertical_reverse;
                }
                break;
        }

        if (resourceId != 0) {
            Animation anim = AnimationUtils.loadAnimation(v.getContext(), resourceId);
            // Only -1 keeps the resource's own duration; any other value, including 0, replaces
            // it.
            if (durationType != DURATION_FROM_RESOURCE) {
                anim.setDuration(durationType);
            }

            v.startAnimation(anim);
        }
    }

    /**
     * The first child animation gets a listener that calls the updater when it ends, so the view
     * can be changed between the two halves. The set is only targeted and returned, so the caller
     * must start it.
     */
    public static AnimatorSet createFakeCrossfade(Context context, final View viewToUpdate,
                                                    final FakeCrossfadeUpdater updater) {
        AnimatorSet xfade = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.expandable_fake_crossfade);
        // Setting the target on the set also applies it to its child animations.
        xfade.setTarget(viewToUpdate);
        xfade.getChildAnimations().get(0).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                updater.doMidCrossfadeUpdate();
            }
        });

        return xfade;
    }

    public static int getActionBarHeight(Context context) {
        int[] attrs = new int[]{android.R.attr.actionBarSize};
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        // Falls back to 0 when the theme defines no action bar size. The array is recycled right
        // after the read, as TypedArray requires.
        int actionBarHeight = (int) ta.getDimension(0, 0);
        ta.recycle();
        return actionBarHeight;
    }

    /**
     * Returns a color resource ID, not a color value. The alert color is used only when expiry is
     * in the future and less than 86,400,000 ms (24 hours) away; for example, one hour left gives
     * the alert color, and an expired time (diff ≤ 0) gives the standard color.
     */
    public static int getCountdownBackgroundColor(long expiry) {
        long diff = expiry - System.currentTimeMillis();

        int timeLeftColor = R.color.flash_sale_standard_background;

        if (diff > 0 && diff < 24 * 3600 * 1000) {
            timeLeftColor = R.color.flash_sale_alert_background;
        }
        return timeLeftColor;
    }

    /**
     * Uses the same 24-hour window as getCountdownBackgroundColor, so background and text switch
     * together.
     */
    public static int getCountdownTextColor(long expiry) {
        long diff = expiry - System.currentTimeMillis();

        int timeLeftColor = R.color.flash_sale_standard_text;

        if (diff > 0 && diff < 24 * 3600 * 1000) {
            timeLeftColor = R.color.flash_sale_alert_text;
        }
        return timeLeftColor;
    }

    /** Get screen density */
    public static float getDisplayDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Get display height, excluding status bar*/
    public static int getDisplayHeightPixels(Context context) {
        // The status bar height is 0 when the system resource is missing, and then the full
        // display height is returned.
        int statusBarHeight = getStatusBarHeightPixels(context);
        return context.getResources().getDisplayMetrics().heightPixels - statusBarHeight;
    }

    public static int getDisplayWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStaticActionBarHeight(Context context) {
        // For example, a density of 2.0 gives 96 px; the cast drops any fraction.
        return (int) (getDisplayDensity(context) * DEFAULT_ACTIONBAR_HEIGHT_IN_DP);
    }

    public static int getStatusBarHeightPixels(Context context) {
        int statusBarHeight = 0;
        // Looks up the platform dimension by name; an ID of 0 means it is missing, and then the
        // height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

    public static float pixelsToDP(Context context, float pixels) {
        // For example, 96 px at a density of 2.0 gives 48 dp.
        return pixels / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Does nothing when the layout params hold no margins or the position code is unknown. It only
     * changes the params object and does not request a layout pass.
     */
    public static void setMargin(View v, int position, int margin) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
            switch (position) {
                case MARGIN_LEFT:
                    mlp.leftMargin = margin;
                    break;
                case MARGIN_TOP:
                    mlp.topMargin = margin;
                    break;
                case MARGIN_RIGHT:
                    mlp.rightMargin = margin;
                    break;
                case MARGIN_BOTTOM:
                    mlp.bottomMargin = margin;
                    break;
            }
        }
    }

    public static int toPixels(Context context, int dp) {
        // The cast drops the fraction, so 1 dp at a density of 1.5 gives 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Callback that createFakeCrossfade runs when the first half of the crossfade ends.
     */
    public interface FakeCrossfadeUpdater {
        /** Called when the first child animation of the crossfade ends */
        public void doMidCrossfadeUpdate();
    }
}
