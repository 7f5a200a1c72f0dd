package com.yahoo.mobile.client.android

import com.yahoo.mobile.client.android.yvideosdk.analytics.SnoopyManager

/**
 * A second analytics listener, added when the feature config asks for analytics through the
 * player's telemetry; it sends the same beacons through its own SnoopyManager.
 */
class OathVideoAnalyticsCopy(config: OathVideoAnalyticsConfig) :
    OathVideoAnalytics(config, null, SnoopyManager(config))
