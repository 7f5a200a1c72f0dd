package com.dratemex.mobile.ad.client.analytics.processors.tracking.workers

import android.content.Context
import com.dratemex.mobile.ad.client.network_okhttp.DefaultNetworkService

/**
 * Network service that fires the tracking pixels.
 */
internal class TrackingNetworkService(context: Context) : DefaultNetworkService(context)
