/*
 * Choices for when a player view keeps the screen on; WhenPlaying is the default.
 */
package com.dratemex.mobile.client.android.player.ui.behaviors

enum class KeepScreenOnSpec {
    Never,
    WhenPlaying,
    WhenPlayingAndNotMuted;

    companion object {
        @JvmStatic
        fun getDefault() = KeepScreenOnSpec.WhenPlaying
    }
}
