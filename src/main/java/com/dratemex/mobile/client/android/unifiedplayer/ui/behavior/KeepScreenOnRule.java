/*
 * Keeps the activity's screen on while a bound player is playing and releases it when playback
 * pauses. bind swaps the player the rule listens to: it detaches the listener from the previous
 * player, releasing the screen if that player was playing, then attaches to the new player and
 * turns the screen on at once if it is already playing. Every screen change goes through the
 * shared screen-on manager and is posted to the UI thread. Fragment lifecycle events are handed to
 * the shared rule defaults rather than handled here.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.behavior;

import android.app.Activity;

import com.dratemex.mobile.client.android.SafeRunnable;
import com.dratemex.mobile.client.android.UiThreadUtils;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.PlaybackParameters;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.data.StreamSyncData;
import com.dratemex.mobile.client.android.player.error.VDMSPlayerError;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;
import com.dratemex.mobile.client.android.player.ui.PlayerView;
import com.dratemex.mobile.client.android.player.ui.behaviors.AutoManagedPlayerViewBehavior;
import com.dratemex.mobile.client.android.player.ui.behaviors.YVideoScreenOnManager;

import java.lang.ref.WeakReference;

import listener.PlaybackEventListenerDefaults;

import rule.AutoPlayRuleDefaults;

/**
 * An {@link AutoManagedPlayerViewBehavior.Rule} that can default to keeping the screen on when video
 * is playing. This Rule is not a {@link com.dratemex.mobile.client.android.player.ui.behaviors.autoplay.AutoPlayRule}
 * but is still need a {@link #bind} call to receive the player context where it can set itself up.
 */
public class KeepScreenOnRule implements AutoManagedPlayerViewBehavior.Rule {
    /**
     * Shared manager obtained once through getInstance; every keep-screen-on change this rule
     * makes for its activity goes through it.
     */
    private final YVideoScreenOnManager screenManager = YVideoScreenOnManager.getInstance();
    /**
     * Held in one field so bind removes from the old player the same listener object it earlier
     * added to it.
     */
    private final PlaybackListener playbackListener = new PlaybackListener();
    /**
     * Activity whose screen flag is toggled; fixed for the rule's lifetime, while the player can
     * change through bind.
     */
    private final Activity activity;

    /**
     * Player currently listened to, or null before the first bind and after bind(null).
     */
    private VDMSPlayer player;

    public KeepScreenOnRule(Activity activity) {
        this.activity = activity;
    }

