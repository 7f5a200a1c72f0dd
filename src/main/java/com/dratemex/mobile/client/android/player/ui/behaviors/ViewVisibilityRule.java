/*
 * Plays the bound player while its view is sufficiently on screen and pauses it otherwise. On
 * attach it listens for scroll and global layout changes. Each event checks at once and also
 * reschedules a delayed recheck, cancelling any pending one, so a final check runs delayMillis
 * after events stop. A view passes when the visible fraction of both its height and width exceeds
 * minVisibleRatio, first within its own clipped bounds and then within the activity's content
 * area. A check plays only if the current media item was not paused by the user.
 */
package com.dratemex.mobile.client.android.player.ui.behaviors;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.FloatRange;
import androidx.core.view.ViewCompat;

import com.dratemex.mobile.client.android.SafeRunnable;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.ui.PlayerView;
import com.dratemex.mobile.client.android.player.ui.ViewPlaybackSurface;
import com.dratemex.mobile.client.android.player.ui.audio.AudioPlayerView;
import com.dratemex.mobile.client.android.player.ui.util.ActivityUtil;
import com.dratemex.mobile.client.android.player.util.MediaItemInteractionUtil;
import com.dratemex.mobile.client.android.player.ui.widget.WindowUtils;

import java.lang.ref.WeakReference;

import defaults.AutoPlayRuleDefaults;

/**
 * Tells the {@link AutoManagedPlayerViewBehavior} to {@link AutoPlayControls#play()} when the {@link PlayerView} is sufficiently shown, and {@link AutoPlayControls#pause()} when not.
 */

public class ViewVisibilityRule implements AutoManagedPlayerViewBehavior.Rule,
        ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener {
    public final AutoManagedPlayerViewBehavior.AutoPlayControls autoPlayControls;
    public PlayerView playerView;
    public final Rect visibleRect = new Rect();
    public final Rect contentRect = new Rect();
    public float minVisibleRatio;

    /**
     * Bound to the main looper, so checkRunnable runs on the UI thread wherever it is posted from.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public long delayMillis;

    public SafeRunnable checkRunnable = new SafeRunnable() {
        @Override
        public void safeRun() {
            checkVisibility();
        }
    };

    public ViewVisibilityRule(AutoManagedPlayerViewBehavior.AutoPlayControls autoPlayControls) {
        // Defaults: a ratio of 0.7 and a 200 ms recheck delay.
        this(autoPlayControls, 0.7f);
    }

    public ViewVisibilityRule(AutoManagedPlayerViewBehavior.AutoPlayControls autoPlayControls,
                              @FloatRange(from = 0, to = 1) float minVisibleRatio) {
        this(autoPlayControls, minVisibleRatio, 200L);
    }

    public ViewVisibilityRule(AutoManagedPlayerViewBehavior.AutoPlayControls autoPlayControls,
                              @FloatRange(from = 0, to = 1) float minVisibleRatio,
                              long delayMillis) {
        this.autoPlayControls = autoPlayControls;
        this.minVisibleRatio = minVisibleRatio;
        this.delayMillis = delayMillis;
    }


    @Override
    public void bind(VDMSPlayer player) {

    }

    public void updateRule(float minVisibleRatio) {
        this.minVisibleRatio = minVisibleRatio;
        // Re-evaluates immediately with the new ratio and schedules the usual delayed recheck.
        onScrollChanged();
    }

    @Override
    public boolean videoCanPlay() {
        return isPlayerVisible();
    }

    @Override
    public void onViewAttachedToWindow(PlayerView playerView) {
        this.playerView = playerView;
        // playerView is still stored, so isPlayerVisible() and updateRule() work, but no scroll or
        // layout event will trigger checks.
        if (playerView instanceof AudioPlayerView) {
            // Audio player views are not tracked for scroll or layout changes.
            return;
        }
        playerView.getViewTreeObserver().addOnScrollChangedListener(this);
        playerView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(PlayerView playerView) {
        this.playerView = null;
        // Cancelling the pending check stops a delayed call after detach; with playerView null,
        // isPlayerVisible() returns false anyway.
        handler.removeCallbacks(checkRunnable);
        playerView.getViewTreeObserver().removeOnScrollChangedListener(this);
        playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Both listeners share this debounce, so a burst of events collapses into one delayed
        // recheck.
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, delayMillis);
        checkVisibility();
    }

    @Override
    public void onScrollChanged() {
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, delayMillis);
        checkVisibility();
    }

    public final boolean isPlayerVisible() {
        if (playerView == null || !ViewCompat.isAttachedToWindow(playerView) || playerView.getParent() == null) {
            return false;
        }
        // When the player renders into a ViewPlaybackSurface, that surface's view is measured
        // instead of the PlayerView itself.
        if (playerView.getPlayer() != null && playerView.getPlayer().getPlaybackSurface() instanceof ViewPlaybackSurface) {
            return isViewVisible(((ViewPlaybackSurface) playerView.getPlayer().getPlaybackSurface()).getView());
        } else {
            return isViewVisible(playerView);
        }
    }

    public final boolean isViewVisible(View view) {
        if (!view.getLocalVisibleRect(visibleRect) || !view.isShown()) {
            return false;
        }
        float visibleHeight = visibleRect.height();
        float visibleWidth = visibleRect.width();
        float height = view.getHeight();
        float width = view.getWidth();
        // Example with the default 0.7: a 400x300 view showing 300x250 gives 0.75 and about 0.83,
        // so it passes; exactly 0.7 fails because the comparison is strict. A zero-sized view
        // gives NaN and also fails.
        if (!(visibleHeight / height > minVisibleRatio && visibleWidth / width > minVisibleRatio)) {
            return false;
        }

        // check again against the activity's content area
        WindowUtils.getAbsoluteGlobalRect(view, visibleRect);

        Activity activity = ActivityUtil.scanForActivity(playerView.getContext());
        if (activity != null) {
            WindowUtils.getAbsoluteContentGlobalRect(activity, contentRect);
        }
        // Rect.intersect shrinks visibleRect to the overlap with the content area, so the ratios
        // below measure only the part inside it; with no overlap it returns false and visible is
        // false.
        boolean visible = visibleRect.intersect(contentRect);

        visibleHeight = visibleRect.height();
        visibleWidth = visibleRect.width();
        height = view.getHeight();
        width = view.getWidth();

        return visible && visibleHeight / height > minVisibleRatio && visibleWidth / width > minVisibleRatio;
    }

    public final void checkVisibility() {
        // A missing player or media item counts as not user-paused, so visibility alone decides;
        // otherwise a user pause forces pause() even when the view is visible.
        if (isPlayerVisible() &&
                (playerView == null || playerView.getPlayer() == null ||
                        (playerView.getPlayer().getCurrentMediaItem() == null ||
                                !MediaItemInteractionUtil.isUserPaused(playerView.getPlayer().getCurrentMediaItem())))) {
            autoPlayControls.play();
        } else {
            autoPlayControls.pause();
        }
    }


    // fragment events are handled by the shared rule defaults
    @Override
    public void fragmentPaused() {
        AutoPlayRuleDefaults.fragmentPaused(this);
    }

    @Override
    public void fragmentResumed() {
        AutoPlayRuleDefaults.fragmentResumed(this);
    }

    @Override
    public void setFragmentRef(WeakReference fragmentRef) {
        AutoPlayRuleDefaults.setFragmentRef(this, fragmentRef);
    }
}
