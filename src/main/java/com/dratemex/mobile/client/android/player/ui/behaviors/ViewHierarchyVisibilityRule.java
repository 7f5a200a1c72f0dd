package com.dratemex.mobile.client.android.player.ui.behaviors;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.ui.PlayerView;
import com.dratemex.mobile.client.android.player.ui.widget.WindowUtils;

import java.lang.ref.WeakReference;

import defaults.AutoPlayRuleDefaults;

/**
 *  Checks whether the {@link PlayerView} is covered by a view drawn above it
 *  in the view hierarchy (up to the content view), pausing playback while
 *  it is covered and playing when it is not.
 *
 * see {@link ViewVisibilityRule} to compare for containers that move
 * within a ViewGroup hierarchy.
 *
 */


public class ViewHierarchyVisibilityRule implements AutoManagedPlayerViewBehavior.Rule, ViewTreeObserver.OnGlobalLayoutListener {
    public final AutoManagedPlayerViewBehavior.AutoPlayControls autoPlayControls;
    public PlayerView mPlayerView;
    public boolean covered;

    public final Rect childRect = new Rect();
    public final Rect viewRect = new Rect();

    /**
     * Walks up from child toward android.R.id.content. Returns true if any sibling drawn after it,
     * at any level, intersects the player's global rect. The walk stops at the content view or at
     * a parent that is not a ViewGroup.
     */
    public final boolean isOverlapped(ViewGroup parent, View child) {
        if (parent == null) {
            return false;
        } else {
            // The player's rect is recomputed at every level, and it is always the player that is
            // compared, not the ancestor.
            WindowUtils.getAbsoluteGlobalRect(mPlayerView, viewRect);
            // only siblings after the child are drawn on top of it
            for (int i= parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                WindowUtils.getAbsoluteGlobalRect(parent.getChildAt(i), childRect);
                // Rect.intersect also overwrites childRect with the intersection, which is
                // harmless because it is refilled on the next pass.
                if (parent.getChildAt(i).getVisibility() == View.VISIBLE && childRect.intersect(viewRect)) {
                    return true;
                }
            }
            if (parent.getId() != android.R.id.content) {
                ViewParent totalParent = parent.getParent();
                if (totalParent instanceof ViewGroup) {
                    return isOverlapped((ViewGroup)totalParent, parent);
                }
            }
            return false;
        }
    }

    public ViewHierarchyVisibilityRule(AutoManagedPlayerViewBehavior.AutoPlayControls autoPlayControls) {
        this.autoPlayControls = autoPlayControls;
    }

    /**
     * Coverage depends only on view layout, so the bound player is not needed.
     */
    @Override
    public void bind(VDMSPlayer player) {
    }

    @Override
    public boolean videoCanPlay() {
        return !this.covered;
    }

    @Override
    public void onViewAttachedToWindow(PlayerView playerView) {
        this.mPlayerView = playerView;
        playerView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Evaluates once immediately so coverage is known before the next layout pass. This may
        // play or pause right away.
        onGlobalLayout();
    }

    @Override
    public void onViewDetachedFromWindow(PlayerView playerView) {
        this.mPlayerView = null;
        playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // A player view whose parent is not a ViewGroup is treated as uncovered.
        this.covered = mPlayerView.getParent() instanceof ViewGroup &&
                isOverlapped((ViewGroup)mPlayerView.getParent(), mPlayerView);
        if (!covered) {
            // Being uncovered alone does not start playback, because play() still consults every
            // registered rule.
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
