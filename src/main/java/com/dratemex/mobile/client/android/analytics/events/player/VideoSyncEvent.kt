/*
 * Telemetry event describing one playback synchronisation step: which side drives sync, the
 * corrective strategy used, and rate, latency, buffer and clock readings. Every numeric field
 * defaults to zero when not given. The allowed string values come from the two nested StringDef
 * annotations, and the event hands itself to the collector.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import androidx.annotation.StringDef

class VideoSyncEvent
@JvmOverloads
constructor(
        @param:SyncMode
        val syncMode: String,
        @SyncStrategy
        val syncStrategy: String,
        val durationMs: Long = 0,
        val playbackRate: Float = 0f,
        val liveLatencyMs: Long = 0,
        val targetLatencyMs: Long = 0,
        val buffLengthMs: Long = 0,
        val ntpTimeMs: Long = 0,
        val systemTimeMs: Long = 0
) : TelemetryEvent() {
    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    override fun type(): String {
        return TelemetryEventType.VIDEO_SYNC.toString()
    }

    // Only syncStrategy, durationMs and playbackRate are printed; syncMode and the latency, buffer
    // and clock fields are left out.
    override fun toString(): String {
        val builder: StringBuilder = StringBuilder()
        builder.append("VideoSyncEvent{")
        builder.append("syncStrategy=")
        builder.append(syncStrategy)
        builder.append(", durationMs=")
        builder.append(durationMs)
        builder.append(", playbackRate=")
        builder.append(playbackRate)
        builder.append(" } ")
        builder.append(super.toString())
        return builder.toString()

    }

    // These source-retention annotations only feed compile-time lint checks, so any string still
    // gets through at runtime. CLIENTSERVER maps to the value "server".
    @StringDef(SyncMode.CLIENT, SyncMode.CLIENTSERVER)
    @Retention(AnnotationRetention.SOURCE)
    annotation class SyncMode {
        companion object {
            const val CLIENT = "client"
            const val CLIENTSERVER = "server"
        }
    }

    @StringDef(SyncStrategy.PLAYBACKRATE, SyncStrategy.SEEK, SyncStrategy.PAUSE, SyncStrategy.NONE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class SyncStrategy {
        companion object {
            const val PLAYBACKRATE = "pr"
            const val SEEK = "seek"
            const val PAUSE = "pause"
            const val NONE = "none"
        }
    }
}
