package com.dratemex.mobile.client.android.player.ui;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.player.VDMSPlayer;

/** A control inside a {@link PlayerView}: the view binds it to its player, or to null to unbind it. */
public interface IPlayerControl {
    void bind(@Nullable VDMSPlayer player);

    /** The nearest PlayerView this control sits in, or null. */
    @Nullable
    default PlayerView parentPlayerView() {
        return PlayerControlUtil.findPlayerView(this);
    }

    /** Whether the player can be used: bound and not released. */
    default boolean isValidPlayer(VDMSPlayer player) {
        return PlayerControlUtil.isPlayerAvailable(this, player);
    }
}
