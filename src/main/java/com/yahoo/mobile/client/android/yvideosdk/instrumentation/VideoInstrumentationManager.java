package com.yahoo.mobile.client.android.yvideosdk.instrumentation;

import com.dratemex.mobile.client.android.player.listeners.PlaybackPerformanceListener;

/**
 * Receives a player's performance samples (bit rates, track selections) once MediaPlayerManager
 * registers it with the player.
 */
public class VideoInstrumentationManager implements PlaybackPerformanceListener {
}
