package com.quatador.mobile.platform.phoenix.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.EventParamMap;
import com.quatador.mobile.analytics.OathAnalytics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The sign-in library's event log. Every event goes to OathAnalytics under the "phnx" SDK name.
 * The second argument of the plain log calls is either a parameter map or a message, which is
 * sent as {@code p_msg}; error calls add the code as {@code p_e_code} and the message as
 * {@code p_e_msg}. The differently named calls are the names the library's files use for the
 * same three kinds of event: plain, user-initiated and error.
 */
public class AnalyticsTracker {

    static final String SDK_NAME = "phnx";
    static final String PARAM_ORIGIN = "p_origin";
    static final String PARAM_MESSAGE = "p_msg";
    static final String PARAM_ERROR_CODE = "p_e_code";
    static final String PARAM_ERROR_MESSAGE = "p_e_msg";

    private static AnalyticsTracker instance;
    private final Random random = new Random();

    @NonNull
    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * Event parameters with the flow's origin: the given map (changed in place) or a new one.
     */
    @NonNull
    public static Map<String, Object> buildEventParams(@Nullable Map<String, Object> params, @Nullable String origin) {
        Map<String, Object> result = params != null ? params : new HashMap<>();
        if (!TextUtils.isEmpty(origin)) {
            result.put(PARAM_ORIGIN, origin);
        }
        return result;
    }

    @NonNull
    public static Map<String, Object> buildParams(@Nullable Map<String, Object> params, @Nullable String origin) {
        return buildEventParams(params, origin);
    }

    @NonNull
    public static Map<String, Object> createParams(@Nullable Map<String, Object> params, @Nullable String origin) {
        return buildEventParams(params, origin);
    }

    @NonNull
    public static Map<String, Object> createEventParams(@Nullable Map<String, Object> params) {
        return buildEventParams(params, null);
    }

    /** Plain event; {@code data} is a parameter map or a message. */
    public void logEvent(@NonNull String name, @Nullable Object data) {
        log(name, toParams(data), false);
    }

    public void trackEvent(@NonNull String name, @Nullable Object data) {
        logEvent(name, data);
    }

    public void track(@NonNull String name, @Nullable Object data) {
        logEvent(name, data);
    }

    public void logBasicEvent(@NonNull String name, @Nullable Object data) {
        logEvent(name, data);
    }

    public void logEventWithMessage(@NonNull String name, @Nullable Object data) {
        logEvent(name, data);
    }

    public void logEventWithInfo(@NonNull String name, @Nullable Object data) {
        logEvent(name, data);
    }

    /** Event that the user's own action started. */
    public void logUserEvent(@NonNull String name, @Nullable Object data) {
        log(name, toParams(data), true);
    }

    /** Event sent for {@code samplePercent} percent of the calls. */
    public void logEventWithSampling(@NonNull String name, @Nullable Object data, int samplePercent) {
        if (random.nextInt(100) < samplePercent) {
            logEvent(name, data);
        }
    }

    public void logSampledEvent(@NonNull String name, @Nullable Object data, int samplePercent) {
        logEventWithSampling(name, data, samplePercent);
    }

    public void logTelemetryEvent(@NonNull String name, @Nullable Object data, int samplePercent) {
        logEventWithSampling(name, data, samplePercent);
    }

    /** Error event; {@code data} is a parameter map or the error message. */
    public void logErrorEvent(@NonNull String name, @Nullable Object data) {
        Map<String, Object> params;
        if (data == null || data instanceof Map) {
            params = toParams(data);
        } else {
            params = new HashMap<>();
            params.put(PARAM_ERROR_MESSAGE, String.valueOf(data));
        }
        log(name, params, false);
    }

    public void logError(@NonNull String name, @Nullable Object data) {
        logErrorEvent(name, data);
    }

    public void logFailure(@NonNull String name, @Nullable Object data) {
        logErrorEvent(name, data);
    }

    public void logErrorInfoEvent(@NonNull String name, @Nullable Object data) {
        logErrorEvent(name, data);
    }

    public void warn(@NonNull String name, @Nullable Object data) {
        logErrorEvent(name, data);
    }

    public void error(@NonNull String name, @Nullable Object data) {
        logErrorEvent(name, data);
    }

    public void trackError(@NonNull String name, @Nullable Object data) {
        logErrorEvent(name, data);
    }

    /** Error event with a code and a message. */
    public void logErrorEvent(@NonNull String name, int errorCode, @Nullable String message) {
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_ERROR_CODE, errorCode);
        params.put(PARAM_ERROR_MESSAGE, message);
        log(name, params, false);
    }

    public void logError(@NonNull String name, int errorCode, @Nullable String message) {
        logErrorEvent(name, errorCode, message);
    }

    public void logErrorCode(@NonNull String name, int errorCode, @Nullable String message) {
        logErrorEvent(name, errorCode, message);
    }

    public void logErrorEventWithCode(@NonNull String name, int errorCode, @Nullable String message) {
        logErrorEvent(name, errorCode, message);
    }

    public void error(@NonNull String name, int errorCode, @Nullable String message) {
        logErrorEvent(name, errorCode, message);
    }

    public void logFailure(@NonNull String name, int errorCode, @Nullable String message) {
        logErrorEvent(name, errorCode, message);
    }

    public void trackError(@NonNull String name, int errorCode, @Nullable String message) {
        logErrorEvent(name, errorCode, message);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    private static Map<String, Object> toParams(@Nullable Object data) {
        Map<String, Object> params = new HashMap<>();
        if (data instanceof Map) {
            params.putAll((Map<String, Object>) data);
        } else if (data != null) {
            params.put(PARAM_MESSAGE, String.valueOf(data));
        }
        return params;
    }

    private void log(@NonNull String name, @NonNull Map<String, Object> params, boolean userInteraction) {
        EventParamMap eventParams = EventParamMap.withDefaults()
                .sdkName(SDK_NAME)
                .userInteraction(userInteraction)
                .customParams(params);
        OathAnalytics.logEvent(name, Config.EventType.STANDARD,
                userInteraction ? Config.EventTrigger.TAP : Config.EventTrigger.UNCATEGORIZED, eventParams);
    }

    /**
     * Event names built from values.
     */
    public static class AnalyticsEventNames {

        /** A value made safe for an event name: lower case, anything but letters and digits as '_'. */
        @NonNull
        public static String sanitize(@Nullable String value) {
            if (value == null) {
                return "";
            }
            return value.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_");
        }

        @NonNull
        public static String themeEventName(@Nullable String theme) {
            return "phnx_theme_" + sanitize(theme);
        }
    }
}
