/*
 * Callback contract for receiving error codes, created events, text messages, timed events and a
 * log level.
 */
package com.quatador.mobile.analytics;

public interface AnalyticsListener {
    void onErrorCode(String source, Integer code);

    void onEventCreated(YSNEvent event);

    void onMessage(String message);

    void onTimedEvent(String name, String value);

    int getLogLevel();
}
