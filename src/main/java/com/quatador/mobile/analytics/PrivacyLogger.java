/*
 * Routes the consent SDK's logging into the analytics API: its events go out as standard,
 * uncategorized, non-interactive events with the telemetry reason code and SDK name "privacy", and
 * its telemetry as named telemetry events without the session id added.
 */
package com.quatador.mobile.analytics;

import com.quatador.mobile.privacy.PrivacyLog;

import java.util.Map;

/** Sends the consent SDK's events and telemetry through analytics. */
final class PrivacyLogger implements PrivacyLog.Logger {

    @Override
    public void logEvent(String name, Map<String, String> params) {
        OathAnalytics.logEvent(name, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED,
                EventParamMap.withDefaults().customParams(params).userInteraction(false)
                        .reasonCode(Config.ReasonCode.TELEMETRY).sdkName("privacy"));
    }

    @Override
    public void logTelemetry(String name, Map<String, String> params) {
        OathAnalytics.logTelemetryEvent(name, params, false);
    }
}
