/*
 * Mirrors one player into a media session and lets the session's transport controls drive it.
 * setPlayer moves the state listener to the new player, installs a session callback that forwards
 * play, pause, seek and stop, and pushes metadata and playback state at once; after that, player
 * state changes and position jumps refresh them. Metadata always describes the media item given at
 * construction.
 */
package com.dratemex.mobile.client.android.player.extensions;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MetaData;
import com.google.android.exoplayer2.Player;

/**
 * Connects a media session to the player: the session shows the media item's title and length and
 * the player's state and position, and the session's play, pause, seek and stop commands drive the
 * player.
 */
public class MediaSessionConnectorWrapper {
    public final MediaItem mediaItem;
    public final MediaSessionCompat mediaSession;
    /**
     * Null until setPlayer is called, or after setPlayer(null); updates do nothing while it is
     * null.
     */
    @Nullable
    public Player player;

    /**
     * State changes refresh both metadata and playback state, since the duration may become known;
     * a position jump only needs the new position.
     */
    private final Player.EventListener stateListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateMetadata();
            updatePlaybackState();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updatePlaybackState();
        }
    };

    public MediaSessionConnectorWrapper(MediaItem mediaItem, MediaSessionCompat mediaSession) {
        this.mediaItem = mediaItem;
        this.mediaSession = mediaSession;
    }

    public void setPlayer(@Nullable Player player) {
        // The old player loses the listener first so it stops pushing state into the session.
        if (this.player != null) {
            this.player.removeListener(stateListener);
        }
        this.player = player;
        if (player == null) {
            // Clears the session callback so its commands no longer reach any player.
            mediaSession.setCallback(null);
            return;
        }
        player.addListener(stateListener);
        // The callback holds the player passed in here, not the field, so it keeps driving that
        // player.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                player.setPlayWhenReady(true);
            }

            @Override
            public void onPause() {
                player.setPlayWhenReady(false);
            }

            @Override
            public void onSeekTo(long positionMs) {
                player.seekTo(positionMs);
            }

            @Override
            public void onStop() {
                player.stop();
            }
        });
        // The listener only fires on changes, so the current state is pushed now.
        updateMetadata();
        updatePlaybackState();
    }

    private void updateMetadata() {
        Player p = player;
        if (p == null) {
            return;
        }
        MetaData metaData = mediaItem.getMetaData();
        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder()
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Math.max(0, p.getDuration()));
        // The title is added only when the item has metadata with a title.
        if (metaData != null && metaData.getTitle() != null) {
            metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, metaData.getTitle());
        }
        mediaSession.setMetadata(metadata.build());
    }

    private void updatePlaybackState() {
        Player p = player;
        if (p == null) {
            return;
        }
        int state;
        // Ready maps to playing or paused by playWhenReady; ended maps to stopped; idle and any
        // other state map to none.
        switch (p.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case Player.STATE_READY:
                state = p.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                break;
            case Player.STATE_ENDED:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            default:
                state = PlaybackStateCompat.STATE_NONE;
                break;
        }
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_STOP)
                .setState(state, p.getCurrentPosition(), p.getPlaybackParameters().speed)
                .build());
    }
}
