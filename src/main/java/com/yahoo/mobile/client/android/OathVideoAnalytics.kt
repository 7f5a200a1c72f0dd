/*
 * Every telemetry event passes through onEvent, which stamps it with the app name, filters it for
 * ad playback and logs it. It then hands the event to the interface's default onEvent and to
 * AdEventTelemetryListener. The nine annotation overloads of processTelemetryEvent share one BATS
 * processor built on the same SnoopyManager as the beacons, so both beacon paths use one manager.
 * The class is open, and config and snoopyManager are public.
 */
package com.yahoo.mobile.client.android

import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventType
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventWithMediaItem
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationClickEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationDisplayEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationDoneEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationEnterEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationErrorEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationExitEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationInitEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationLoadEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationReadyEvent
import com.dratemex.mobile.client.android.om.CollectorTelemetryListener
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.AdEventTelemetryListener
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.yahoo.mobile.client.android.analtyics.skyhigh.processors.BatsEventProcessorImpl
import com.yahoo.mobile.client.android.yvideosdk.analytics.SnoopyManager

/**
 * The player's video analytics: every telemetry event is sent as a beacon through the
 * SnoopyManager (stamped with the config's app name); the annotation events go out as their BATS
 * beacons, and the events about SAPI ad break items as their ad beacons and VAST pixels. Events
 * that may not be sent while an ad plays are held back then.
 */
open class OathVideoAnalytics(
    val config: OathVideoAnalyticsConfig,
    private val extraParams: Map<String, String>?,
    val snoopyManager: SnoopyManager
) : CollectorTelemetryListener {

    /** With no extra beacon parameters, over a beacon manager of its own. */
    constructor(config: OathVideoAnalyticsConfig) : this(config, null, SnoopyManager(config))

    /**
     * Built once for each instance from the constructor's snoopyManager; with the secondary
     * constructor, that is a manager created from the config.
     */
    private val batsEventProcessor: BatsEventProcessor = BatsEventProcessorImpl(snoopyManager)

    override fun onEvent(event: TelemetryEvent) {
        if (event is TelemetryEventWithMediaItem) {
            // The app name is written onto the event before anything else reads it, so the default
            // handling and the ad listener below see it too.
            event.oathVideoAnalyticsConfigAppName = config.appName
        }
        val type = TelemetryEventType.fromString(event.type())
        // The event is logged when no ad is playing, or when its type allows sending during an ad.
        // For example, an event with isPlayingAd set whose type returns false from
        // canSendWhilePlayingAd is not logged here, but it is still passed on below.
        if (!event.isPlayingAd || type.canSendWhilePlayingAd()) {
            snoopyManager.logEvent(event.type(), beaconParams(event))
        }
        // These two calls run whether or not the event was logged, so the filter above does not
        // hold back the ad beacons or the default handling.
        super.onEvent(event)
        AdEventTelemetryListener.onEvent(event)
    }

    private fun beaconParams(event: TelemetryEvent): Map<String, Any?> {
        // LinkedHashMap keeps insertion order, and later puts overwrite earlier ones: an extra
        // parameter under the SITE key, or named psid, vsid, pos, cont or live, is replaced by the
        // event's own value.
        val params = LinkedHashMap<String, Any?>()
        extraParams?.let { params.putAll(it) }
        params[SnoopyManager.Params.SITE.key] = config.appName
        // psid and vsid are added only when the event has the matching session; otherwise the key
        // is absent, unless extraParams supplied it.
        event.playerSession?.let { params["psid"] = it.getPlayerSessionId() }
        event.videoSession?.let { params["vsid"] = it.videoSessionId }
        // pos, cont and live are set on every beacon, whatever the event type.
        params["pos"] = event.rawCurrentPositionMs
        params["cont"] = event.currentPlaylistPosition
        params["live"] = event.isLive
        return params
    }

    /**
     * This overload and the eight below each let the event write itself through outputToBats with
     * the one shared processor; an annotation event type without its own overload here does not
     * reach that processor through this class.
     */
    override fun processTelemetryEvent(event: VideoAnnotationClickEvent) = event.outputToBats(batsEventProcessor)

    override fun processTelemetryEvent(event: VideoAnnotationReadyEvent) = event.outputToBats(batsEventProcessor)

    override fun processTelemetryEvent(event: VideoAnnotationLoadEvent) = event.outputToBats(batsEventProcessor)

    override fun processTelemetryEvent(event: VideoAnnotationDoneEvent) = event.outputToBats(batsEventProcessor)

    override fun processTelemetryEvent(event: VideoAnnotationInitEvent) = event.outputToBats(batsEventProcessor)

    override fun processTelemetryEvent(event: VideoAnnotationEnterEvent) = event.outputToBats(batsEventProcessor)

    override fun processTelemetryEvent(event: VideoAnnotationExitEvent) = event.outputToBats(batsEventProcessor)

    override fun processTelemetryEvent(event: VideoAnnotationDisplayEvent) = event.outputToBats(batsEventProcessor)

    override fun processTelemetryEvent(event: VideoAnnotationErrorEvent) = event.outputToBats(batsEventProcessor)
}
