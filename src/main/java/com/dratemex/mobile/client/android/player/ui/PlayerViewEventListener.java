package com.dratemex.mobile.client.android.player.ui;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener;

/**
 * Told of every callback of the player that a {@link PlayerView} shows; the view hands its player to
 * it like to any of its controls. Every callback does nothing unless overridden.
 */
public interface PlayerViewEventListener extends VDMSPlayerListener, IPlayerControl {
    @Override
    default void onEvent(TelemetryEvent event) {}

    @Override
    default void bind(@Nullable VDMSPlayer player) {}
}
