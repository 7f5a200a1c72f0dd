/*
 * Shows a small tap button over an ad view inside a FrameLayout and animates it once enough of the
 * view is on screen. addTileAdIconLoader registers a pre-draw listener and then calls loadIcon,
 * which gets the policy's icon image, or a bundled drawable, and passes it to addTapButton to
 * build the TextView. The button and icon are kept in shared fields that the listener reads on
 * every pre-draw. When the visibility threshold is crossed, the button is marked selected and two
 * delayed runnables first tint the icon and then widen the button to show text. If the view stops
 * being visible while selected, pending work is cancelled, the button is removed and a fresh one
 * is loaded.
 */
package com.yahoo.mobile.client.share.android.ads.core.tiles;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flurry.android.internal.AdImage;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdImpl;
import com.yahoo.mobile.client.share.android.ads.core.loader.ImageLoader;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.ui.R;

public class TilesPreTap {
    /**
     * Null until addTapButton runs, and set back to null on reset; the pre-draw listener does
     * nothing while it is null.
     */
    public TextView textView;
    public Drawable iconDrawable;

    /**
     * Kept in fields so a later reset can remove the posted runnables and cancel the running
     * animator.
     */
    public TileAdAnimateCircleRunnable circleRunnable;
    public TileAdExpandRunnable expandRunnable;
    public TileAdExpandAnimator expandAnimator;

