package com.dratemex.mobile.client.android.sapiMediaItemProvider.data

import android.os.Parcelable
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventWithMediaItem

/**
 * Turns the player's telemetry about an ad break item into the ad beacons (BATS) and VAST
 * tracking pixels of that ad.
 */
interface AdEventMediatorI : Parcelable {
    fun onTelemetryEvent(event: TelemetryEventWithMediaItem)
}
