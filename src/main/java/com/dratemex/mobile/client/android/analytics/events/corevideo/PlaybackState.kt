package com.dratemex.mobile.client.android.analytics.events.corevideo

/**
 * Playback state as the player's behaviour graph derives it.
 */
enum class PlaybackState {
    UNKNOWN,
    WAITING,
    PLAYING,
    PAUSED
}
