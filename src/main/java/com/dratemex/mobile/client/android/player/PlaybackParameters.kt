/*
 * Holds a playback speed, 1f by default; @JvmOverloads also gives Java a no-argument constructor.
 */
package com.dratemex.mobile.client.android.player

data class PlaybackParameters @JvmOverloads constructor(val playbackSpeed: Float = 1f)
