package com.dratemex.mobile.client.android.player.cue

import android.util.Log
import com.dratemex.mobile.client.android.analytics.TelemetryListener
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationWebViewCreatedEvent
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue
import com.dratemex.mobile.client.android.player.VDMSPlayerImpl
import com.dratemex.mobile.client.android.player.listeners.CueListener
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener
import com.dratemex.mobile.client.android.player.listeners.PlaybackPlayTimeChangedListener
import com.dratemex.mobile.client.android.player.listeners.QoSEventListener
import java.util.Objects

internal class CueManager(
        private val vdmsPlayer: VDMSPlayerImpl): AbstractCueManager(), TelemetryListener {

    /**
     * A manager for cue entries that handles intersection tests.
     */
    interface CueEntryManagerI {
        /**
         * Not threadsafe
         */
        fun addCue(cue: Cue): Boolean

        /**
         * Not threadsafe
         */
        fun addCues(cues: List<Cue>)

        /**
         * Not threadsafe
         */
        fun removeCue(cue: Cue)

        /**
         * Not threadsafe
         */
        fun removeCues(cues: List<Cue>)

        /**
         * Get the cues whose entries intersect the range [startValue]...[endValue]
         */
        fun cuesIntersecting(startValue: Long, endValue: Long): List<Cue>

        /**
         * Get the cues whose entries are fully within range [fromMS]...[toMS]
         * (order doesn't matter, fromMS can be greater than toMS)
         */
        fun cuesEntirelyWithin(fromMS: Long, toMS: Long): List<Cue>

        /**
         * Get the [CueEntry]s that are active at [timeMS]
         */
        fun getCueEntriesContaining(timeMS: Long): List<CueEntry>
    }

    /**
     * Internal class to hold a [Cue] and it's start and end time.
     */
    internal data class CueEntry(
            val cue: Cue,
            val start: Long, val end: Long): Comparable<CueEntry> {

        /**
         * Orders by start, then end. For example, (1000, 3000) sorts before (1000, 4000). The cue
         * itself is ignored.
         */
        override fun compareTo(other: CueEntry): Int {
            val startCompare = start.compareTo(other.start)
            return if (startCompare == 0) {
                end.compareTo(other.end)
            } else {
                startCompare
            }
        }

        /**
         * Return true if value is between start and end
         */
        fun contains(value: Long): Boolean {
            // Both ends are inclusive. For a 1000..2000 entry, 1000 and 2000 both count.
            return start <= value && end >= value
        }

        /**
         * Check if an event occurs at startValue to endValue would touch this
         * cue's range. (inclusive)
         */
        fun intersects(startValue: Long, endValue: Long): Boolean {
            // This covers the case where the event spans the whole cue, with neither endpoint
            // inside it. For example, cue 1000..2000 and event 500..2500.
            val eventSurroundCueCheck = startValue <= start && endValue >= end
            val startValueInCueCheck = this.contains(startValue)
            val stopValueInCueCheck = this.contains(endValue)
            return eventSurroundCueCheck || startValueInCueCheck || stopValueInCueCheck
        }

        /**
         * Bounds are strict: with seek 3000..9000, a cue at 3000..5000 is not counted, so a cue
         * starting exactly at the seek origin is never reported as skipped.
         */
        fun isEntirelyWithin(startValue: Long, endValue: Long): Boolean {
            return (start > startValue) && (end < endValue)
        }

        fun isZeroDuration(): Boolean {
            return start == end
        }
        companion object {
            /**
             * A durationMS of -1 gives a zero-length entry at the start time. Otherwise, start
             * 5000 with duration 2000 gives end 7000.
             */
            fun create(cue: Cue): CueEntry {
                val start = cue.startTimeMS
                val end = if (cue.durationMS == -1L) {
                    start // just keep same
                } else {
                    start + cue.durationMS
                }
                return CueEntry(cue, start, end)
            }
        }
    }

    /**
     * An entry manager implementation that just walks the list
     */
    internal class SimpleCueEntryManager(cues: List<Cue>): CueEntryManagerI {
        /**
         * A set, so an identical cue (same cue, start and end) is stored once and addCue returns
         * false for it.
         */
        var entries = HashSet<CueEntry>()

        init {
            // Every query walks all entries, so cost grows linearly with the cue count.
            if (cues.size > 20) {
                Log.w(TAG, "This class is not designed to handle: ${cues.size} cues")
            }
            for (cue in cues) {
                addCue(cue)
            }
        }
        override fun toString(): String {
            return "$TAG { entries= $entries }"
        }

        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                // Requires the exact class, so a subclass instance never compares equal.
                other == null || (other.javaClass != SimpleCueEntryManager::class.java) -> false
                else -> entries == (other as SimpleCueEntryManager).entries
            }
        }

        override fun hashCode(): Int {
            return Objects.hash(entries)
        }

        override fun addCue(cue: Cue): Boolean {
            return entries.add(CueEntry.create(cue))
        }

        override fun addCues(cues: List<Cue>) {
            for (cue in cues) {
                addCue(cue)
            }
        }

        override fun removeCue(cue: Cue) {
            // Removal relies on data-class equality. A freshly built entry matches only if the cue
            // and its times are unchanged since it was added.
            entries.remove(CueEntry.create(cue))
        }

        override fun removeCues(cues: List<Cue>) {
            for (cue in cues) {
                removeCue(cue)
            }
        }

        override fun cuesIntersecting(startValue: Long, endValue: Long): List<Cue> {
            return when {
                entries.isEmpty() -> emptyList()
                else -> entries
                        .filter { it.intersects(startValue, endValue) }
                        .map { it.cue }
            }
        }

        override fun cuesEntirelyWithin(fromMS: Long, toMS: Long): List<Cue> {
            return when {
                entries.isEmpty() -> emptyList()
                else -> {
                    // Normalised so a backward seek works. For example, 9000→3000 is searched as
                    // 3000..9000.
                    val startValue = minOf(fromMS, toMS)
                    val endValue = maxOf(fromMS, toMS)
                    val result: MutableList<Cue> = mutableListOf()
                    for (entry in entries) {
                        if (entry.isEntirelyWithin(startValue, endValue)) {
                            result.add(entry.cue)
                        }
                    }
                    result
                }
            }
        }

        override fun getCueEntriesContaining(timeMS: Long): List<CueEntry> {
            return when {
                entries.isEmpty() -> emptyList()
                else -> entries
                        .filter { it.contains(timeMS) }
            }
        }

        companion object {
            const val TAG = "SimpleCueEntryManager"
        }
    }

    var cueEntryManager: CueEntryManagerI = SimpleCueEntryManager(listOf())
    var activeEntries: MutableSet<CueEntry> = HashSet<CueEntry>()
    var exitedCues: List<Cue>? = null
    var enteredCues: List<Cue>? = null
    var enterCount: Int = 0

    /**
     * enteredCues is only ever assigned a non-empty list, so index 0 exists.
     */
    internal fun getEnteredCueIndex(): Int {
        return if (enteredCues != null) {
            enteredCues!![0].cueIndex
        } else {
            -1
        }
    }

    var enteredAtMS: Long = 0
    var mediaItem: MediaItem<*, *, *, *, *, *>? = null
    private var inAd = false


    init {
        vdmsPlayer.addPlaybackEventListener(PrivatePlaybackEventListener())
        vdmsPlayer.addQoSEventListener(PrivateQosEventListener())
        vdmsPlayer.addPlaybackPlayTimeChangedListener(PrivatePlaybackPlayTimeChangedListener())
    }

    override fun onEvent(event: TelemetryEvent) {
        if (event is VideoAnnotationWebViewCreatedEvent) {
            // Once the annotation webview is created, fire the cue enter again
            // for the last entered cue if it differs from the last exited one.
            if (enteredCues != null && enteredCues!!.isNotEmpty() &&
                    exitedCues != null && exitedCues!!.isNotEmpty() &&
                    getEnteredCueIndex() != exitedCues?.get(0)?.cueIndex) {
                    cueListener?.onCueEnter(enteredCues!!, enteredAtMS,
                        getEnteredCueIndex())
                enterCount++
                cueListener?.onCueAnalyticsInformation(
                        if (mediaItem != null && mediaItem!!.cues != null)
                            CueAnalyticsInformation(
                                cueEnterCounter = enterCount,
                                playerTimeWhenCueEnters = vdmsPlayer.currentPositionMs.toInt(),
                                cueEntryIndex = getEnteredCueIndex(),
                                cues = mediaItem!!.cues!!
                            ) else null)
            }
        }
    }

    private inner class PrivatePlaybackPlayTimeChangedListener: PlaybackPlayTimeChangedListener {

        override fun onStall() {
            super.onStall()
         }
        override fun onStallTimedOut(stallTimeMS: Long,
                                     playTimeMS: Long, playTimeMSBeforeStall: Long) {
            super.onStallTimedOut(
                    stallTimeMS, playTimeMS, playTimeMSBeforeStall)
        }

        override fun onPlayTimeChanged(playTimeMS: Long, maxPlayTimeMS: Long) {
            if (!inAd) {
                // During a break no diff is made and activeEntries is left untouched.
                var calculatedActiveEntries =
                        cueEntryManager.getCueEntriesContaining(playTimeMS).toHashSet()
                if (activeEntries != calculatedActiveEntries) {
                    // Check for exit playheads
                    activeEntries
                            .filter { !calculatedActiveEntries.contains(it) && !it.isZeroDuration() }
                            .map { it.cue }
                            .apply {
                                if (isNotEmpty()) {
                                    Log.d(TAG, "onCueExit:$this")
                                    exitedCues = this
                                    firstOrNull()?.let {
                                        cueListener?.onCueExit(this, it.cueIndex)
                                        // The analytics payload is null when there is no media
                                        // item or it has no cues.
                                        cueListener?.onCueAnalyticsInformation(
                                                if (mediaItem != null && mediaItem!!.cues != null)
                                                 CueAnalyticsInformation(
                                                    playerTimeWhenCueExists = vdmsPlayer.currentPositionMs.toInt(),
                                                    cueExitIndex = it.cueIndex,
                                                    cues = mediaItem!!.cues!!
                                                ) else null)
                                    }
                                }
                            }

                    // Check for enter playheads
                    if (calculatedActiveEntries.isNotEmpty()) {
                        calculatedActiveEntries
                                .filter { !activeEntries.contains(it) }
                                .map { it.cue }
                                .apply {
                                    if (isNotEmpty()) {
                                        Log.d(TAG, "onCueEntered:$this")
                                        firstOrNull()?.let {
                                            // The whole list is passed, but the index comes from
                                            // the first cue only. HashSet order makes "first"
                                            // arbitrary when several cues enter together.
                                            cueListener?.onCueEnter(this,
                                                    playTimeMS, it.cueIndex)
                                            enterCount++
                                            cueListener?.onCueAnalyticsInformation(
                                                    if (mediaItem != null && mediaItem!!.cues != null)
                                                        CueAnalyticsInformation(
                                                            cueEnterCounter = enterCount,
                                                            playerTimeWhenCueEnters = vdmsPlayer.currentPositionMs.toInt(),
                                                            cueEntryIndex = it.cueIndex,
                                                            cues = mediaItem!!.cues!!
                                                    ) else null)
                                        }
                                        // Kept so that onEvent can replay this enter once the
                                        // annotation webview exists.
                                        enteredCues = this
                                        enteredAtMS = playTimeMS
                                    }
                                }
                    }
                }

                // Replaced after both diffs, so exits are always reported before enters and the
                // next tick compares against this tick's set.
                activeEntries = calculatedActiveEntries
            }
        }
    }

    private inner class PrivateQosEventListener: QoSEventListener.Base() {
        /**
         * -1 until onSeekStart runs. A -1..-1 range can satisfy no strict bound, so nothing is
         * reported as skipped.
         */
        var seekStartMS : Long = -1L
        var seekEndMS : Long = -1L

        override fun onSeekStart(start: Long, end: Long) {
            Log.d(TAG + "QOS","onSeekStart Listener: $start : $end")
            seekStartMS = start
            seekEndMS = end
        }
        override fun onSeekComplete(position: Long) {
            Log.d(TAG + "QOS","XXXonSeekComplete Listener $position")
            // Uses the range from the latest onSeekStart, not the completed position.
            val skippedCues = cueEntryManager.cuesEntirelyWithin(seekStartMS, seekEndMS)
            if (skippedCues.isNotEmpty()) {
                Log.d(TAG, "onCueSkipped:$skippedCues")
                cueListener?.onCueSkipped(skippedCues, seekStartMS, seekEndMS)
            }
        }
    }

    private inner class PrivatePlaybackEventListener : PlaybackEventListener.Base() {
        var lastMediaItem: MediaItem<*, *, *, *, *, *>? = null
        override fun onContentChanged(contentType: Int, mediaItem: MediaItem<*, *, *, *, *, *>?, breakItem: BreakItem?) {
            // Set before the same-item early return, so moving into or out of a break is recorded
            // even when the media item does not change.
            inAd = breakItem != null
            if (mediaItem == lastMediaItem ) {
                // ToDo :: Do we need this line in this function, this case can not
                // be where mediaType is same..? Can it be.
                return // Don't change state if we are switching between content items
            } else {
                lastMediaItem = mediaItem
            }
            Log.d(TAG, "onMediaItemChanged, type=$contentType")

            // All active cues are exited against the old item's cues before the entry manager is
            // replaced. Clearing activeEntries makes the next tick re-enter any cue containing the
            // new play time.
            if (!activeEntries.isEmpty()) {
                val exitingCues = activeEntries.map { it.cue }
                exitedCues = exitingCues
                Log.d(TAG, "onContentChanged: onCueExit :$exitingCues")
                // activeEntries is non-empty here, so index 0 exists.
                cueListener?.onCueExit(exitingCues, exitingCues[0].cueIndex)
                cueListener?.onCueAnalyticsInformation(
                        if (this@CueManager.mediaItem != null && this@CueManager.mediaItem!!.cues != null)
                             CueAnalyticsInformation(playerTimeWhenCueExists = vdmsPlayer.currentPositionMs.toInt(),
                            cueExitIndex = exitingCues[0].cueIndex,
                            cues = this@CueManager.mediaItem!!.cues!!
                        ) else null)
            }
            activeEntries.clear()

            if (mediaItem == null) {
                cueEntryManager = SimpleCueEntryManager(listOf())
            } else {
                val cues: List<Cue> = mediaItem.cues
                cueEntryManager = SimpleCueEntryManager(cues)
                Log.d(TAG, "onContentChanged, new CueEntryManager=$cueEntryManager")
            }

            val isNewCueList = this@CueManager.mediaItem != mediaItem &&
                    (mediaItem != null && mediaItem.hasCues() == true)

            if (mediaItem != null && isNewCueList) {
                // Sent only for a different item that has cues. Switching back to null, or to an
                // item without cues, sends nothing.
                cueListener?.onCueReceived(mediaItem.cues!!)
            }

            this@CueManager.mediaItem = mediaItem
        }

        override fun onPlayComplete() {
            Log.d(TAG, "ON PLAY COMPLETE")

        }

    }

    companion object {
        private const val TAG = "CueManager"
    }
}
