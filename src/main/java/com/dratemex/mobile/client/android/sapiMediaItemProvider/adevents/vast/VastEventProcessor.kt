package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast

/**
 * Fires VAST tracking pixels.
 */
interface VastEventProcessor {
    fun fireTrackingUrls(trackingUrls: List<String>)
}
