package com.dratemex.mobile.client.android.player.ui.behaviors

import android.content.Context
import com.dratemex.mobile.client.android.player.VDMSPlayer

/**
 * Holds a player view's background-audio preference for the player bound to it, while the view is
 * attached; the activity rule asks it whether playback may go on in the background.
 */
class BackgroundAudioPreferenceManager(private val context: Context) {
    private var preference = BackgroundAudioPreference.NEVER
    private var player: VDMSPlayer? = null
    private var attached = false

    fun bind(player: VDMSPlayer?) {
        this.player = player
    }

    fun onAttachedToWindow() {
        attached = true
    }

    fun onDetachedFromWindow() {
        attached = false
    }

    fun updateBackgroundAudioPreference(backgroundAudioPreference: BackgroundAudioPreference) {
        preference = backgroundAudioPreference
    }

    /** True when the preference allows background audio for a bound player of an attached view. */
    fun isBackgroundAudioEnabled(): Boolean =
        preference == BackgroundAudioPreference.ALWAYS && player != null && attached
}
