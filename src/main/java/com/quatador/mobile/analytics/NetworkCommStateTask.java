/*
 * Runnable that builds a network-communication telemetry JSON from values captured at
 * construction, adds whether the app was in the foreground, and hands the result to
 * TelemetryReporter. All inputs are kept in final fields when the task is built and are read only
 * in run, so the task can be queued and run later on another thread.
 */
package com.quatador.mobile.analytics;

import java.util.Map;

import com.yahoo.mobile.client.share.logging.Log;

import org.json.JSONObject;

/**
 * Runnable task that logs a network communication telemetry event together with the app state,
 * meant to be run on an Executor.
 */
public class NetworkCommStateTask implements Runnable {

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

    public final Map customParams;

    public final boolean foreground;

    public final boolean ignoreSampling;

    // ---- Constructor

    public NetworkCommStateTask(final TelemetryReporter reporter, String sid, String rid, final String name,
                         final long durationStartMs, final long durationMs, final String url,
                         final long bytesReceived, final String httpStatus, final int retries,
                         final String networkType, final Map customParams, final boolean foreground, final boolean ignoreSampling) {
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
        this.customParams = customParams;
        this.foreground = foreground;
        this.ignoreSampling = ignoreSampling;
    }

    // ---- Interface implementation: Runnable

    @Override
    public void run() {
        // buildEventJson writes the shared fields, omits sid and rid when they are null, and
        // writes each customParams entry under its key with a c- prefix.
        JSONObject json = TelemetryReporter.buildEventJson(reporter, this.sid, this.rid, this.name,
                this.durationStartMs, this.durationMs, this.url, this.bytesReceived,
                this.httpStatus, this.retries, this.networkType, this.customParams);
        // app_state is added before logging, so it is part of the JSON that is sent.
        this.reporter.putJson(json, "app_state", this.foreground ? "foreground" : "background");
        // No sampling check runs in this task; ignoreSampling only adds the c-ignore_sampling
        // flag, and the event is sent only if the reporter's YSNSnoopy is initialized.
        TelemetryReporter.logTelemetryEvent(reporter, this.ignoreSampling, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeNetworkComm, json);
        // The debug line is written whether or not the event was sent, and only when the global
        // log level allows debug output.
        this.reporter.log(json.toString(), Log.DEBUG);
    }
}
