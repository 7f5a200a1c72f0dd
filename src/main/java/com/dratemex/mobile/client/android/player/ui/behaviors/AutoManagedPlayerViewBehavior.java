package com.dratemex.mobile.client.android.player.ui.behaviors;

import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.dratemex.mobile.client.android.analytics.TelemetryListener;
import com.dratemex.mobile.client.android.analytics.events.player.PlayRequestedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.PlayPauseTapEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.ui.PlayerRepository;
import com.dratemex.mobile.client.android.player.ui.PlayerView;
import com.dratemex.mobile.client.android.player.ui.PlayerViewBehavior;
import com.dratemex.mobile.client.android.player.util.MediaItemInteractionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The {@link AutoManagedPlayerViewBehavior} handles {@link PlayerView} initiated play/pause
 * requests based on the rules that are set on this class.
 *
 * If a rule is added, its responsibility is to monitor the state of PlayerView and/or the
 * state of an underlying Player and mutate the state of the Player correctly when playback
 * is prohibited or allowed.
 *
 *   See {@link ViewVisibilityRule} for more details.
 */

public class AutoManagedPlayerViewBehavior extends PlayerViewBehavior implements TelemetryListener {
    /**
     * Tag shared by this behavior and its play/pause controls for verbose logging.
     */
    public static final String TAG = "AutoManagedPVBehavior";
    private final PlayerRepository playerRepository = PlayerRepository.INSTANCE;

    /**
     *  This interface defines a new rule that an AutoManagedPlayerViewBehavior will use to
     *  control the playing state of a VDMSPlayer.
     */
    public interface Rule {
        /**
         *   Called when a player is bound to the behavior, or when the rule is registered or
         *   removed.
         * @param player The bound VDMSPlayer instance, or null when unbinding.
         **/
        void bind(VDMSPlayer player);

        default void fragmentPaused() {}

        default void fragmentResumed() {}

        /**
         *  A callback for when the PlayerView is attached so that non-player related control is
         *  established, or if a non-player related metric is achieved.
         *
         *  This can be used when services outside of a single player are shared (like network,
         *  sensors, or View state).
         */
        void onViewAttachedToWindow(PlayerView playerView);

        /**
         * Called when the PlayerView has become detached, so that any clean up can be performed.
         * If the clean-up necessitates the player stopping, the implementer should be aware of that
         * responsibility.
         */
        void onViewDetachedFromWindow(PlayerView playerView);

        default void setFragmentRef(WeakReference<Fragment> fragmentRef) {}

        /**
         * Returns a boolean that the AutoManagedPlayerViewBehavior controller will use to determine
         * whether the player should continue playing or should be paused.
         */
        boolean videoCanPlay();
    }


    /**
     *  Internal state for this implementation.
     */
    private WeakReference<Fragment> currentFragmentRef;
    /**
     * Each control method reads this into a local first, so one call works with a single player
     * reference throughout.
     */
    private VDMSPlayer vdmsPlayer;
    /**
     * Rules are evaluated in registration order, and play() stops at the first rule that refuses.
     */
    private final List<Rule> rules;
    public AutoPlayControls autoPlayControls;

    /**
     * Invoked by {@link #bind(VDMSPlayer)} to perform additional player actions
     * as a side effect.
     */
    public void ensurePreload(@NonNull VDMSPlayer player) {
        // empty by default.
    }