    public void addTileAdIconLoader(final Ad ad, final View view, final FrameLayout fLayout) {

        final ViewTreeObserver vto = view.getViewTreeObserver();
        // The listener is never removed, so this check runs before every frame for as long as the
        // observer is alive.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                boolean portion60PercentVisible = false;
                boolean landscapeMode = false;
                Rect rect = new Rect();

                if (textView != null && view.isShown() && view.getGlobalVisibleRect(rect)) {

                    // If width or height is zero, the float division below gives NaN or infinity;
                    // NaN fails both threshold comparisons.
                    long totalAdUnitViewArea = view.getWidth() * view.getHeight();
                    long visibleAdUnitViewArea = rect.width() * rect.height();
                    // Example: a 400x300 view with 400x240 visible gives 96000 / 120000 = 0.8.
                    float screenPercentage = (float) visibleAdUnitViewArea / (float) totalAdUnitViewArea;

                    if (view.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        landscapeMode = true;
                    }
                    // Portrait needs at least 80% of the view visible and landscape at least 50%.
                    // The 0.8 example above just meets the portrait threshold.
                    if (!landscapeMode && screenPercentage >= .8) {
                        portion60PercentVisible = true;
                    } else if (landscapeMode && screenPercentage >= .5) {
                        portion60PercentVisible = true;
                    }
                    // The selected flag marks a button that has already animated, so the animation
                    // starts at most once per button.
                    if ((textView != null && !textView.isSelected()) && portion60PercentVisible) {
                        final Drawable icon = iconDrawable;
                        final View v = view;
                        final Resources resources = v.getResources();
                        final int buttonPadding = resources.getDimensionPixelSize(R.dimen.tile_ad_button_padding_drawable);
                        final String tapToOpenString = v.getResources().getString(R.string.ymad_tap_to_open);
                        // The expand target is the collapsed width plus the text width plus
                        // padding. Example: 40 + 80 + 8 gives an end width of 128.
                        final int tapWidth = (int) textView.getPaint().measureText(tapToOpenString);
                        final int minTapWidth = textView.getMeasuredWidth();
                        final int tileAdColor = resources.getColor(R.color.tile_ad_color);

                        // Set before posting, so the next pre-draw does not post the runnables
                        // again.
                        textView.setSelected(true);
                        circleRunnable = new TileAdAnimateCircleRunnable(textView, icon, tileAdColor);
                        v.postDelayed(circleRunnable, 200);

                        expandAnimator = new TileAdExpandAnimator(textView, minTapWidth, (tapWidth + minTapWidth + buttonPadding), buttonPadding);
                        expandRunnable = new TileAdExpandRunnable(expandAnimator);
                        // The 900 ms delay starts the expansion after the 200 ms tint delay plus
                        // the 300 ms transition, which ends at 500 ms.
                        v.postDelayed(expandRunnable, 900);
                    }
                } else if (textView != null && textView.isSelected()) {
                    // reset to visible circle state, remove callbacks
                    view.removeCallbacks(circleRunnable);
                    // This branch runs only when the view is hidden or has no visible rect. A
                    // visible view below the threshold is left as it is.
                    view.removeCallbacks(expandRunnable);
                    if (expandAnimator != null) {
                        expandAnimator.cancel();
                    }
                    // Clearing textView makes the listener idle until loadIcon builds a new
                    // unselected button.
                    fLayout.removeView(textView);
                    textView = null;
                    loadIcon(ad, view, fLayout);
                }
                return true;
            }
        });
        loadIcon(ad, view, fLayout);
    }

    public final void loadIcon(final Ad ad, final View view, final FrameLayout fLayout) {
        // The ad must be an AdImpl, or the cast throws.
        AdRenderPolicy policy = ((AdImpl)ad).getRenderPolicy();
        // If the policy hides the icon, no button is created and the listener stays idle.
        if (policy.isTileAdIconVisible()) {
            AdImage image = policy.getTileAdIcon();
            // The bundled icon serves as the fallback when there is no URL or the download yields
            // null.
            final Drawable icon = view.getResources().getDrawable(R.drawable.ic_tile_ad);
            if (image != null && image.getURL() != null) {
                new ImageLoader(image.getURL(),String.valueOf(8),
                        new ImageLoader.LoadCallback() {

                    @Override
                    public void  apply(Drawable drawable) {
                        Drawable dIcon = drawable == null ? icon : drawable;
                        addTapButton(ad, dIcon, view, fLayout);
                    }

                    @Override
                    public boolean shouldUpdate(ImageLoader imageLoader, Drawable drawable, String hash) {
                        // Always accepting the update means apply runs for every fetched result.
                        return true;
                    }
                }, view.getContext()).fetch();
            } else {
                addTapButton(ad, icon, view, fLayout);
            }
        }
    }

    /**
     * Tints the icon and starts the background cross-fade. The cast requires the button background
     * to be a TransitionDrawable.
     */
    public static class TileAdAnimateCircleRunnable implements Runnable {
        public TextView textView;
        public Drawable iconDrawable;
        public int color;

        public TileAdAnimateCircleRunnable(TextView textView, Drawable iconDrawable, int color) {
            this.textView = textView;
            this.iconDrawable = iconDrawable;
            this.color = color;
        }

        @Override
        public void run() {
            if (textView != null) {
                // mutate keeps the color filter from affecting other drawables that share the same
                // state.
                iconDrawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                textView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
                ((TransitionDrawable)textView.getBackground()).startTransition(300);
            }
        }
    }

    public static class TileAdExpandRunnable implements Runnable {
        public TileAdExpandAnimator animator;

        public TileAdExpandRunnable(TileAdExpandAnimator animator) {
            this.animator = animator;
        }

        @Override
        public void run() {
            // Runs the width animation over 300 ms.
            animator.setDuration(300).start();
        }
    }

    /**
     * Animates the button width between the two int values given to the constructor. On its first
     * frame it sets the label and drawable padding, so the text appears as the widening begins.
     */
    public static class TileAdExpandAnimator extends ValueAnimator {
        public TextView textView;
        public boolean textPending = true;
        public int drawablePadding;

        public TileAdExpandAnimator(TextView tv, int from, int to, int padding) {
            this.textView = tv;
            this.drawablePadding = padding;
            setIntValues(from, to);
            setInterpolator(new AccelerateDecelerateInterpolator());
            addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (textView != null) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        // textPending makes the text and padding change happen only on the first
                        // update.
                        if (textPending) {
                            textPending = false;
                            textView.setText(R.string.ymad_tap_to_open);
                            textView.setCompoundDrawablePadding(drawablePadding);
                        }
                        ViewGroup.LayoutParams lp = textView.getLayoutParams();
                        // Writing the width back through setLayoutParams makes the button
                        // re-layout on every animation frame.
                        lp.width = value;
                        textView.setLayoutParams(lp);
                    }
                }
            });
        }
    }

    public final void addTapButton(Ad ad, Drawable iIcon, View view, FrameLayout fLayout) {

        // Stored so the pre-draw listener can hand the same icon to the tint runnable.
        iconDrawable = iIcon;
        AdRenderPolicy policy = ((AdImpl)ad).getRenderPolicy();
        final Resources resources = view.getResources();
        // The button height is the icon height plus the drawable margin above and below. Example:
        // 24 + 2 * 6 = 36 px.
        final int buttonHeight = iIcon.getIntrinsicHeight() + (2 * resources.getDimensionPixelSize(R.dimen.tile_ad_button_margin_drawable));
        final int buttonMargin = resources.getDimensionPixelSize(R.dimen.tile_ad_button_margin);
        final int buttonPadding = resources.getDimensionPixelSize(R.dimen.tile_ad_button_padding);
        final int tileAdColor = resources.getColor(R.color.tile_ad_color);
        FrameLayout.LayoutParams tvLayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT , buttonHeight);
        tvLayout.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
        // The policy decides which corner of the FrameLayout holds the button.
        tvLayout.gravity = policy.getTileAdIconGravity().getGravity();
        textView = new TextView(view.getContext());
        textView.setLayoutParams(tvLayout);
        textView.setBackgroundResource(R.drawable.transition_tile_ad);
        textView.setTextColor(tileAdColor);
        textView.setPadding(buttonPadding, 0, buttonPadding, 0);
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setMaxLines(1);
        textView.setSingleLine();
        textView.setCompoundDrawablesWithIntrinsicBounds(iIcon, null, null, null);
        // Starts unselected so the pre-draw listener treats the new button as not yet animated.
        textView.setSelected(false);
        fLayout.addView(textView);
    }
}
