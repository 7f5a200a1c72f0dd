package com.dratemex.mobile.client.android.player.ui.behaviors

/** Whether a player keeps playing its audio while the app is in the background (the PlayerView_backgroundAudio attribute). */
enum class BackgroundAudioPreference {
    NEVER,
    ALWAYS
}