    /**
     * Play/pause controls that the rules use to drive the bound player.
     */
    public class AutoPlayControls {
        /**
         * Plays only if all of these hold: a player is bound, the current item is not user-paused,
         * the engine is neither playing nor in error, concurrent playback is allowed or no other
         * player is playing, and every rule allows video. Otherwise it only logs the reason.
         */
        public void play() {
            // A generalized implementation to play, which is a delegation to be more careful
            // than simply calling play() directly.

            Log.v(TAG, "Play entered");

            VDMSPlayer actualPlayer = vdmsPlayer;
            MediaItem mi = (actualPlayer == null) ? null : actualPlayer.getCurrentMediaItem();
            boolean hasCustomInfo = (mi != null && mi.getCustomInfo() != null);

            // A user pause stored in the item's custom info overrides every rule, so auto-play
            // never resumes an item the user paused. Items without custom info are not checked.
            if (hasCustomInfo && MediaItemInteractionUtil.isUserPaused(mi)) {
                Log.v(TAG, "...play() early exit due to isUserPaused().");
                return;
            }

            if ((actualPlayer != null) &&
                    (actualPlayer.getEngineState().inPlayingState() == false) &&
                            (actualPlayer.getEngineState().inErrorState() == false) && (
                                    playerRepository.isConcurrentVideoPlaybackAllowed() ||
                                    isPlayerFree(actualPlayer)
                            )) {
                Log.v(TAG, "...testing if videoCanPlay");
                // Test out play only if our custom rules allow video
                // to play:
                for (Rule rule : rules) {
                    // A single refusing rule is enough, and the remaining rules are not consulted.
                    if (rule.videoCanPlay() == false) {
                        Log.v(TAG, "...exiting without play(2) as rule cannot Play: rule="+rule);
                        return;
                    }
                }
                Log.v(TAG, "...playing explicitly via player.play()");
                actualPlayer.play();
            } else {
                // Only diagnostics follow, and the player state is left untouched.
                Log.v(TAG, "...cannot play, need to figure out why...");
                if (actualPlayer == null) {
                    Log.v(TAG, "...cannot play because player == null");
                } else {
                    Log.v(TAG, "...player="+actualPlayer);
                    Log.v(TAG,"...player.getEngineState()="+
                            actualPlayer.getEngineState());
                    if (actualPlayer.getEngineState().inPlayingState()) {
                        Log.v(TAG, "...cannot play because player is *already* playing");
                    } else if (playerRepository.isConcurrentVideoPlaybackAllowed()) {
                        Log.v(TAG, "...internal error, isConcurrentVideoPlaybackAlowed == true");
                    } else if (isPlayerFree(actualPlayer) == false) {
                        Log.v(TAG, "...cannot play because isThisPlayerFreePerPlayerRepository() is FALSE");
                    } else {
                        Log.v(TAG, "...internal error-no reason found why we cannot play");
                    }
                }
            }
        }

        /**
         * Pausing ignores the rules and the user-pause flag. It is skipped only when no player is
         * bound or the player is already paused.
         */
        public void pause() {
            Log.v(TAG, "pause entered");
            VDMSPlayer actualPlayer = vdmsPlayer;

            // Avoid sending a superfluous pause while already in a paused state.
            if ((actualPlayer != null) && (
                    actualPlayer.getEngineState().inPausedState() == false)) {
                Log.v(TAG, "pause() invoked!");
                actualPlayer.pause();
            } else {
                Log.v(TAG, "pause skipped because already in paused state");
            }
        }

        /**
         * True when the repository reports that no other player is currently playing.
         */
        public final boolean isPlayerFree(VDMSPlayer thisPlayer) {
            boolean isFree = (playerRepository.isAnyoneElsePlaying(thisPlayer) ==false);
            Log.v(TAG, "...isThisPlayerFreePerPlayerRepository="+isFree);
            return isFree;
        }
    }

    @CallSuper
    @Override
    public void bind(@Nullable VDMSPlayer player) {
        // Order matters here. The telemetry listener moves off the old player before the rules see
        // the new one, and preload runs last. Passing null unbinds this behavior and gives every
        // rule bind(null).
        super.bind(player);
        // Detaching from the previous player stops its telemetry from changing the user-pause
        // state of its items.
        if (vdmsPlayer != null) {
            vdmsPlayer.removeTelemetryListener(this);
        }
        vdmsPlayer = player;
        for (Rule rule: rules) {
            rule.bind(player);
        }
        if (player != null) {
            player.addTelemetryListener(this);
            ensurePreload(player);
        }
    }
    /**
     * Constructor that allows the player view behavior to be used from a layout xml file.
     * @param playerView The player view in the parent hierarchy of this behavior's view.
     * @param attrs An attribute set containing any attributes set on the behavior's view.
     */
    public AutoManagedPlayerViewBehavior(PlayerView playerView, AttributeSet attrs) {
        this(playerView, attrs, null);
    }

    /**
     * Constructor that also takes the fragment containing the view.
     * @param playerView The player view in the parent hierarchy of this behavior's view.
     * @param attrs An attribute set containing any attributes set on the behavior's view.
     * @param currentFragmentRef A {@link Fragment} that contains this view, if any.
     */
    public AutoManagedPlayerViewBehavior(PlayerView playerView, AttributeSet attrs, WeakReference<Fragment> currentFragmentRef) {
        super(playerView, attrs, currentFragmentRef);
        this.currentFragmentRef = currentFragmentRef;
        rules = new ArrayList<>();
        autoPlayControls = new AutoPlayControls();
    }

