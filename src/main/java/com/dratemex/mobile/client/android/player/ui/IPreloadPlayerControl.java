package com.dratemex.mobile.client.android.player.ui;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/** A control that can show the media item about to play before a player is bound ({@link PlayerView#preload}). */
public interface IPreloadPlayerControl extends IPlayerControl {
    default void preload(@Nullable MediaItem mediaItem) {}
}
