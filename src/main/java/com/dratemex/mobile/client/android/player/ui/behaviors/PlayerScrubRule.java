/*
 * Blocks playback while the user scrubs the bound player. It listens to the shared
 * PlayerScrubManager for that player and reports videoCanPlay() false between scrub start and
 * scrub end. It never calls play or pause itself, so playback resumes after a scrub only when
 * something else asks AutoPlayControls to play.
 */
package com.dratemex.mobile.client.android.player.ui.behaviors;

import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.ui.PlayerView;
import com.dratemex.mobile.client.android.player.ui.widget.PlayerScrubManager;

import java.lang.ref.WeakReference;

import defaults.AutoPlayRuleDefaults;

/**
 * A rule that blocks playback while the user is scrubbing the bound player.
 */

public class PlayerScrubRule implements AutoManagedPlayerViewBehavior.Rule, PlayerScrubManager.PlayerScrubListener {
    public VDMSPlayer player;
    public PlayerScrubManager scrubManager;
    public boolean scrubbing;

    public PlayerScrubRule() {
        this.scrubManager = PlayerScrubManager.getInstance();
    }

    @Override
    public void bind(VDMSPlayer player) {
        // The listener moves from the old player to the new one, and scrubbing is reset so a scrub
        // left open on the old player cannot keep blocking the new one.
        if (this.player != null) {
            scrubManager.removeListener(this.player, this);
        }
        this.player = player;
        this.scrubbing = false;
        if (this.player != null) {
            scrubManager.addListener(player, this);
        }
    }

    @Override
    public void onViewAttachedToWindow(PlayerView playerView) {

    }

    @Override
    public void onViewDetachedFromWindow(PlayerView playerView) {

    }


    @Override
    public boolean videoCanPlay() {
        // Reflects only the latest start or end callback; progress callbacks do not change it.
        return !scrubbing;
    }

    @Override
    public void onScrubStart(long currentPositionMs, long durationMs) {
        scrubbing = true;
    }

    @Override
    public void onScrubEnd(long currentPositionMs, long durationMs) {
        scrubbing = false;
    }

    @Override
    public void onScrubProgress(long currentPositionMs, long durationMs) {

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
    public void setFragmentRef(WeakReference currentFragmentRef) {
        AutoPlayRuleDefaults.setFragmentRef(this, currentFragmentRef);
    }

}
