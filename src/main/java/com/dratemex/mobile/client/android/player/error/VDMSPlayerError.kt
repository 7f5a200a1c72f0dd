package com.dratemex.mobile.client.android.player.error

/**
 * A playback error: its type (1 releases the player, 2 leaves it alive), a code and a message, and
 * whether the decoder fell back to another one.
 */
data class VDMSPlayerError @JvmOverloads constructor(
    val errorType: Int,
    val errorCode: String,
    val errorMessage: String,
    val isFallbackEnabled: Boolean = false
)
