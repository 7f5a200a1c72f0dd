package com.dratemex.mobile.client.android.player.ui.behaviors

/** Takes and gives back the audio focus for the player's playback. */
interface IAudioManagingRule {
    fun grabAudioFocus()
    fun releaseAudioFocus()
}
