/*
 * Builds comScore inputs from player events when the media item is a SAPI item and returns null
 * otherwise. One overload takes the duration from the event or from the item's metadata. The other
 * takes it from a live in-stream break item.
 */
package com.dratemex.mobile.client.android.comscore.extensions

import com.dratemex.mobile.client.android.analytics.events.AdStartEvent
import com.dratemex.mobile.client.android.analytics.events.player.AbstractLiveInStreamBreakItemEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventWithMediaItem
import com.dratemex.mobile.client.android.analytics.events.player.VideoStartedEvent
import com.dratemex.mobile.client.android.comscore.ComscoreDataInputs
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem

/**
 * The comScore inputs of an event about a SAPI video; null for any other media item.
 */
internal fun createComscoreInputData(event: TelemetryEventWithMediaItem): ComscoreDataInputs? {
    val mediaItem = event.mediaItem as? SapiMediaItem ?: return null
    // Started and ad-start events carry their own duration. Other events use the metadata duration
    // times 1000, so 12.5f becomes 12500, and missing metadata gives 0.
    val durationMs = when (event) {
        is VideoStartedEvent -> event.durationMs
        is AdStartEvent -> event.durationMs
        else -> ((mediaItem.metaData?.duration ?: 0f) * 1000).toLong()
    }
    return ComscoreDataInputs(mediaItem, SapiMediaItemProviderConfig.getInstance(), durationMs, event.isLive)
}

/**
 * The comScore inputs of a server-side ad break of a SAPI live stream.
 */
internal fun createComscoreInputData(event: AbstractLiveInStreamBreakItemEvent): ComscoreDataInputs? {
    val breakItem = event.liveInStreamBreakItem
    val mediaItem = breakItem.currentMediaItem as? SapiMediaItem ?: return null
    // A live in-stream break is always marked live and uses the break's own duration.
    return ComscoreDataInputs(mediaItem, SapiMediaItemProviderConfig.getInstance(), breakItem.durationMS, true)
}
