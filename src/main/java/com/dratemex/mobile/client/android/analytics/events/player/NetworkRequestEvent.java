/*
 * A mutable event that is filled in by chaining setLatency and setUri, then dispatched to the
 * collector under the NETWORK_REQUEST type.
 */
package com.dratemex.mobile.client.android.analytics.events.player;


/**
 * A media network request finished.
 */
public class NetworkRequestEvent extends TelemetryEvent {

    /**
     * Zero until setLatency is called; no unit conversion happens here.
     */
    private long latency;
    /**
     * Null until setUri is called, and toString prints it as "null" in that case.
     */
    private String uri;

    public NetworkRequestEvent() {
    }

    public long getLatency() {
        return latency;
    }

    /**
     * Returns this so the two setters can be chained in one expression.
     */
    public NetworkRequestEvent setLatency(long latency) {
        this.latency = latency;
        return this;
    }

    public String getUri() {
        return uri;
    }

    public NetworkRequestEvent setUri(String uri) {
        this.uri = uri;
        return this;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.NETWORK_REQUEST.toString();
    }

    @Override
    public String toString() {
        return "NetworkRequestEvent{" + "latency=" + latency + ", uri=" + uri + "} " + super.toString();
    }
}
