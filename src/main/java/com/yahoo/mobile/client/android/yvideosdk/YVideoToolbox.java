/*
 * Owns one MediaPlayerManager per video and keeps the last known status, mute flag, size, caption
 * state and a pending seek, so callers can read them before and between engine events. loadVideo
 * creates the engine lazily and gives it the input. The engine's listeners call setPlaybackStatus,
 * which forwards each status change to the presentation and, with the player, to the
 * YVideoListener. The presentation is set from outside and supplies the frame for attachSurface;
 * the surface is kept, so an engine created later still renders into it. After destroy, loadVideo
 * does nothing.
 */
package com.yahoo.mobile.client.android.yvideosdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.PlayerConfig;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.error.VDMSPlayerError;
import com.dratemex.mobile.client.android.player.extensions.MediaItemResponseCallback;
import com.dratemex.mobile.client.android.player.extensions.MediaItemResponseListener;
import com.dratemex.mobile.client.android.player.listeners.ClosedCaptionsEventListener;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;
import com.dratemex.mobile.client.android.player.listeners.PlaybackPlayTimeChangedListener;
import com.dratemex.mobile.client.android.player.ui.TextureViewPlaybackSurface;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItemIdentifier;
import com.yahoo.mobile.client.android.OathVideoAnalytics;
import com.yahoo.mobile.client.android.yvideosdk.api.data.InputOptions;
import com.yahoo.mobile.client.android.yvideosdk.callback.YVideoListener;
import com.yahoo.mobile.client.android.yvideosdk.ui.YVideoViewImpl;
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.VideoPresentation;

import java.lang.ref.WeakReference;

/**
 * Drives one VDMSPlayer (through MediaPlayerManager) for one video: loads the input, turns the
 * player's events into YVideoPlayer statuses for the YVideoListener, and renders into the surface
 * of the presentation that currently shows it.
 */
public class YVideoToolbox implements VideoController {

    private final Context context;
    private final MediaPlayerManager mediaPlayerManager;
    private InputOptions inputOptions;
    private String experienceName;
    private VideoPresentation presentation;
    private YVideoPlayer player;
    private YVideoListener videoListener;
    private TextureViewPlaybackSurface playbackSurface;
    private int playbackStatus = YVideoPlayer.STATUS_IDLE;
    private boolean muted;
    private int videoWidth;
    private int videoHeight;
    /**
     * A seek in ms requested before the engine could seek; -1 means there is none. onPrepared
     * replays and clears it, and getCurrentPosition reports it while there is no engine.
     */
    private long pendingSeekMs = -1;
    /**
     * Set only by destroy; it blocks loadVideo and any second destroy.
     */
    private boolean destroyed;
    /**
     * Starts as unavailable and is changed only by the captions listener.
     */
    private int closedCaptionState = YVideoViewImpl.CLOSED_CAPTIONS_UNAVAILABLE;

    private final PlaybackEventListener playbackEventListener = new PlaybackEventListener() {
        @Override
        public void onInitializing() {
            setPlaybackStatus(YVideoPlayer.STATUS_INITIALIZING);
        }

        @Override
        public void onPreparing() {
            setPlaybackStatus(YVideoPlayer.STATUS_PREPARING);
        }

        @Override
        public void onPrepared() {
            setPlaybackStatus(YVideoPlayer.STATUS_PREPARED);
            // Replays a seek that came too early, such as a restored 30000 ms set right after
            // loadVideo, then clears it so it runs only once.
            if (pendingSeekMs >= 0) {
                mediaPlayerManager.seek(pendingSeekMs);
                pendingSeekMs = -1;
            }
        }

        @Override
        public void onPlaying() {
            setPlaybackStatus(YVideoPlayer.STATUS_PLAYING);
        }

        @Override
        public void onPaused() {
            setPlaybackStatus(YVideoPlayer.STATUS_PAUSED);
        }

        @Override
        public void onPlayComplete() {
            setPlaybackStatus(YVideoPlayer.STATUS_COMPLETED);
        }

        @Override
        public void onSizeAvailable(long width, long height) {
            // Kept for getVideoWidth and getVideoHeight; the engine's long values are narrowed to
            // int.
            videoWidth = (int) width;
            videoHeight = (int) height;
        }

        @Override
        public void onPlayerErrorEncountered(VDMSPlayerError error) {
            // code "3" only marks the reload of a live stream after a long pause
            if (!"3".equals(error.getErrorCode())) {
                // Passes the engine's message and then its code as the listener's extras.
                setPlaybackStatus(YVideoPlayer.STATUS_ERROR, error.getErrorMessage(), error.getErrorCode());
            }
        }
    };

