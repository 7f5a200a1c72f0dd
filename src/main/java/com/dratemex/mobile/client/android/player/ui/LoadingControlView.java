/*
 * Shows an indeterminate spinner driven by player state rather than by outside callers. bind moves
 * the single listener from the old player to the new one and sets the starting state from
 * isInitiallyBuffering. After that, the listener maps each player and telemetry event to show or
 * hide. The overridden show refuses to display the spinner when a non-live item has played past
 * its duration, the engine is complete or in error, or another player is playing. hide is never
 * guarded.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventType;
import com.dratemex.mobile.client.android.analytics.events.player.VideoSyncEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener;
import com.dratemex.mobile.client.android.player.ui.accessibility.UIAccessibilityUtil;
import com.dratemex.mobile.client.android.player.ui.widget.ContentLoadingProgressBar;

/**
 * A progress bar showing a loading spinner. This control
 * passively monitors the player to determine if it should show or hide itself, so it should not
 * typically have its visibility set from outside of the class.
 */
public class LoadingControlView extends ContentLoadingProgressBar implements IPlayerControl {
    /**
     * A single instance is kept so bind can remove exactly this listener from the previous player.
     */
    public VDMSPlayerListener listener = new LoadingListener();
    @Nullable
    public VDMSPlayer player;

    public LoadingControlView(Context context) {
        this(context, null);
    }

    public LoadingControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The spinner animates without progress values. It starts GONE until bind or an event
        // shows it.
        setIndeterminate(true);
        setVisibility(GONE);
        UIAccessibilityUtil.setContentDescriptionLoading(this);
    }

    @Override
    public PlayerView parentPlayerView() {
        return PlayerControlUtil.findPlayerView(this);
    }

    @Override
    public boolean isValidPlayer(VDMSPlayer player) {
        return PlayerControlUtil.isPlayerAvailable(this, player);
    }

    /**
     * Binds the Loading control view to the player.  It will automatically show/hide based on
     * observing the player.  Only one player can be bound to at any time.
     *
     * @param player loading control view will bind to
     */
    @Override
    public void bind(@Nullable VDMSPlayer player) {
        // Detaching first stops the old player's events from toggling this view.
        if (this.player != null) {
            this.player.removeVDMSPlayerListener(listener);
        }
        this.player = player;

        if (player == null) {
            // With no player, the spinner is hidden and no listener is registered.
            hide();
            return;
        }

        // Sets the starting state before any event arrives. show may still refuse it through its
        // guard.
        if (player.isInitiallyBuffering()) {
            show();
        } else {
            hide();
        }

        player.addVDMSPlayerListener(listener);
    }

    /**
     * Example of the guard: a non-live item at 61000 ms with a duration of 60000 ms is ignored.
     * For a live item the position check is skipped and only the state checks apply.
     */
    @Override
    public void show() {
        // Don't show the loader once playback has completed or failed,
        // or while another player is playing
        if (player != null &&
                ((player.getCurrentPositionMs() > player.getDurationMs() && !player.isLive()) ||
                player.getEngineState().inCompleteState() ||
                PlayerRepository.INSTANCE.isAnyoneElsePlaying(player)
                     || player.getEngineState().inErrorState())) {
            Log.v("LoadingControlView", "Player in complete state, ignore LoadingControlView");
            return;
        }
        // Reached only when no player is bound or none of the guard conditions hold.
        super.show();
    }

    /**
     * Shows or hides the loader in response to player events.
     */
    public class LoadingListener extends VDMSPlayerListener.Base {
        /**
         * Preparation, fatal and non-fatal errors, and video API errors all hide the spinner.
         */
        @Override
        public void onPrepared() {
            super.onPrepared();
            hide();
        }

        @Override
        public void onPlaybackFatalErrorEncountered(String errorCode, String errorMessage) {
            super.onPlaybackFatalErrorEncountered(errorCode, errorMessage);
            hide();
        }

        @Override
        public void onPlaybackNonFatalErrorEncountered(String errorCode, String errorMessage) {
            super.onPlaybackNonFatalErrorEncountered(errorCode, errorMessage);
            hide();
        }

        @Override
        public void onVideoApiError(MediaItem mediaItem, String errorCode, String errorMessage) {
            super.onVideoApiError(mediaItem, errorCode, errorMessage);
            hide();
        }

        /**
         * Buffering start and complete are paired, so the spinner covers the whole rebuffer.
         */
        @Override
        public void onBufferStart() {
            super.onBufferStart();
            show();
        }

        @Override
        public void onBufferComplete() {
            super.onBufferComplete();
            hide();
        }

        /**
         * Initializing shows the spinner and initialized hides it again, just as preparing shows
         * it and prepared hides it.
         */
        @Override
        public void onInitializing() {
            super.onInitializing();
            show();
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            hide();
        }

        /**
         * An idle player shows the spinner, subject to the guard in show.
         */
        @Override
        public void onIdle() {
            super.onIdle();
            show();
        }

        @Override
        public void onPreparing() {
            super.onPreparing();
            show();
        }

        /**
         * A rendered frame means content is on screen, so the spinner is hidden.
         */
        @Override
        public void onFrame() {
            super.onFrame();
            hide();
        }

        /**
         * A retry after a fatal error shows the spinner again while the player recovers.
         */
        @Override
        public void onFatalErrorRetry() {
            super.onFatalErrorRetry();
            show();
        }

        @Override
        public void onEvent(TelemetryEvent event) {
            super.onEvent(event);
            // PLAYING and VIDEO_ERROR hide the spinner, VIDEO_SYNC may show it, and every other
            // type leaves it unchanged.
            TelemetryEventType eventType = TelemetryEventType.fromString(event.type());
            switch (eventType) {
                case PLAYING:
                    hide();
                    break;
                case VIDEO_ERROR:
                    hide();
                    break;
                case VIDEO_SYNC:
                    // The cast requires every VIDEO_SYNC telemetry event to be a VideoSyncEvent.
                    VideoSyncEvent video_sync_event = (VideoSyncEvent) event;
                    String syncStrategy = video_sync_event.getSyncStrategy();
                    // Only the exact strategy "pause" shows the spinner. Any other strategy leaves
                    // visibility unchanged.
                    if (syncStrategy.equals("pause")) {
                        show();
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
