/*
 * An immutable data class that carries player sync timing values for debugging, along with the
 * session, uuid and strategy they belong to. Equality, hashing and copy come from the data class,
 * but toString is written out by hand.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.data

/**
 * Every timing Long except liveLatencyMs defaults to -1, and syncRate defaults to 0f. The last
 * four parameters have no defaults and follow defaulted ones. Callers therefore need named
 * arguments to skip any timing, for example PlayerSyncDebugInfo(syncStrategy = s, videoSession =
 * v, uuid = u, liveLatencyMs = 0).
 */
data class PlayerSyncDebugInfo(val firstFrameMs: Long = -1, val firstFrameRenderedSystemTimeMs: Long = -1,
                                val latestManifestMs: Long = -1, val latestVideoPresentationTimeMs: Long = -1,
                                val framePDTMs: Long= -1, val syncOffsetMs: Long = -1, val syncRate: Float = 0f,
                                @com.dratemex.mobile.client.android.analytics.events.player.VideoSyncEvent.SyncStrategy val syncStrategy: String, val videoSession: String, val uuid: String,
                                val liveLatencyMs: Long) {
    /**
     * Lists the fields in constructor order. Numbers print in their Kotlin string form, so the
     * default syncRate shows as "syncRate=0.0".
     */
    override fun toString(): String {
        return "PlayerSyncDebugInfo(" +
                        "firstFrameMs=" + firstFrameMs +
                        ", firstFrameRenderedSystemTimeMs=" + firstFrameRenderedSystemTimeMs +
                        ", latestManifestMs=" + latestManifestMs +
                        ", latestVideoPresentationTimeMs=" + latestVideoPresentationTimeMs +
                        ", framePDTMs=" + framePDTMs +
                        ", syncOffsetMs=" + syncOffsetMs +
                        ", syncRate=" + syncRate +
                        ", syncStrategy=" + syncStrategy +
                        ", videoSession=" + videoSession +
                        ", uuid=" + uuid +
                        ", liveLatencyMs=" + liveLatencyMs +
                        ")"
    }
}