    /**
     * Posts the change to the UI thread through UiThreadUtils instead of touching the window from
     * the caller's thread; forceOn true asks the manager to keep the screen on, false releases it.
     */
    private void toggleScreen(final boolean forceOn) {
        UiThreadUtils.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                screenManager.toggleKeepScreenOn(activity, forceOn);
            }
        });
    }

    /**
     * Reacts to two playback events only: onPlaying keeps the screen on and onPaused releases it;
     * no other override in this class calls toggleScreen.
     */
    public class PlaybackListener implements PlaybackEventListener {
        /**
         * Private, so within this file the rule's playbackListener field holds the only instance.
         */
        private PlaybackListener() {}

        @Override
        public void onPlaying() {
            toggleScreen(true);
        }

        @Override
        public void onPaused() {
            toggleScreen(false);
        }

        // The remaining events keep the listener's default handling.
        @Override
        public void onAudioChanged(long timeMs, float previousVolume, float volume) {
            PlaybackEventListenerDefaults.onAudioChanged(this, timeMs, previousVolume, volume);
        }

        @Override
        public void onCachedPlaylistAvailable(boolean available) {
            PlaybackEventListenerDefaults.onCachedPlaylistAvailable(this, available);
        }

        @Override
        public void onContentChanged(int contentType, MediaItem mediaItem, BreakItem breakItem) {
            PlaybackEventListenerDefaults.onContentChanged(this, contentType, mediaItem, breakItem);
        }

        @Override
        public void onContentSkipped(MediaItem mediaItem, MediaItem nextMediaItem) {
            PlaybackEventListenerDefaults.onContentSkipped(this, mediaItem, nextMediaItem);
        }

        @Override
        public void onFatalErrorRetry() {
            PlaybackEventListenerDefaults.onFatalErrorRetry(this);
        }

        @Override
        public void onFrame() {
            PlaybackEventListenerDefaults.onFrame(this);
        }

        @Override
        public void onIdle() {
            PlaybackEventListenerDefaults.onIdle(this);
        }

        @Override
        public void onInitialized() {
            PlaybackEventListenerDefaults.onInitialized(this);
        }

        @Override
        public void onInitializing() {
            PlaybackEventListenerDefaults.onInitializing(this);
        }

        @Override
        public void onPlayComplete() {
            PlaybackEventListenerDefaults.onPlayComplete(this);
        }

        @Override
        public void onPlayIncomplete() {
            PlaybackEventListenerDefaults.onPlayIncomplete(this);
        }

        @Override
        public void onPlayIncomplete(MediaItem mediaItem, BreakItem breakItem) {
            PlaybackEventListenerDefaults.onPlayIncomplete(this, mediaItem, breakItem);
        }

        @Override
        public void onPlayInterrupted() {
            PlaybackEventListenerDefaults.onPlayInterrupted(this);
        }

        @Override
        public void onPlayRequest() {
            PlaybackEventListenerDefaults.onPlayRequest(this);
        }

        @Override
        public void onPlaybackBegun() {
            PlaybackEventListenerDefaults.onPlaybackBegun(this);
        }

        @Override
        public void onPlaybackFatalErrorEncountered(String errorCode, String errorString) {
            PlaybackEventListenerDefaults.onPlaybackFatalErrorEncountered(this, errorCode, errorString);
        }

        @Override
        public void onPlaybackNonFatalErrorEncountered(String errorCode, String errorString) {
            PlaybackEventListenerDefaults.onPlaybackNonFatalErrorEncountered(this, errorCode, errorString);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters parameters) {
            PlaybackEventListenerDefaults.onPlaybackParametersChanged(this, parameters);
        }

        @Override
        public void onPlayerErrorEncountered(VDMSPlayerError error) {
            PlaybackEventListenerDefaults.onPlayerErrorEncountered(this, error);
        }

        @Override
        public void onPlayerSizeAvailable(long width, long height) {
            PlaybackEventListenerDefaults.onPlayerSizeAvailable(this, width, height);
        }

        @Override
        public void onPrepared() {
            PlaybackEventListenerDefaults.onPrepared(this);
        }

        @Override
        public void onPreparing() {
            PlaybackEventListenerDefaults.onPreparing(this);
        }

        @Override
        public void onRenderedFirstFrame() {
            PlaybackEventListenerDefaults.onRenderedFirstFrame(this);
        }

        @Override
        public void onSizeAvailable(long width, long height) {
            PlaybackEventListenerDefaults.onSizeAvailable(this, width, height);
        }

        @Override
        public void onStreamSyncDataLoaded(StreamSyncData data) {
            PlaybackEventListenerDefaults.onStreamSyncDataLoaded(this, data);
        }

        @Override
        public void onStreamSyncDataRendered(StreamSyncData data) {
            PlaybackEventListenerDefaults.onStreamSyncDataRendered(this, data);
        }
    }

    // region AutoManagedPlayerViewBehavior.Rule Overrides

    @Override
    public void bind(VDMSPlayer player) {
        // The previous player is released first: its listener is removed, and if it was
        // mid-playback the screen flag is cleared, because this listener will no longer hear that
        // player's pause.
        if (this.player != null) {
            this.player.removePlaybackEventListener(playbackListener);
            if (this.player.getEngineState().inPlayingState()) {
                toggleScreen(false);
            }
        }

        // Stored before the null check, so bind(null) leaves the rule unbound with no listener
        // attached to any player.
        this.player = player;

        // Example: binding a player that is already playing adds the listener and turns the screen
        // on immediately, since the listener was not attached when playback began. Rebinding the
        // same playing player turns the screen off and then back on, ending with it on.
        if (player != null) {
            player.addPlaybackEventListener(playbackListener);
            if (this.player.getEngineState().inPlayingState()) {
                toggleScreen(true);
            }
        }
    }

    /**
     * Attaching or detaching the view leaves the screen flag alone; only playback events and bind
     * change it.
     */
    @Override
    public void onViewAttachedToWindow(PlayerView view) { }

    @Override
    public void onViewDetachedFromWindow(PlayerView view) { }

    // This {@link Rule} will always allow video play
    @Override
    public boolean videoCanPlay() {
        return true;
    }

    // endregion

    // region Fragment lifecycle

    // Fragment handling is delegated to the shared rule defaults.
    @Override
    public void setFragmentRef(WeakReference fragmentRef) {
        AutoPlayRuleDefaults.setFragmentRef(this, fragmentRef);
    }

    /**
     * Resume and pause of the host fragment are also handed to the defaults; the rule itself does
     * not toggle the screen on these events.
     */
    @Override
    public void fragmentResumed() {
        AutoPlayRuleDefaults.onFragmentResumed(this);
    }

    @Override
    public void fragmentPaused() {
        AutoPlayRuleDefaults.onFragmentPaused(this);
    }

    // endregion
}
