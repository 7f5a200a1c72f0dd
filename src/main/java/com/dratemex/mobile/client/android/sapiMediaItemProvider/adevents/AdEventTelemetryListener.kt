package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents

import com.dratemex.mobile.client.android.analytics.TelemetryListener
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventWithMediaItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem

/**
 * Hands the player's telemetry about SAPI ad break items to each item's ad event mediator.
 */
object AdEventTelemetryListener : TelemetryListener {
    override fun onEvent(event: TelemetryEvent) {
        if (event is TelemetryEventWithMediaItem) {
            (event.breakItem as? SapiBreakItem)?.getAdEventMediator()?.onTelemetryEvent(event)
        }
    }
}
