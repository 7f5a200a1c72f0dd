package com.quatador.mobile.analytics;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.strings.StringHelper;

import com.yahoo.mobile.client.share.crashmanager.YCrashManager;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;
import com.yahoo.uda.yi13n.YI13N;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reporter class for Telemetry logging.
 * <p>
 * Telemetry is performance metrics, such as durations of measured events. Events pass a
 * sampling check and are then sent through YI13N while YSNSnoopy is initialized.
 * </p>
 */
public class TelemetryReporter {

    /**
     * Singleton
     */
    public static final TelemetryReporter instance = new TelemetryReporter();

    /**
     * If Telemetry is enabled.
     */
    public boolean enabled = false;

    /**
     * Sampling rates by event names, where the value is the sampling probability, 0 to 1 inclusive.
     */
    public Map<String, Float> samplingRates = null;

    /**
     * Default sampling rate, from 0 to 1 inclusive.
     */
    public float defaultSamplingRate = 1f;

    /**
     * Start times of running durations, by event name
     */
    public Map<String, Long> durationStarts = null;

    /**
     * Random number generator for sampling
     */
    public Random random = null;

    /**
     * Executor for logging
     */
    public Executor executor = null;

    /**
     * Snoopy instance used to check its state and log level
     */
    public YSNSnoopy snoopy;

    // ---- Constructor

    /**
     * Constructor
     */
    public TelemetryReporter() {
        // Provides a common thread pool for the app to execute
        this.executor = ThreadPoolExecutorSingleton.getInstance();
        // Instance of Random
        this.random = new Random(System.currentTimeMillis());
        // Start keeping track of durations
        this.durationStarts = new HashMap<>();
        // Set the snoopy instance
        this.snoopy = YSNSnoopy.getInstance();
    }

    // ---- #Utilities

    /**
     * Constructs a JSONObject based on input parameters.
     *
     * @param reporter         the reporter used to fill the object
     * @param sid              session ID
     * @param rid              request ID
     * @param name             the network communication end-point name
     * @param timestamp        start timestamp
     * @param duration         total duration
     * @param url              HTTP request url
     * @param bytesReceived    total bytes received
     * @param httpStatus       http response status
     * @param retries          number of retries
     * @param networkType      the use of mobile network, wifi, etc..
     * @param customMetricsMap custom params and values for custom metrics
     * @return a JSON representation of the inputs
     */
    public static JSONObject buildEventJson(TelemetryReporter reporter, String sid, String rid, String name, long timestamp, long duration, String url,
                                      long bytesReceived, String httpStatus,
                                      int retries, String networkType, Map<String, String> customMetricsMap) {
        // sid and rid are added only when non-null; every other field is put unconditionally, and
        // numbers are written as decimal strings, so a duration of 250 becomes "250".
        JSONObject eventJson = new JSONObject();
        if (sid != null) {
            reporter.putJson(eventJson, "sid", sid);
        }
        if (rid != null) {
            reporter.putJson(eventJson, "rid", rid);
        }
        reporter.putJson(eventJson, "ver", "6.20.2");
        reporter.putJson(eventJson, "name", name);
        reporter.putJson(eventJson, "stms", String.valueOf(timestamp));
        reporter.putJson(eventJson, "dur", String.valueOf(duration));
        reporter.putJson(eventJson, "url", url);
        reporter.putJson(eventJson, "bytes_recv", String.valueOf(bytesReceived));
        reporter.putJson(eventJson, "httpstatus", httpStatus);
        reporter.putJson(eventJson, "retries", String.valueOf(retries));
        reporter.putJson(eventJson, "nwt", networkType);
        if (customMetricsMap != null) {
            for (Map.Entry<String, String> entry : customMetricsMap.entrySet()) {
                // Custom metric keys gain a "c-" prefix, so "size" is written as "c-size". A
                // custom key "ignore_sampling" maps to the same key that logTelemetryEvent sets
                // later.
                reporter.putJson(eventJson, StringHelper.newBuilder("c-").append(entry.getKey()).toString(), entry.getValue());
            }
        }
        return eventJson;
    }

