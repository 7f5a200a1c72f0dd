/*
 * Runnable that builds the shared network-communication telemetry JSON and extends it with
 * connection details: bytes sent, the ssl, dns, connect, first-byte and upload times, and an
 * optional source IP. The numbers are stored as strings, as the shared fields are. The finished
 * object is sent as a network-communication event. Every value is fixed in a final field at
 * construction, so run depends on nothing but the reporter.
 */
package com.quatador.mobile.analytics;

import com.yahoo.mobile.client.share.logging.Log;

import org.json.JSONObject;

/**
 * Runnable task that logs a network communication telemetry event with timing details,
 * meant to be run on an Executor.
 */
public class NetworkTimingTask implements Runnable {

    // ---- Data members

    public final TelemetryReporter reporter;

    public final String sid;

    public final String rid;

    public final String name;

    public final long durationStartMs;

    public final long durationMs;

    public final String url;

    public final long bytesReceived;

    public final String httpStatus;

    public final int retries;

    public final String networkType;

    public final long bytesSent;

    public final long sslTimeMs;

    public final long dnsTimeMs;

    public final long connectTimeMs;

    public final long firstByteTimeMs;

    public final long uploadTimeMs;

    public final String sourceIp;

    public final boolean ignoreSampling;

    // ---- Constructor

    public NetworkTimingTask(final TelemetryReporter reporter, String sid, String rid, final String name,
                      final long durationStartMs, final long durationMs, final String url,
                      final long bytesReceived, final String httpStatus, final int retries,
                      final String networkType, final long bytesSent, final long sslTimeMs,
                      final long dnsTimeMs, final long connectTimeMs, final long firstByteTimeMs,
                      final long uploadTimeMs, final String sourceIp, final boolean ignoreSampling) {
        this.reporter = reporter;
        this.sid = sid;
        this.rid = rid;
        this.name = name;
        this.durationStartMs = durationStartMs;
        this.durationMs = durationMs;
        this.url = url;
        this.bytesReceived = bytesReceived;
        this.httpStatus = httpStatus;
        this.retries = retries;
        this.networkType = networkType;
        this.bytesSent = bytesSent;
        this.sslTimeMs = sslTimeMs;
        this.dnsTimeMs = dnsTimeMs;
        this.connectTimeMs = connectTimeMs;
        this.firstByteTimeMs = firstByteTimeMs;
        this.uploadTimeMs = uploadTimeMs;
        this.sourceIp = sourceIp;
        this.ignoreSampling = ignoreSampling;
    }

    // ---- Interface implementation: Runnable

    @Override
    public void run() {
        // Because null is passed for the custom map, buildEventJson skips its loop and no c- keys
        // are written.
        JSONObject json = TelemetryReporter.buildEventJson(this.reporter, this.sid, this.rid, this.name, this.durationStartMs, this.durationMs,
                this.url, this.bytesReceived, this.httpStatus, this.retries, this.networkType, null);
        // No support for custom params.

        // Add all the timed values manually
        this.reporter.putJson(json, "bytes_sent", String.valueOf(this.bytesSent));
        // Each timing is written as a decimal string even when it is zero, so every one of these
        // keys is always present in the event.
        this.reporter.putJson(json, "ssl", String.valueOf(this.sslTimeMs));
        this.reporter.putJson(json, "dns", String.valueOf(this.dnsTimeMs));
        this.reporter.putJson(json, "con", String.valueOf(this.connectTimeMs));
        this.reporter.putJson(json, "fb", String.valueOf(this.firstByteTimeMs));
        this.reporter.putJson(json, "up", String.valueOf(this.uploadTimeMs));
        // sip is the only optional key here; it is left out entirely when sourceIp is null.
        if (this.sourceIp != null) {
            this.reporter.putJson(json, "sip", this.sourceIp);
        }

        // Use original doNotSample param.
        TelemetryReporter.logTelemetryEvent(reporter, this.ignoreSampling, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeNetworkComm, json);
        // The debug output shows the JSON after logTelemetryEvent has added install_id and any
        // c-ignore_sampling flag.
        this.reporter.log(json.toString(), Log.DEBUG);
    }
}
