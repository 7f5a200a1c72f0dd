package com.dratemex.mobile.client.android.mediaitemprovider.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Live-sync settings of a media item: how far behind the live edge to play, how closely to follow
 * it, and how to catch up (pause, seek or change the playback rate).
 */
@Parcelize
data class SyncConfig(
    var syncEnabled: Boolean = false,
    var syncSessionId: String? = null,
    var viewerId: String? = null,
    var behindLiveEdgeMs: Long = 10_000L,
    var syncAccuracyMs: Long = 200L,
    var slowDownRate: Float = 0.95f,
    var fastForwardRate: Float = 1.05f,
    var pauseOnAhead: Boolean = false,
    var pauseToPullbackThresholdMs: Long = 3_000L,
    var seekToCatchUp: Boolean = false,
    var seekThresholdMs: Long = 5_000L
) : Parcelable
