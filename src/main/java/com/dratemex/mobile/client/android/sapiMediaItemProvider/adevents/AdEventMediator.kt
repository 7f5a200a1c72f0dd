/*
 * Filters player telemetry and turns each event into an ad event object that reports to BATS, to
 * VAST or to both. onTelemetryEvent drops the event unless both processors are installed, the item
 * and break item are SAPI types and both sessions exist. dispatch then picks the ad event from the
 * event's type. The class has no properties, so parcelling an instance carries no state.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents

import com.dratemex.mobile.client.android.analytics.events.AdStartEvent
import com.dratemex.mobile.client.android.analytics.events.player.AdCompleteTelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.AdMoreInfoButtonTapEvent
import com.dratemex.mobile.client.android.analytics.events.player.AdPlayTelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.AdRequestTimeOutEvent
import com.dratemex.mobile.client.android.analytics.events.player.AdResolutionTelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.AdSkipButtonTapEvent
import com.dratemex.mobile.client.android.analytics.events.player.AdSourceSubmittedInfoTelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventWithMediaItem
import com.dratemex.mobile.client.android.analytics.events.player.VideoErrorEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoIncompleteWithBreakItemEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoProgressEvent
import com.dratemex.mobile.client.android.analytics.events.player.VolumeChangedEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdOpportunityBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdRequestTimeOutForAdOpportunityBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdOpportunityForAdRequestTimeoutEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.VastEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.AdEventMediatorI
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.skyhigh.SkyhighAdsDelegate
import com.yahoo.mobile.client.android.createCommonSapiBatsInputData
import kotlinx.android.parcel.Parcelize

/**
 * The ad events of one SAPI ad break item: each telemetry event about the item becomes the BATS
 * beacons and VAST pixels of its ad event, sent through the processors SkyhighInit installed.
 */
@Parcelize
class AdEventMediator : AdEventMediatorI {

    /**
     * Every guard returns silently. Nothing is logged or kept here, so events that arrive before
     * the processors are set go unreported.
     */
    override fun onTelemetryEvent(event: TelemetryEventWithMediaItem) {
        val vast = SkyhighAdsDelegate.vastEventProcessor ?: return
        val bats = SkyhighAdsDelegate.batsEventProcessor ?: return
        // Both type checks are needed because the common inputs hold a SapiMediaItem and a
        // SapiBreakItem. An event about any other kind of item goes nowhere.
        if (event.mediaItem !is SapiMediaItem || event.breakItem !is SapiBreakItem) return
        // An event missing either session is dropped here, so createCommonSapiBatsInputData is
        // only reached with both sessions present.
        if (event.videoSession == null || event.playerSession == null) return
        dispatch(event, event.createCommonSapiBatsInputData(), vast, bats)
    }

    /**
     * Takes the processors as arguments rather than reading SkyhighAdsDelegate, so it makes no
     * null checks of its own. When called from onTelemetryEvent, it relies on that method's
     * guards.
     */
    internal fun dispatch(
        event: TelemetryEventWithMediaItem,
        inputs: CommonSapiDataBuilderInputs,
        vast: VastEventProcessor,
        bats: BatsEventProcessor
    ) {
        // One ad event per telemetry type, and any other type falls to else and sends nothing.
        // Play, not-completed, resolution, source-submitted and timeout go to BATS only, mute
        // changes go to VAST only, and the rest go to both. The timeout case builds its BATS event
        // directly from inputs.build(), a count of 1 and the break item's two latencies.
        when (event) {
            is AdPlayTelemetryEvent -> AdPlayEvent(inputs, event.adPosition).process(bats)
            is AdStartEvent -> AdStartedEvent(inputs).process(vast, bats)
            is VideoProgressEvent -> if (event.isPlayingAd) {
                // Progress, volume and error events also arrive during content, so they become ad
                // events only while isPlayingAd is true.
                AdProgressEvent(event.currentPositionMs, event.durationMs, inputs).process(vast, bats)
            }
            is AdCompleteTelemetryEvent -> AdCompletedEvent(inputs).process(vast, bats)
            is VideoIncompleteWithBreakItemEvent -> AdNotCompletedEvent(inputs).process(bats)
            is AdSkipButtonTapEvent -> AdSkipEvent(inputs, event.rawCurrentPositionMs).process(vast, bats)
            is AdMoreInfoButtonTapEvent -> AdClickEvent(inputs, event.rawCurrentPositionMs).process(vast, bats)
            is VolumeChangedEvent -> if (event.isPlayingAd) {
                // Muted means a final volume of exactly zero. A volumeEnd of 0f gives true and
                // 0.3f gives false, so turning the volume down without reaching zero reports
                // unmuted.
                AdMuteChangedEvent(event.volumeEnd == 0f, inputs).process(vast)
            }
            is VideoErrorEvent -> if (event.isPlayingAd) {
                // A missing error code or error text becomes an empty string, so the ad error
                // event never receives null.
                AdErrorEvent(event.errorCode ?: "", event.errorString ?: "", inputs).process(vast, bats)
            }
            is AdResolutionTelemetryEvent ->
                AdResolutionEvent(inputs, event.resultCode, event.resultMessage ?: "").process(bats)
            is AdSourceSubmittedInfoTelemetryEvent ->
                AdSourceSubmittedToMediaItemMediaSourceEvent(inputs, event.stateReached ?: "").process(bats)
            is AdRequestTimeOutEvent -> BatsAdOpportunityForAdRequestTimeoutEvent(
                inputs.build(),
                AdRequestTimeOutForAdOpportunityBatsData(1),
                AdOpportunityBatsData(inputs.breakItem.adInitializationLatencyMs, inputs.breakItem.adResolutionLatencyMs)
            ).process(bats)
            else -> Unit
        }
    }
}