    /**
     * Register a rule (to be executed in order of registration).
     * Playback only starts if every registered rule allows it.
     */
    public void registerRule(Rule rule) {
        // A null rule is ignored without error.
        if (rule == null) { return; }

        // A rule registered late is brought up to the current state: first the fragment reference,
        // then the attach callback if the view is already attached, and finally the current
        // player, which may be null.
        rules.add(rule);
        rule.setFragmentRef(currentFragmentRef);
        if (ViewCompat.isAttachedToWindow(playerView)) {
            rule.onViewAttachedToWindow(playerView);
        }
        rule.bind(vdmsPlayer);
    }

    public void unregisterRule(Rule rule) {
        // Clean-up runs only for a rule that was actually registered, and it reverses the steps of
        // registerRule.
        if (rules.remove(rule)) {
            rule.bind(null);
            rule.setFragmentRef(null);
            if (ViewCompat.isAttachedToWindow(playerView)) {
                rule.onViewDetachedFromWindow(playerView);
            }
        }
    }

    /**
     * Every rule is detached the same way unregisterRule does it. The list is cleared only after
     * the loop, so it is never modified while being iterated.
     */
    public void resetRules() {
        for (Rule rule: rules) {
            rule.bind(null);
            rule.setFragmentRef(null);
            if (ViewCompat.isAttachedToWindow(playerView)) {
                rule.onViewDetachedFromWindow(playerView);
            }
        }
        rules.clear();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (Rule rule: rules) {
            rule.onViewAttachedToWindow(playerView);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (Rule rule: rules) {
            rule.onViewDetachedFromWindow(playerView);
        }
    }

    /**
     * Keeps the user-paused flag in the current item's custom info up to date. Events for items
     * without custom info change nothing.
     */
    @Override
    public void onEvent(TelemetryEvent telemetryEvent) {
        // Track whether the user intentionally paused the current media item.

        final VDMSPlayer actualPlayer = vdmsPlayer;
        final MediaItem mi = (actualPlayer == null) ? null : actualPlayer.getCurrentMediaItem();

        final boolean hasCustomInfo = (mi != null && mi.getCustomInfo() != null);
        if (hasCustomInfo) {
            if (telemetryEvent instanceof PlayPauseTapEvent) {
                PlayPauseTapEvent playPauseTapEvent = (PlayPauseTapEvent) telemetryEvent;
                // Any action other than "pause", compared case-insensitively, is recorded as a
                // user play.
                if (playPauseTapEvent.getAction().equalsIgnoreCase("pause")) {
                    Log.v(TAG, "PlayPauseTapEvent, user intended PAUSE");
                    MediaItemInteractionUtil.setUserPaused(mi, true);
                } else {
                    Log.v(TAG, "PlayPauseTapEvent, user intended PLAY");
                    MediaItemInteractionUtil.setUserPaused(mi, false);
                }
            } else if (telemetryEvent instanceof PlayRequestedEvent) {
                // The flag is written false only when it already reads false, so a programmatic
                // play request never clears a user pause.
                if (MediaItemInteractionUtil.isUserPaused(mi) == false) {
                    // The interpretation here is that play was Requested, but a user did not manually
                    // pause it.
                    Log.v(TAG, "PlayRequestedEvent, programmatic  PLAY, cleaning up custominfo userpause");
                    MediaItemInteractionUtil.setUserPaused(mi, false);
                }
            }
        }
    }

    @Override
    public void setFragmentRef(WeakReference<Fragment> currentFragmentRef) {
        // The reference is stored so that rules registered later receive the same one.
        this.currentFragmentRef = currentFragmentRef;
        for (Rule rule: rules) {
            rule.setFragmentRef(currentFragmentRef);
        }
    }

    @Override
    public void fragmentPaused() {
        for (Rule rule: rules) {
            rule.fragmentPaused();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fragmentResumed() {
        for (Rule rule: rules) {
            rule.fragmentResumed();
        }
    }

    public AutoPlayControls getAutoPlayControls() {
        return this.autoPlayControls;
    }
}
