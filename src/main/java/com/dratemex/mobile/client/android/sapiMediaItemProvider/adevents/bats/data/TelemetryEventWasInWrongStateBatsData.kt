/*
 * Carries the reason and playback phase state for a telemetry event that arrived in the wrong
 * state, emitted as a two-entry map.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data

import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics

data class TelemetryEventWasInWrongStateBatsData(val reason: String, val playbackPhaseState: String):
    BatsAdData {
    override fun toParamsMap(): Map<String, Any?> {
        return mapOf(OathAdAnalytics.REASON.key to reason,
                OathAdAnalytics.PLAYBACK_PHASE_STATE.key to playbackPhaseState)
    }

}