    /** An item the metadata service could not resolve to a stream (e.g. an unknown id) is an error. */
    private final MediaItemResponseListener mediaItemResponseListener = new MediaItemResponseListener() {
        @Override
        public void onLoadSuccess(MediaItem mediaItem) {
        }

        @Override
        public void onLoadError(MediaItem mediaItem, WeakReference<MediaItemResponseCallback> responseCallback) {
            // Message and code come only from a SAPI item; any other item reports the error with
            // null extras.
            SapiMediaItem item = mediaItem instanceof SapiMediaItem ? (SapiMediaItem) mediaItem : null;
            setPlaybackStatus(YVideoPlayer.STATUS_ERROR, item == null ? null : item.getStatusMessage(),
                    item == null ? null : item.getStatusCode());
        }
    };

    /** Captions the stream offers show the chrome's captions button (off until turned on). */
    private final ClosedCaptionsEventListener closedCaptionsEventListener = new ClosedCaptionsEventListener() {
        @Override
        public void onClosedCaptionsAvailable(boolean available) {
            // Unavailable always wins. When captions become available, an unavailable state turns
            // to off, while any other state already held stays. Only a real change reaches the
            // chrome.
            int state = !available ? YVideoViewImpl.CLOSED_CAPTIONS_UNAVAILABLE
                    : closedCaptionState == YVideoViewImpl.CLOSED_CAPTIONS_UNAVAILABLE
                    ? YVideoViewImpl.CLOSED_CAPTIONS_OFF : closedCaptionState;
            if (state != closedCaptionState) {
                closedCaptionState = state;
                if (presentation != null && presentation.getMainContentSink() != null) {
                    presentation.getMainContentSink().getContainer().setClosedCaptionState(state);
                }
            }
        }
    };

    private final PlaybackPlayTimeChangedListener playTimeChangedListener = new PlaybackPlayTimeChangedListener() {
        @Override
        public void onPlayTimeChanged(long currentPositionMs, long durationMs) {
            // Position ticks are dropped until both a listener and a player are set.
            if (videoListener != null && player != null) {
                videoListener.onPlaybackPositionChanged(player, currentPositionMs, getVideoId());
            }
        }
    };

    public YVideoToolbox(Context context, InputOptions inputOptions) {
        this.context = context;
        this.inputOptions = inputOptions;
        this.experienceName = inputOptions == null ? null : inputOptions.getExperienceName();
        // The manager exists from construction, but only loadVideo creates the engine inside it.
        this.mediaPlayerManager = new MediaPlayerManager(PlayerConfig.DEFAULT);
    }

    public Context getContext() {
        return context;
    }

    public InputOptions getInputOptions() {
        return inputOptions;
    }

    public String getExperienceName() {
        return experienceName;
    }

    public void setExperienceName(String experienceName) {
        this.experienceName = experienceName;
    }

    @Nullable
    public String getVideoId() {
        return inputOptions == null ? null : inputOptions.getVideoUUid();
    }

    void setPlayer(YVideoPlayer player) {
        this.player = player;
    }

    public YVideoPlayer getPlayer() {
        return player;
    }

    public void setVideoListener(YVideoListener listener) {
        videoListener = listener;
    }

    public VideoPresentation getPresentation() {
        return presentation;
    }

    public void setPresentation(VideoPresentation presentation) {
        this.presentation = presentation;
    }

    /**
     * The engine that plays this video, or null before loadVideo and after destroy.
     */
    @Nullable
    public VDMSPlayer getMediaPlayer() {
        return mediaPlayerManager.getMediaPlayer();
    }

