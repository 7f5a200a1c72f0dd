package com.dratemex.mobile.client.android.player.data

/** The sync point a live stream's watch-together event gives: program date-time, segment time and extra offset (ms). */
data class StreamSyncData(
    val programDataTimeMs: Long,
    val segmentTsMs: Long,
    val extraMs: Long
)
