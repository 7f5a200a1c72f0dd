/*
 * An immutable record of one Open Measurement ad event: the constructor fixes all six values and
 * the getters return them unchanged. Its processTelemetryEvent leaves the collector untouched, so,
 * unlike events such as VideoStartedEvent, it passes nothing to a collector through that path. Its
 * type string is OM_AD_EVENT.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.analytics.OMStickyParameters;
import com.dratemex.mobile.client.android.mediaitemprovider.data.OMCustomReferenceData;

import java.util.Map;

/**
 * An Open Measurement ad event (impression, quartile, completion...) with the ad's duration,
 * position, viewable ratio and the session's sticky parameters.
 */
public class OMAdTelemetryEvent extends TelemetryEvent {

    private final int adDuration;
    /**
     * The map reference is stored as given, not copied, so later changes by its owner show through
     * getParams().
     */
    private final Map<String, Object> params;
    private final OMCustomReferenceData referenceData;
    private final String position;
    /**
     * A double kept exactly as passed; no range is checked here.
     */
    private final double viewability;
    private final OMStickyParameters stickyParameters;

    public OMAdTelemetryEvent(int adDuration, Map<String, Object> params, OMCustomReferenceData referenceData,
                              String position, double viewability, OMStickyParameters stickyParameters) {
        this.adDuration = adDuration;
        this.params = params;
        this.referenceData = referenceData;
        this.position = position;
        this.viewability = viewability;
        this.stickyParameters = stickyParameters;
    }

    public int getAdDuration() {
        return adDuration;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public OMCustomReferenceData getReferenceData() {
        return referenceData;
    }

    public String getPosition() {
        return position;
    }

    public double getViewability() {
        return viewability;
    }

    public OMStickyParameters getStickyParameters() {
        return stickyParameters;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
    }

    @Override
    public String type() {
        return TelemetryEventType.OM_AD_EVENT.toString();
    }

    @Override
    public String toString() {
        // Leaves out referenceData and stickyParameters, so log lines show only duration, params,
        // position and viewability.
        return "OMAdTelemetryEvent{adDuration=" + adDuration + ", params=" + params + ", position=" + position
                + ", viewability=" + viewability + "} " + super.toString();
    }
}