    /**
     * Handles flow of posting and logging telemetry. This will only post the event if
     * YSNSnoopy is initialized.
     *
     * @param reporter    the reporter that posts the event
     * @param doNotSample ignore sampling rate and log event
     * @param eventType   the type of event to log for telemetry tracking
     * @param eventJson   the json representation of the event
     */
    public static void logTelemetryEvent(TelemetryReporter reporter, boolean doNotSample, YSNSnoopy.YSNTelemetryEventType eventType, JSONObject eventJson) {
        // IF doNotSample param we want to include c-ignore_sampling param in telemetry log
        if (doNotSample) {
            // This is put after the event body, so when doNotSample is set, true replaces any
            // custom "ignore_sampling" value.
            reporter.putJson(eventJson, "c-ignore_sampling", true);
        }
        // Added at send time rather than in buildEventJson, so events built by logDuration also
        // carry the installation ID.
        reporter.putJson(eventJson, "install_id", YCrashManager.getInstallationId());
        YSNSnoopy snoopy = reporter.snoopy;
        // Serialized once, so the string sent and the string echoed to the log are the same.
        String json = eventJson.toString();
        // When Snoopy is not initialized, nothing is sent, but eventJson has already been changed
        // by the puts above.
        if (snoopy.isInitialized()) {
            // Image download is the fallback type: it is kept for the image-download type and for
            // any value without a case below.
            YI13N.TelemetryEventType yi13nType = YI13N.TelemetryEventType.TelemetryEventTypeImageDownload;
            // Events without a type are sent as image downloads
            YSNSnoopy.YSNTelemetryEventType type = eventType == null
                    ? YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeImageDownload : eventType;
            switch (type) {
                case YSNTelemetryEventTypeNetworkComm:
                    yi13nType = YI13N.TelemetryEventType.TelemetryEventTypeNetworkComm;
                    break;
                case YSNTelemetryEventTypeParse:
                    yi13nType = YI13N.TelemetryEventType.TelemetryEventTypeParse;
                    break;
                case YSNTelemetryEventTypeTimeable:
                    yi13nType = YI13N.TelemetryEventType.TelemetryEventTypeTimeable;
                    break;
                case YSNTelemetryEventTypeViewRender:
                    yi13nType = YI13N.TelemetryEventType.TelemetryEventTypeViewRender;
                    break;
                default:
                    break;
            }
            YI13NProvider.getInstance().logTelemetry(yi13nType, json);
            // The echo depends on Snoopy's own log level, separate from the Log.sLogLevel check in
            // log().
            if (snoopy.logLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
                SnoopyLog.log("Telemetry - TelemetryType: " + yi13nType + ", TelemetryJSON: " + json);
            }
        }
    }

