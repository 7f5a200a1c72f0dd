/*
 * Reports a skipped ad to two sinks in order. The first is a BATS skip-tap event carrying the
 * watched time and the tap time in whole seconds. The second is a VAST skip event built from the
 * break item's skip tracking URLs. Both events come from the same inputs object.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItemAdHelper
import com.dratemex.mobile.client.android.mediaitemprovider.data.Quartile
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdSkipTapBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdSkipTapEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.CommonSapiVastDataBuilder
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.VastEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.events.VastAdSkipEvent

import java.util.Objects
import java.util.concurrent.TimeUnit

data class AdSkipEvent(
        val commonSapiDataBuilderInputs: CommonSapiDataBuilderInputs,
        val adPositionMs: Long) {

    fun process(vastEventProcessor: VastEventProcessor, batsEventProcessor: BatsEventProcessor) {
        val breakItem = commonSapiDataBuilderInputs.breakItem
        val commonSapiBatsData = commonSapiDataBuilderInputs.build()
        // The conversion truncates, so 4999 ms becomes 4 s.
        val adWatchedDurationS = TimeUnit.MILLISECONDS.toSeconds(adPositionMs)
        // Throws NullPointerException if the break item is null, before the quartile and duration
        // lookups read it.
        Objects.requireNonNull(breakItem)
        var adTapTimeS = TimeUnit.MILLISECONDS.toSeconds(adPositionMs)
        val highestQuartile = BreakItemAdHelper.getHighestQuartile(breakItem)
        val totalAdDurationMs = BreakItemAdHelper.getDurationMillis(breakItem)
        // tap time is counted from the highest reached quartile, else from the view beacon
        if (highestQuartile != Quartile.UNDEFINED) {
            // The offset that calculateQuartileDuration gives for the highest quartile is
            // subtracted first. For example, an offset of 7500 ms at position 9000 ms leaves 1500
            // ms, which is 1 s.
            adTapTimeS = TimeUnit.MILLISECONDS.toSeconds(adPositionMs - Quartile.calculateQuartileDuration(highestQuartile, totalAdDurationMs))
        } else if (breakItem.isAdViewBeaconFired) {
            // With no quartile reached but the view beacon fired, 2000 ms is subtracted, so 5500
            // ms gives 3 s. With neither, the tap time equals the watched time.
            adTapTimeS = TimeUnit.MILLISECONDS.toSeconds(adPositionMs - 2000)
        }
        val adSkipTapBatsData = AdSkipTapBatsData(adWatchedDurationS, adTapTimeS)
        BatsAdSkipTapEvent(commonSapiBatsData, adSkipTapBatsData).process(batsEventProcessor)
        val commonVastData = CommonSapiVastDataBuilder(breakItem.adSkipTrackingUrls, commonSapiDataBuilderInputs).build()
        VastAdSkipEvent(commonVastData).process(vastEventProcessor)
    }
}
