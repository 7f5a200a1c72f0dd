/*
 * Turns one ad playback progress tick into tracking beacons. process first sends one BATS ad-view
 * event once playback passes two seconds, guarded by a flag on the shared break item. It then
 * hands off to the nested quartile event. That step compares the current position's quartile with
 * the highest one stored on the break item. On a forward change it stores the new quartile and
 * sends a VAST quartile event with that quartile's tracking URLs plus a BATS quartile event. The
 * break item is the only state carried between ticks, so a tick whose quartile is lower than the
 * stored one is logged and dropped.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents

import android.util.Log
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItemAdHelper
import com.dratemex.mobile.client.android.mediaitemprovider.data.Quartile
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdProgressBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdViewBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.CommonSapiBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdQuartileEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdViewEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.CommonSapiVastDataBuilder
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.VastEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.data.CommonVastData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.events.VastAdQuartileEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem
import java.util.concurrent.TimeUnit

data class AdProgressEvent(
        val adPositionMs: Long,
        val adDurationMs: Long,
        val commonSapiDataBuilderInputs: CommonSapiDataBuilderInputs
) {

    companion object {
        var TAG: String = "AdProgressEvent"
            private set
        /**
         * The comparison against this value is strict: a tick at 2000 ms sends no ad-view beacon,
         * and one at 2001 ms does.
         */
        const val AD_VIEW_BEACON_THRESHOLD_MS = 2000
    }

    fun process(vastEventProcessor: VastEventProcessor, batsEventProcessor: BatsEventProcessor) {
        // This break item is shared across every progress tick of the ad; both the ad-view flag
        // and the highest quartile reached are read from it and written back to it.
        val breakItem = commonSapiDataBuilderInputs.breakItem
        if (adPositionMs > AD_VIEW_BEACON_THRESHOLD_MS && !breakItem.isAdViewBeaconFired) {
            val adProgressAdViewEvent = AdProgressAdViewEvent(
                adPositionMs,
                adDurationMs,
                commonSapiDataBuilderInputs.build(),
                breakItem
            )
            // The ad-view data is computed from the highest quartile stored before this tick,
            // because the quartile update for this tick runs after this block.
            adProgressAdViewEvent.toAdViewEvent().process(batsEventProcessor)
            // The flag is set only after the event has been passed to the processor. Later ticks
            // for the same break item skip this block while the flag stays true.
            adProgressAdViewEvent.sapiBreakItem.isAdViewBeaconFired = true
        }

        // The per-quartile tracking URLs are not set here; each quartile branch below replaces
        // them with copy(urls = ...).
        val adProgressQuartileEvent = AdProgressQuartileEvent(
            adPositionMs,
            adDurationMs,
            breakItem,
            commonSapiDataBuilderInputs.build(),
            CommonSapiVastDataBuilder(emptyList(), commonSapiDataBuilderInputs).build()
        )
        adProgressQuartileEvent.process(vastEventProcessor, batsEventProcessor)
    }

    private data class AdProgressQuartileEvent(
            val adPositionMs: Long,
            val adDurationMs: Long,
            val sapiBreakItem: SapiBreakItem,
            private val commonSapiBatsData: CommonSapiBatsData,
            val commonVastData: CommonVastData
    ) {

        /**
         * Log.w in process resolves TAG to this nested companion rather than the outer one,
         * because this scope is nearer.
         */
        private companion object {
            private const val TAG = "AdProgressQuartileEvent"
        }

        fun process(vastEventProcessor: VastEventProcessor, batsEventProcessor: BatsEventProcessor) {
            // TODO Is this still necessary?
            sapiBreakItem.setDurationMs(adDurationMs)

            // The stored quartile is read before anything is updated, so the code can tell a
            // forward change from a repeat or a step back.
            val previousQuartile = BreakItemAdHelper.getHighestQuartile(sapiBreakItem)
            val quartile =
                    Quartile.fromPositionInDuration(adPositionMs, adDurationMs)

            // A tick that stays in the same quartile as the stored one sends nothing, so each
            // quartile is beaconed only once per break item.
            if (quartile != previousQuartile) {
                // When playback moves backwards, for example THREE stored and TWO computed, the
                // method returns early. The stored quartile stays at THREE and no beacon is sent.
                if (quartile.value < previousQuartile.value) {
                    Log.w(
                        TAG, "Quartile went backwards. "
                            + quartile
                            + " came after "
                            + previousQuartile
                            + " AdProgressEvent=" + this
                    )
                    return
                }
                // The new quartile is stored before the beacons go out, so a repeat tick in the
                // same quartile hits the equality check above.
                BreakItemAdHelper.setHighestQuartile(sapiBreakItem, quartile)

                val quartileDurationMs =
                    Quartile.calculateQuartileDuration(previousQuartile, adDurationMs)
                // This is the position relative to the value returned for the previous quartile,
                // converted to seconds. The conversion truncates, so 7900 ms becomes 7 s.
                val positionInQuartileSec = TimeUnit.MILLISECONDS.toSeconds(adPositionMs - quartileDurationMs)
                when (quartile) {
                    Quartile.ONE -> {
                        val vastData = commonVastData.copy(
                            urls = sapiBreakItem.firstQuartileTrackingUrls
                        )
                        VastAdQuartileEvent(
                            commonVastData = vastData
                        ).process(vastEventProcessor)

                        // Unlike the TWO and THREE branches, this branch reports the in-quartile
                        // position minus two seconds. durationSec is the absolute position in
                        // whole seconds.
                        BatsAdQuartileEvent(
                            commonSapiBatsData = commonSapiBatsData,
                            adProgressBatsData = AdProgressBatsData(
                                quartile = quartile,
                                durationSec = TimeUnit.MILLISECONDS.toSeconds(adPositionMs),
                                currentPositionSec = positionInQuartileSec - 2
                            )
                        ).process(batsEventProcessor)
                    }
                    Quartile.TWO -> {
                        val vastData = commonVastData.copy(
                            urls = sapiBreakItem.secondQuartileTrackingUrls
                        )
                        VastAdQuartileEvent(
                            commonVastData = vastData
                        ).process(vastEventProcessor)

                        BatsAdQuartileEvent(
                            commonSapiBatsData = commonSapiBatsData,
                            adProgressBatsData = AdProgressBatsData(
                                quartile = quartile,
                                durationSec = TimeUnit.MILLISECONDS.toSeconds(adPositionMs),
                                currentPositionSec = positionInQuartileSec
                            )
                        ).process(batsEventProcessor)
                    }
                    Quartile.THREE -> {
                        val vastData = commonVastData.copy(
                            urls = sapiBreakItem.thirdQuartileTrackingUrls
                        )
                        VastAdQuartileEvent(
                            commonVastData = vastData
                        ).process(vastEventProcessor)

                        BatsAdQuartileEvent(
                            commonSapiBatsData = commonSapiBatsData,
                            adProgressBatsData = AdProgressBatsData(
                                quartile = quartile,
                                durationSec = TimeUnit.MILLISECONDS.toSeconds(adPositionMs),
                                currentPositionSec = positionInQuartileSec
                            )
                        ).process(batsEventProcessor)
                    }
                    else -> {
                        // If the position isn't in a quartile, we don't send a beacon
                    }
                }
            }
        }

    }

    /**
     * Holds a snapshot of one tick's numbers and builds the BATS ad-view event from them. It does
     * not send the event itself; the caller sends it and sets the flag.
     */
    private data class AdProgressAdViewEvent(
        val adPositionMs: Long,
        val adDurationMs: Long,
        private val commonSapiBatsData: CommonSapiBatsData,
        val sapiBreakItem: SapiBreakItem
    ) {
        fun toAdViewEvent(): BatsAdViewEvent {
            val positionSec = TimeUnit.MILLISECONDS.toSeconds(adPositionMs)
            val currentHighestQuartile = BreakItemAdHelper.getHighestQuartile(sapiBreakItem)
            // The total length of the quartiles already passed is subtracted from the position, so
            // positionInQuartileSec is measured from the start of the highest quartile reached so
            // far.
            val previousQuartilesDuration =
                Quartile.calculateQuartileDuration(currentHighestQuartile, adDurationMs)
            val positionInQuartileMs = adPositionMs - previousQuartilesDuration
            val positionInQuartileSec = TimeUnit.MILLISECONDS.toSeconds(positionInQuartileMs)
            val data = AdViewBatsData(positionSec, positionInQuartileSec)
            return BatsAdViewEvent(commonSapiBatsData, data)
        }
    }
}