    /**
     * Creates the engine when there is none and gives it the input: a URL directly, a UUID as a
     * metadata item that the engine resolves.
     */
    public void loadVideo() {
        // Without input options, or after destroy, nothing is loaded and the status stays as it
        // was.
        if (destroyed || inputOptions == null) {
            return;
        }
        // The engine is created once. Listeners, telemetry and repeat mode are set only then, so
        // later reloads keep them and only set a new data source.
        if (!mediaPlayerManager.hasMediaPlayer()) {
            // The presentation's container, if there is one, becomes the engine's decor view.
            View decorView = presentation == null ? null : presentation.getContainer();
            mediaPlayerManager.createNewMediaPlayer(context, null, decorView);
            mediaPlayerManager.setPlaybackEventListener(playbackEventListener);
            mediaPlayerManager.setPlayTimeChangedListener(playTimeChangedListener);
            mediaPlayerManager.setMediaItemResponseListener(mediaItemResponseListener);
            mediaPlayerManager.setClosedCaptionsEventListener(closedCaptionsEventListener);
            // the playback beacons and, through them, the ad break items' BATS beacons and VAST pixels
            mediaPlayerManager.setTelemetryListener(new OathVideoAnalytics(YVideoSdk.getInstance().getOathVideoAnalyticsConfig()));
            mediaPlayerManager.setRepeat(inputOptions.getRepeatMode());
            // A surface attached before the engine existed is handed to it now.
            if (playbackSurface != null) {
                getMediaPlayer().setPlaybackSurface(playbackSurface);
            }
        }
        // Reported before the data source is set; the engine's own onPreparing then adds nothing,
        // because setPlaybackStatus drops repeats.
        setPlaybackStatus(YVideoPlayer.STATUS_PREPARING);
        // A direct URL takes precedence. Otherwise the UUID becomes a SAPI media item that the
        // engine resolves, and failures arrive in mediaItemResponseListener.
        if (inputOptions.getVideoUrl() != null) {
            mediaPlayerManager.setDataSource(inputOptions.getVideoUrl());
        } else {
            SapiMediaItem mediaItem = new SapiMediaItem();
            mediaItem.setMediaItemIdentifier(SapiMediaItemIdentifier.builder().id(inputOptions.getVideoUUid()).build());
            mediaPlayerManager.setDataSource(mediaItem);
        }
        // once the engine holds the item, whose volume change the player reports
        mediaPlayerManager.setAudioLevel(muted ? 0f : 1f);
    }

