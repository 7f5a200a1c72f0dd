/*
 * Carries a player's sync and timing readings as one immutable value for debug telemetry.
 */
package com.dratemex.mobile.client.android.analytics.events.player

/**
 * Unset Long fields default to -1, but liveLatencyMs has no default, so every constructor, Java
 * overloads included, requires it.
 */
data class PlayerSyncDebugInfo @JvmOverloads constructor(
    val firstFrameMs: Long = -1,
    val firstFrameRenderedSystemTimeMs: Long = -1,
    val latestManifestMs: Long = -1,
    val latestVideoPresentationTimeMs: Long = -1,
    val framePDTMs: Long = -1,
    val syncOffsetMs: Long = -1,
    val syncRate: Float = 0f,
    val syncStrategy: String = "",
    val videoSession: String = "",
    val uuid: String = "",
    val liveLatencyMs: Long
)
