/*
 * Displays a logo that fades out while the player controls are visible and fades back in when they
 * hide. bind moves one playback listener between players. When that listener sees playback start,
 * it makes the view visible.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;

public class LogoView extends AppCompatImageView implements IPlayerControl, ControlsLayout.VisibilityListener {
    public final PlaybackEventListener.Base listener = new LogoPlaybackListener();
    @Nullable
    public VDMSPlayer player;

    public LogoView(Context context) {
        this(context, null);
    }

    public LogoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogoView(Context context, @Nullable AttributeSet attrs, @Nullable int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only the drawable is set here. Visibility stays as the layout gave it until onPlaying
        // sets VISIBLE.
        setImageDrawable(getResources().getDrawable(R.drawable.logo));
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
        // Removing the listener from the old player stops its playing events from reaching this
        // view.
        if (this.player != null) {
            this.player.removePlaybackEventListener(listener);
        }

        this.player = player;
        if (player == null) {
            return;
        }

        player.addPlaybackEventListener(listener);
    }

    @Override
    public void onChromeVisible(boolean visible) {
        // Only alpha is animated: to 0 over 300 ms when the controls appear and to 1 over 500 ms
        // when they hide. Visibility is left as it is.
        if (visible) {
            animate().alpha(0f).setDuration(300).start();
        } else {
            animate().alpha(1f).setDuration(500).start();
        }
    }

    public class LogoPlaybackListener extends PlaybackEventListener.Base {
        @Override
        public void onPlaying() {
            super.onPlaying();

            // Nothing in this class sets the logo back to GONE or INVISIBLE.
            setVisibility(VISIBLE);
        }
    }
}
