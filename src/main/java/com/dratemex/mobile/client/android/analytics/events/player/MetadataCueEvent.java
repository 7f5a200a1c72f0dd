/*
 * Wraps one metadata cue and hands it to the collector's MetadataCueEvent overload.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue;

public class MetadataCueEvent extends TelemetryEvent {

    /**
     * This field is public and not final, so any code may replace the cue after construction;
     * getCue returns the current value.
     */
    public Cue cue;

    public MetadataCueEvent(Cue cue) {
        this.cue = cue;
    }

    public Cue getCue() {
        return cue;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector collector) {
        collector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        // Prints the cue under the label data and, unlike most events here, does not append
        // super.toString().
        return "MetadataCueEvent{" +
            "data=" + cue +
            '}';
    }

    @Override
    public String type() {
        return TelemetryEventType.METADATA_OUTPUT.toString();
    }
}
