/*
 * Builds a fluent, deprecated map of network request telemetry (timings, byte counts, retries and
 * identifiers) on top of TypeSafeMap, keyed by Config.TelemetryParam constants. Each setter stores
 * one value through the inherited put and returns this for chaining. withDefaults sets fourteen
 * keys, with numbers at 0, sampling not ignored, and the text fields at "unknown". Only custom
 * params and app state are left for the caller to set.
 */
package com.quatador.mobile.analytics.helper;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.TypeSafeMap;

import java.util.Map;

@SuppressWarnings("SpellCheckingInspection")
@Deprecated
public final class TelemetryParamMap extends TypeSafeMap {

    /**
     * @return param map with default values
     */
    @NonNull
    public static TelemetryParamMap withDefaults() {
        return new TelemetryParamMap()
                .ignoreSampling(false)
                .bytesReceived(0)
                .bytesSent(0)
                .connectTime(0)
                .dnsResolutionTime(0)
                .firstByteTime(0)
                .numberOfRetries(0)
                .sslTime(0)
                .startTime(0)
                .uploadTime(0)
                .networkType("unknown")
                .requestId("unknown")
                .serverip("unknown")
                .sessionId("unknown");
    }

    @NonNull
    public TelemetryParamMap bytesReceived(@IntRange(from = 0) long bytesReceived) {
        put(Config.TelemetryParam.BYTES_RECEIVED, bytesReceived);
        return this;
    }

    @NonNull
    public TelemetryParamMap bytesSent(@IntRange(from = 0) long bytesSent) {
        put(Config.TelemetryParam.BYTES_SENT, bytesSent);
        return this;
    }

    @NonNull
    public TelemetryParamMap connectTime(@IntRange(from = 0) long connectTime) {
        // Each timing setter (connect, DNS, first byte, SSL, start, upload) takes a long; only
        // startTime names its unit, through the START_TIME_IN_MILLIS key.
        put(Config.TelemetryParam.CONNECT, connectTime);
        return this;
    }

    @NonNull
    public TelemetryParamMap customParams(Map<String, String> customDimens) {
        put(Config.TelemetryParam.CUSTOM_PARAMS, customDimens);
        return this;
    }

    @NonNull
    public TelemetryParamMap dnsResolutionTime(@IntRange(from = 0) long dnsResolutionTime) {
        put(Config.TelemetryParam.DNS_RESOLUTION, dnsResolutionTime);
        return this;
    }

    @NonNull
    public TelemetryParamMap firstByteTime(@IntRange(from = 0) long firstByteTime) {
        put(Config.TelemetryParam.FIRST_BYTE, firstByteTime);
        return this;
    }

    @NonNull
    public TelemetryParamMap ignoreSampling(boolean ignoreSampling) {
        put(Config.TelemetryParam.IGNORE_SAMPLING, ignoreSampling);
        return this;
    }

    @NonNull
    public TelemetryParamMap isAppForeground(boolean isAppForeground) {
        // True means foreground, and the boolean itself is written under APP_STATE rather than a
        // state name.
        put(Config.TelemetryParam.APP_STATE, isAppForeground);
        return this;
    }

    @NonNull
    public TelemetryParamMap networkType(@NonNull String networkType) {
        put(Config.TelemetryParam.NETWORK_TYPE, networkType);
        return this;
    }

    @NonNull
    public TelemetryParamMap numberOfRetries(@IntRange(from = 0, to = 10) int numberOfRetries) {
        put(Config.TelemetryParam.NUMBER_OF_RETRIES, numberOfRetries);
        return this;
    }

    @NonNull
    public TelemetryParamMap requestId(@Nullable String requestId) {
        put(Config.TelemetryParam.REQUEST_ID, requestId);
        return this;
    }


    @NonNull
    public TelemetryParamMap serverip(@Nullable String serverIp) {
        put(Config.TelemetryParam.SERVER_IP, serverIp);
        return this;
    }

    @NonNull
    public TelemetryParamMap sessionId(@Nullable String sessionId) {
        put(Config.TelemetryParam.SESSION_ID, sessionId);
        return this;
    }

    @NonNull
    public TelemetryParamMap sslTime(@IntRange(from = 0) long sslTime) {
        put(Config.TelemetryParam.SSL_TIME, sslTime);
        return this;
    }

    @NonNull
    public TelemetryParamMap startTime(@IntRange(from = 0) long startTime) {
        put(Config.TelemetryParam.START_TIME_IN_MILLIS, startTime);
        return this;
    }

    @NonNull
    public TelemetryParamMap uploadTime(@IntRange(from = 0) long uploadTime) {
        put(Config.TelemetryParam.UPLOAD, uploadTime);
        return this;
    }
}
