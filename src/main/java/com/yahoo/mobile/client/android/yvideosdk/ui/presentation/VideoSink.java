package com.yahoo.mobile.client.android.yvideosdk.ui.presentation;

/**
 * Where a presentation renders a player's video; MediaPlayerManager takes it when it creates a
 * player.
 */
public interface VideoSink {
}
