/*
 * Telemetry event that snapshots playback position, duration and bitrate figures for a media item,
 * optionally within a break item, and hands itself to the collector's processTelemetryEvent.
 * Segment details are added after construction through addSegmentInfos. They are turned into JSON
 * on demand by bufferInfo, which toString embeds.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import android.util.Log
import com.dratemex.mobile.client.android.analytics.SegmentInfo
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VideoProgressEvent
@JvmOverloads
constructor(
        mediaItem: MediaItem<*, *, *, *, *, *>,
        breakItem: BreakItem?,
        val currentPositionMs: Long,
        val durationMs: Long,
        val indicatedBitrateBps: Long,
        val estimatedBitrateBps: Long,
        val maxAllowedBitrateBps: Long,
        val bufferedDurationMs: Long,
        val progressEventReason: ProgressEventReason = ProgressEventReason.PlayTimeChange
) : TelemetryEventWithMediaItem(mediaItem, breakItem) {
    val segmentInfos: MutableList<SegmentInfo>

    // segmentInfos must be assigned before the log call, because toString reads bufferInfo, which
    // walks this list. At this point the list is still empty, so the logged text shows {"seg":[]}.
    init {
        segmentInfos = ArrayList()
        Log.d("VideoProgressEvent", toString())
    }

    enum class ProgressEventReason {
        PlayTimeChange,
        VolumeChange
    }

    // Appends in the given order and keeps duplicates; the argument must not be null, since the !!
    // check throws on null.
    fun addSegmentInfos(segmentInfos: List<SegmentInfo>?) {
        this.segmentInfos.addAll(segmentInfos!!)
    }

    // Rebuilt on every read as a JSON object with one "seg" array holding each segment's toJSON in
    // list order, so two segments give {"seg":[a,b]}. The result is null if the put throws
    // JSONException.
    val bufferInfo: String?
        get() {
            val bufferInfo = JSONObject()
            val jsonArray = JSONArray()
            val segBufferInfos = segmentInfos
            for (info in segBufferInfos) {
                jsonArray.put(info.toJSON())
            }
            return try {
                bufferInfo.put("seg", jsonArray)
                bufferInfo.toString()
            } catch (e: JSONException) {
                null
            }
        }

    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    override fun toString(): String {
        val builder: StringBuilder = StringBuilder()
        builder.append("VideoProgressEvent{")
        builder.append("currentPositionMs=")
        builder.append(currentPositionMs)
        builder.append(", durationMs=")
        builder.append(durationMs)
        builder.append(", bufferInfo='")
        builder.append(bufferInfo)
        builder.append('\'')
        builder.append(" } ")
        builder.append(super.toString())
        return builder.toString()

    }

    override fun type(): String {
        return TelemetryEventType.VIDEO_PROGRESS.toString()
    }
}
