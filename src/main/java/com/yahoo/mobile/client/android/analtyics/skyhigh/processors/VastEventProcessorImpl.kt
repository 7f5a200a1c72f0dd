package com.yahoo.mobile.client.android.analtyics.skyhigh.processors

import android.content.Context
import android.util.Log
import com.dratemex.mobile.ad.client.analytics.processors.tracking.workers.TrackingWorkManager
import com.dratemex.mobile.ad.client.extensions.TAG
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.VastEventProcessor

/**
 * Fires the VAST tracking pixels of Skyhigh ads through the tracking work manager, with the SDK's
 * user agent.
 */
class VastEventProcessorImpl(context: Context, private val userAgent: String) : VastEventProcessor {

    private val trackingWorkManager = TrackingWorkManager(context.applicationContext)

    override fun fireTrackingUrls(trackingUrls: List<String>) {
        trackingUrls.filter { it.isNotEmpty() }.forEach {
            Log.v(TAG, "firing tracking pixel $it")
            trackingWorkManager.tryFiringTrackingPixels(it, userAgent)
        }
    }
}
