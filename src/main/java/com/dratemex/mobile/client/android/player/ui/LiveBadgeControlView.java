/*
 * Shows a live badge for the bound player only while that player reports live content, playback
 * has begun, and the current media item does not allow live scrubbing. bind detaches both
 * listeners from the previous player, hides the view, records whether the new player is live and
 * runs updateBadge once. It then registers a play-time listener and a playback-event listener, and
 * each of them reruns updateBadge whenever it fires. updateBadge sets the background, fills in
 * default text when the view has none, and toggles visibility.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;
import com.dratemex.mobile.client.android.player.listeners.PlaybackPlayTimeChangedListener;

public class LiveBadgeControlView extends AppCompatTextView implements IPlayerControl {
    public final PlayTimeListener playTimeListener = new PlayTimeListener();
    public final PlayingListener playbackListener = new PlayingListener();
    @Nullable
    public VDMSPlayer player;
    public boolean isLive;
    /**
     * Chooses the background in updateBadge: true gives the live background and false gives the
     * non-live one. It starts as true.
     */
    public boolean onLiveEdge = true;

    public LiveBadgeControlView(Context context) {
        this(context, null);
    }

    public LiveBadgeControlView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LiveBadgeControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public PlayerView parentPlayerView() {
        return PlayerControlUtil.findPlayerView(this);
    }

    @Override
    public boolean isValidPlayer(VDMSPlayer player) {
        return PlayerControlUtil.isPlayerAvailable(this, player);
    }

    @Override
    public void bind(@Nullable VDMSPlayer player) {
        if (this.player != null) {
            this.player.removePlaybackPlayTimeChangedListener(playTimeListener);
            this.player.removePlaybackEventListener(playbackListener);
        }

        // Hides the view on every rebind so a badge from the previous player is not left showing.
        // Layout editor previews skip this so the view stays visible there.
        if (!this.isInEditMode()) {
            setVisibility(GONE);
        }
        this.player = player;
        if (player == null) {
            return;
        }

        // Recorded before the first updateBadge call so the field matches the newly bound player.
        isLive = player.isLive();
        updateBadge(player);

        // Listeners are added after the initial update, so later play-time ticks and playing
        // events keep the badge current.
        player.addPlaybackPlayTimeChangedListener(playTimeListener);
        player.addPlaybackEventListener(playbackListener);
    }

    public final void updateBadge(@NonNull VDMSPlayer player) {
        if (player == null) {
            return;
        }

        MediaItem mediaItem = player.getCurrentMediaItem();
        // A null media item counts as scrubbing not allowed, so the badge can still show for it.
        boolean isScrubbingEnabled = mediaItem != null && mediaItem.isLiveScrubbingAllowed();

        boolean isBadgeVisible = isLive(isScrubbingEnabled);

        if (isBadgeVisible) {
            // Default text is only set when the view has none, so text from the layout or from
            // code is kept.
            if (TextUtils.isEmpty(getText())) {
                setText(getResources().getString(R.string.vdms_acc_live));
            }
        }

        // The background is set on every call, even when the badge ends up hidden.
        setBackground(getResources().getDrawable(onLiveEdge ? R.drawable.vdms_live_background : R.drawable.vdms_non_live_background));
        setVisibility(isBadgeVisible ? VISIBLE : GONE);
    }

    public boolean isLive(boolean scrubbingEnable) {
        if (player == null) {
            return false;
        }

        // Example: a live stream that has begun but whose item allows scrubbing returns false, so
        // updateBadge sets the view to GONE.
        return player.hasPlaybackBegun() && !scrubbingEnable & player.isLive();
    }

    /**
     * Runs updateBadge on every play-time tick, so the badge appears once hasPlaybackBegun turns
     * true, without waiting for another event.
     */
    public class PlayTimeListener extends PlaybackPlayTimeChangedListener.Base {
        @Override
        public void onPlayTimeChanged(long playtime, long duration) {
            super.onPlayTimeChanged(playtime, duration);
            if (player == null) {
                return;
            }

            updateBadge(player);
        }
    }

    public class PlayingListener extends PlaybackEventListener.Base {
        @Override
        public void onPlaying() {
            super.onPlaying();
            if (player == null) {
                return;
            }

            updateBadge(player);
        }
    }
}