    /**
     * Puts the video's surface into the given frame; the engine renders there from now on.
     */
    public void attachSurface(FrameLayout frame) {
        // The surface is created once and reused; each call adds it to the given frame and points
        // any existing engine at it.
        if (playbackSurface == null) {
            playbackSurface = new TextureViewPlaybackSurface(context);
        }
        playbackSurface.addToFrame(frame);
        VDMSPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.setPlaybackSurface(playbackSurface);
        }
    }

    /**
     * Repeats of the same status are dropped, except errors, so each error reaches the listener
     * with its own extras. The presentation hears every change; the listener hears it only once a
     * player is set.
     */
    void setPlaybackStatus(int status, String... extras) {
        if (playbackStatus == status && status != YVideoPlayer.STATUS_ERROR) {
            return;
        }
        playbackStatus = status;
        if (presentation != null) {
            presentation.onContentStateChanged(status);
        }
        if (videoListener != null && player != null) {
            videoListener.onPlaybackStatusChanged(player, status, getVideoId(), extras);
        }
    }

    /**
     * Tells the listener that the video is about to move to (changed false) or has moved to
     * (changed true) a window of the given state.
     */
    public void notifyWindowState(YVideoPlayer.WindowState windowState, boolean changed) {
        if (videoListener != null && player != null) {
            if (changed) {
                videoListener.onWindowStateChanged(player, windowState);
            } else {
                videoListener.onWindowStateChanging(player, windowState);
            }
        }
    }

    public int getPlaybackStatus() {
        return playbackStatus;
    }

    public int getClosedCaptionState() {
        return closedCaptionState;
    }

    @Override
    public void play() {
        // Play on a fresh toolbox loads first. If loadVideo returns early, because the toolbox is
        // destroyed or has no input, there is still no engine and play does nothing.
        if (!mediaPlayerManager.hasMediaPlayer()) {
            loadVideo();
        }
        if (mediaPlayerManager.hasMediaPlayer()) {
            mediaPlayerManager.play();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayerManager.hasMediaPlayer()) {
            mediaPlayerManager.pause();
        }
    }

    @Override
    public void seek(long positionMs) {
        // Without an engine ready to seek, the position is stored and applied at onPrepared; a
        // later seek overwrites an earlier pending one.
        if (mediaPlayerManager.hasMediaPlayer() && mediaPlayerManager.isReadyToSeek()) {
            mediaPlayerManager.seek(positionMs);
        } else {
            pendingSeekMs = positionMs;
        }
    }

    @Override
    public boolean isPlaying() {
        // Without an engine, the last reported status gives the answer.
        return mediaPlayerManager.hasMediaPlayer() ? mediaPlayerManager.isPlaying()
                : playbackStatus == YVideoPlayer.STATUS_PLAYING;
    }

    @Override
    public boolean getIsMuted() {
        return muted;
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
        // The flag is kept even before an engine exists, and loadVideo applies it later: volume 0
        // when muted, 1 otherwise.
        mediaPlayerManager.setAudioLevel(muted ? 0f : 1f);
    }

    @Override
    public long getCurrentPosition() {
        if (!mediaPlayerManager.hasMediaPlayer()) {
            // Before loading, a pending seek is reported as the position, so a state captured from
            // an unloaded player keeps, for example, 30000 ms rather than 0.
            return pendingSeekMs > 0 ? pendingSeekMs : 0;
        }
        return mediaPlayerManager.getCurrentTime();
    }

    @Override
    public long getDuration() {
        return mediaPlayerManager.hasMediaPlayer() ? mediaPlayerManager.getDuration() : 0;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * The active video plays alone: becoming active pauses the other managed players.
     */
    @Override
    public void setIsActive(boolean active) {
        // Only becoming active does anything. Each other playing toolbox among the SDK's strongly
        // held managed players is then paused.
        if (active) {
            for (YVideoToolbox other : YVideoSdk.getInstance().getManagedPlayers().iteratorStrong()) {
                if (other != this && other.isPlaying()) {
                    other.pause();
                }
            }
        }
    }

    public boolean isLive() {
        return mediaPlayerManager.hasMediaPlayer() && mediaPlayerManager.isLive();
    }

    public boolean isPlayingAd() {
        VDMSPlayer mediaPlayer = getMediaPlayer();
        return mediaPlayer != null && mediaPlayer.isPlayingAd();
    }

    /**
     * Pauses when connectivity is lost while a stream plays; reloads an errored video once it comes
     * back, and plays it again if it was playing (the engine still plays when ready).
     */
    public void onNetworkChanged(boolean connected) {
        // Only an errored video reacts, and only on reconnection: it reloads, then plays again if
        // the engine is still set to play when ready.
        if (connected && playbackStatus == YVideoPlayer.STATUS_ERROR) {
            loadVideo();
            if (getMediaPlayer().getPlayWhenReady()) {
                play();
            }
        }
    }

    /**
     * A system volume of zero mutes the player; raising it again unmutes.
     */
    public void onVolumeChanged(int streamVolume) {
        // Any nonzero volume, such as 3, unmutes; 0 mutes.
        setMuted(streamVolume == 0);
    }

    /**
     * Pauses playback when the display the video shows on is turned off.
     */
    public void onDisplayOff() {
        if (isPlaying()) {
            pause();
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Releases the engine and leaves the SDK's managed players; the presentation keeps its view.
     */
    public void destroy() {
        // A second call returns here, so the engine is disposed and the SDK unregisters this
        // toolbox only once.
        if (destroyed) {
            return;
        }
        destroyed = true;
        mediaPlayerManager.cleanupDispose();
        YVideoSdk.getInstance().unregisterPlayer(this);
        // The surface is detached but stays in the field.
        if (playbackSurface != null) {
            playbackSurface.detach();
        }
    }
}