    /**
     * Utility to retrieve a string value for network connection type.
     * <p>
     * Example: "wifi", etc..
     *
     * @param info the network info
     * @return a network type for telemetry logging
     */
    @NonNull
    public static String getNetworkType(NetworkInfo info) {
        // A null info or a disconnected network returns "unknown", as does any connection type not
        // listed below.
        boolean isConnected = info != null && info.isConnectedOrConnecting();
        if (isConnected) {
            int type = info.getType();
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                    // Mobile connections report the NetworkInfo subtype name instead of a fixed
                    // label.
                    return info.getSubtypeName();
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_WIMAX:
                    // WiMAX is reported as "wwan".
                    return "wwan";
                case ConnectivityManager.TYPE_BLUETOOTH:
                    return "bluetooth";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                default:
                    break;
            }
        }
        return "unknown";
    }

    /**
     * Helper method to handle try/catch.
     *
     * @param json the json object to put inside
     * @param key  the key string
     * @param val  the value object. Should be one of {String, Integer, Double, Boolean}
     */
    public final void putJson(JSONObject json, String key, Object val) {
        // A JSONException is logged at error priority, so one bad field never stops the remaining
        // fields from being added.
        try {
            json.put(key, val);
        } catch (JSONException ex) {
            log(StringHelper.newBuilder("Error: ").append(ex.getMessage()).toString(), Log.ERROR);
        }
    }

    // ---- #Logging

    /**
     * Logic in determining whether to sample or not.
     * <ol>
     * <li> rejects all events while Telemetry is disabled</li>
     * <li> approves the event if {@code doNotSample == true}</li>
     * <li> rejects the event if {@code name} is null or empty</li>
     * <li> uses the rate from {@link #samplingRates} for {@code name}, or else {@link #defaultSamplingRate}</li>
     * <li> approves the event if the rate is 1 or above, or else only if a random number does not exceed the rate</li>
     * </ol>
     *
     * @param doNotSample don't sample and allow the event
     * @param name        name of the event
     * @return whether the given event passes the sampling check
     */
    public final boolean shouldSample(boolean doNotSample, @NonNull String name) {
        // Only log as if Telemetry is enabled
        if (this.enabled) {
            // Initialize result
            boolean shouldLog = false;
            // IF doNotSample = true, don't sample
            // ELSE drop or keep event by sampling rate
            if (doNotSample) {
                // doNotSample is checked before the name, so even an empty name passes.
                shouldLog = true;
            } else if (name == null || name.equals("")) {
                // When sampling applies, a null or empty name is always dropped.
                shouldLog = false;
            } else {
                // Start with the default values
                float samplingRate = this.defaultSamplingRate;
                // ---- Find sampling rate by name
                if (this.samplingRates != null) {
                    if (this.samplingRates.containsKey(name)) {
                        // A per-name rate replaces the default only when the name is a key in the
                        // map.
                        samplingRate = this.samplingRates.get(name);
                    }
                    // Rates above 1 always log
                    if (samplingRate > 1) {
                        shouldLog = true;
                    } else {
                        // Negative rates count as 0
                        samplingRate = samplingRate < 0 ? 0 : samplingRate;
                        // A rate of exactly 1 skips the random draw.
                        if (samplingRate == 1) {
                            shouldLog = true;
                        } else {
                            // nextFloat returns a value in [0, 1), and the event is kept when the
                            // roll is at or below the rate. With a rate of 0.25, about a quarter
                            // of events are kept.
                            float diceRoll = this.random.nextFloat();
                            if (diceRoll > samplingRate) {
                                log("Skipping event - dice roll: " + diceRoll, Log.DEBUG);
                                log("Name: " + name, Log.DEBUG);
                            } else {
                                shouldLog = true;
                            }
                        }
                    }
                } else {
                    // Default sampling rate is used.
                    if (samplingRate > 1) {
                        // This is the same decision as the per-name path, applied to
                        // defaultSamplingRate when no rate map is set.
                        shouldLog = true;
                    } else {
                        if (samplingRate == 1) {
                            shouldLog = true;
                        } else {
                            // The default rate is not clamped, but a negative rate still drops
                            // every event because the roll is never below 0.
                            float diceRoll = this.random.nextFloat();
                            if (diceRoll > samplingRate) {
                                // telemetry event sampled out, drop it
                                log("Skipping event - dice roll: " + diceRoll, Log.DEBUG);
                                log("Name: " + name, Log.DEBUG);
                            } else {
                                shouldLog = true;
                            }
                        }
                    }
                }
            }
            return shouldLog;
        } else {
            // Telemetry is disabled
            return false;
        }
    }

    // ---- Logging

    @VisibleForTesting
    public void log(String msg, int priority) {
        // Priorities: 3 debug, 5 warn, 6 error
        if (Log.sLogLevel <= Log.DEBUG) {
            // Only priorities 3, 5 and 6 print, and only while Log.sLogLevel is 3 or lower.
            switch (priority) {
                case Log.DEBUG:
                    Log.d("Telemetry", msg);
                    break;
                case Log.ERROR:
                    Log.e("Telemetry", msg);
                    break;
                case Log.WARN:
                    Log.w("Telemetry", msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs an event and its duration in milliseconds.
     *
     * @param doNotSample   do not sample. Log event.
     * @param name          the name of the event, which conforms to the naming convention defined
     * @param duration      the duration of the event in milliseconds
     * @param networkType   the use of mobile network, wifi, etc...
     * @param customMetrics custom metrics and values, key value pairs
     */
    public void logDuration(final boolean doNotSample, @NonNull final String name, @IntRange(from = 0L) final long duration, @NonNull final String networkType, @Nullable final Map<String, String> customMetrics) {
        // Drop the event unless it passes the sampling check
        if (shouldSample(doNotSample, name)) {
            // The map is copied on the caller's thread, so later changes to the caller's map do
            // not reach the task. An empty map becomes null and adds no "c-" keys.
            final Map<String, String> mapShallowCopy = copyMap(customMetrics);
            // The sampling decision is made synchronously above; only building and sending the
            // JSON runs on the shared pool.
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    // This Timeable event holds only ver, name, dur, an optional nwt and the
                    // custom keys; it has no url, status or timestamp.
                    putJson(json, "ver", "6.20.2");
                    putJson(json, "name", name);
                    putJson(json, "dur", String.valueOf(duration));
                    // networkType is annotated non-null but still checked; a null value leaves out
                    // "nwt".
                    if (networkType != null) {
                        putJson(json, "nwt", networkType);
                    }
                    if (mapShallowCopy != null) {
                        for (Map.Entry<String, String> entry : mapShallowCopy.entrySet()) {
                            putJson(json, StringHelper.newBuilder("c-").append(entry.getKey()).toString(), entry.getValue());
                        }
                    }

                    // Pass the original doNotSample param on.
                    logTelemetryEvent(TelemetryReporter.this, doNotSample, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeTimeable, json);
                    // The echo includes the keys added by logTelemetryEvent, and it prints even
                    // when Snoopy was not initialized and nothing was sent.
                    log(json.toString(), Log.DEBUG);
                }
            });
        }
    }

    /**
     * Stops a running duration, and also logs the related event and its duration.
     *
     * @param doNotSample   do not sample. Log event.
     * @param name          the name of the event, which conforms to the naming convention defined
     * @param networkType   the use of mobile network, wifi, etc...
     * @param customMetrics custom metrics and values, key value pairs
     */
    public void logDurationStop(boolean doNotSample, @NonNull final String name, @NonNull String networkType, @Nullable final Map<String, String> customMetrics) {
        // Starts are keyed by name only, so overlapping runs with the same name share one entry.
        Long startMs = this.durationStarts.get(name);
        if (startMs != null) {
            // The start value is subtracted from SystemClock.uptimeMillis, so it must come from
            // the same clock. A start of 1000 and a stop at 1250 give 250 ms.
            long duration = SystemClock.uptimeMillis() - startMs;
            this.logDuration(doNotSample, name, duration, networkType, customMetrics);
            // The entry is removed even when sampling drops the event, so a second stop for the
            // same name only logs a warning.
            this.durationStarts.remove(name);
        } else {
            // A stop without a matching start logs a warning and sends nothing.
            String msg = "logDurationStop event name not found: " + name;
            log(msg, Log.WARN);
        }
    }

    /**
     * Utility to create a shallow map copy.
     *
     * @param map original map
     * @return map copy, shallow
     */
    @Nullable
    public Map<String, String> copyMap(Map<String, String> map) {
        // Null and empty maps both return null, so callers handle "no custom metrics" one way.
        if (map == null) {
            return null;
        } else if (map.isEmpty()) {
            return null;
        }
        Map<String, String> mapShallowCopy = null;
        // The copy iterates the source map. If it changes meanwhile, the exception is logged and
        // null is returned, which drops the custom metrics but not the event.
        try {
            // We just want to create a shallow copy here
            mapShallowCopy = new HashMap<>(map);
        } catch (ConcurrentModificationException ex) {
            log(StringHelper.newBuilder("Exception while doing shallow copy. ").append(ex.getMessage()).toString(), Log.ERROR);
        }
        return mapShallowCopy;
    }
}
