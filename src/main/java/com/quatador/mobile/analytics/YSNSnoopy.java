/*
 * A process-wide singleton that collects init settings, global parameters and forwarders, and
 * turns each logged event into one flat map sent to every forwarder. Global parameters set before
 * init wait in pending maps and are replayed by init; after it they go straight to globalParams
 * and to each forwarder. logEvent merges event params and the trigger, then dispatchEvent layers
 * globals, event params and fixed fields in that order, so later layers win on clashing keys. Init
 * and global writes run under the object's lock; dispatch takes it only to copy the globals.
 */
package com.quatador.mobile.analytics;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The event engine behind {@link OathAnalytics}: holds the settings given at init, the global
 * parameters, and hands every event, with the global parameters merged in, to its forwarders.
 */
public final class YSNSnoopy {

    public enum YSNEnvironment { DEVELOPMENT, DOGFOOD, PRODUCTION }

    public enum YSNFlavor { DEVELOPMENT, DOGFOOD, PRODUCTION }

    /**
     * Levels are compared by value; e.g. Verbose (2) >= Basic (1) turns the Snoopy echo on.
     */
    public enum YSNLogLevel {
        YSNLogLevelNone(0),
        YSNLogLevelBasic(1),
        YSNLogLevelVerbose(2);

        private final int val;

        YSNLogLevel(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    public enum YSNEventType { STANDARD, SCREENVIEW, TIMED_START, TIMED_END, NOTIFICATION, CLICK, LIFECYCLE }

    public enum YSNEventTrigger {
        LIFECYCLE, SCROLL, SWIPE, ZOOM, ROTATE_SCREEN, TAP, SCREEN_VIEW, NOTIFICATION, UNCATEGORIZED, CLICK;

        /**
         * Triggers are logged under etrg in lowercase, e.g. ROTATE_SCREEN as rotate_screen;
         * Locale.US keeps this the same under every device locale.
         */
        @Override
        public String toString() {
            return name().toLowerCase(java.util.Locale.US);
        }
    }

    public enum YSNTelemetryEventType {
        YSNTelemetryEventTypeImageDownload,
        YSNTelemetryEventTypeNetworkComm,
        YSNTelemetryEventTypeParse,
        YSNTelemetryEventTypeTimeable,
        YSNTelemetryEventTypeViewRender
    }

    /** The settings {@link OathAnalytics.Initializer} collects. */
    public static final class ParamKey {
        /**
         * Keys match by name, so any key made elsewhere with the same name reads the same entry.
         */
        public static final TypeSafeMap.Key<Application> APPLICATION = TypeSafeMap.Key.with("application");
        public static final TypeSafeMap.Key<String> APP_ID = TypeSafeMap.Key.with("appId");
        public static final TypeSafeMap.Key<Long> SPACE_ID = TypeSafeMap.Key.with("spaceId");
        public static final TypeSafeMap.Key<YSNEnvironment> ENVIRONMENT = TypeSafeMap.Key.with("environment");
        public static final TypeSafeMap.Key<YSNFlavor> FLAVOR = TypeSafeMap.Key.with("flavor");
        public static final TypeSafeMap.Key<Boolean> LOCATION_TRACKING = TypeSafeMap.Key.with("locationTracking");
        public static final TypeSafeMap.Key<Boolean> OUTPUT_TARGETING = TypeSafeMap.Key.with("outputTargeting");
        public static final TypeSafeMap.Key<YSNLogLevel> LOG_LEVEL = TypeSafeMap.Key.with("logLevel");
        public static final TypeSafeMap.Key<Boolean> DELAY_FLUSH_SCHEDULE = TypeSafeMap.Key.with("delayFlushSchedule");
        public static final TypeSafeMap.Key<Boolean> FLURRY_INCLUDE_BACKGROUND_SESSIONS =
                TypeSafeMap.Key.with("flurryIncludeBackgroundSessions");
        public static final TypeSafeMap.Key<Boolean> ENABLE_FLURRY_PULSE = TypeSafeMap.Key.with("enableFlurryPulse");
        /**
         * Elements must be FlurryModule instances; OathAnalyticsCore casts each one when building
         * the agent.
         */
        public static final TypeSafeMap.Key<List<?>> FLURRY_MODULES = TypeSafeMap.Key.with("flurryModules");
        public static final TypeSafeMap.Key<Object> OATH_CONSENT = TypeSafeMap.Key.with("oathConsent");

        private ParamKey() {
        }
    }

    /**
     * A distinct type with no members of its own, so init takes only settings built as this map.
     */
    public static final class ParamMap extends TypeSafeMap {
    }

    /**
     * Created when the class loads; getInstance always returns this one object.
     */
    private static final YSNSnoopy INSTANCE = new YSNSnoopy();

    /**
     * Volatile since it is read outside the lock; stays None until init sets it.
     */
    public volatile YSNLogLevel logLevel = YSNLogLevel.YSNLogLevelNone;
    /**
     * 0 until init; dispatchEvent falls back to it when an event brings no space id of its own.
     */
    public long spaceId;
    public YSNEnvironment environment = YSNEnvironment.PRODUCTION;
    public YSNFlavor flavor = YSNFlavor.PRODUCTION;
    /**
     * Copy-on-write so dispatch and applyGlobalParameter can iterate while init adds forwarders.
     */
    public final List<EventForwarder> forwarders = new CopyOnWriteArrayList<>();
    /** Int global parameters set before init; applied at init. */
    public final Map<String, Integer> pendingGlobalParams = new HashMap<>();
    /** String global parameters set before init; applied at init. */
    public final Map<String, String> pendingStringGlobalParams = new HashMap<>();
    /**
     * Written by applyGlobalParameter under the lock and copied under it by dispatchEvent.
     */
    public final Map<String, Object> globalParams = new HashMap<>();
    public YSNAppLifecycleEventGenerator lifecycleEventGenerator;
    /**
     * Volatile so dispatchEvent, which checks it without the lock, sees init's write.
     */
    private volatile boolean initialized;

    @NonNull
    public static YSNSnoopy getInstance() {
        return INSTANCE;
    }

    /** Takes the settings, the forwarders and the lifecycle tracker, then applies the pending globals. */
    public synchronized void init(@NonNull ParamMap params, @NonNull List<EventForwarder> eventForwarders,
                                  @NonNull YSNAppLifecycleEventGenerator generator) {
        Long space = params.get(ParamKey.SPACE_ID);
        // Each missing setting gets a default: space id 0, log level None, environment and flavor
        // PRODUCTION.
        spaceId = space == null ? 0L : space;
        YSNLogLevel level = params.get(ParamKey.LOG_LEVEL);
        logLevel = level == null ? YSNLogLevel.YSNLogLevelNone : level;
        YSNEnvironment env = params.get(ParamKey.ENVIRONMENT);
        environment = env == null ? YSNEnvironment.PRODUCTION : env;
        YSNFlavor fl = params.get(ParamKey.FLAVOR);
        flavor = fl == null ? YSNFlavor.PRODUCTION : fl;
        lifecycleEventGenerator = generator;
        // Adds to any forwarders already present rather than replacing them.
        forwarders.addAll(eventForwarders);
        // Set before the pending replay; because init and setGlobalParameter share the lock, no
        // value can be queued after the replay and then left pending.
        initialized = true;
        for (Map.Entry<String, Integer> entry : pendingGlobalParams.entrySet()) {
            applyGlobalParameter(entry.getKey(), entry.getValue());
        }
        // String values are replayed after the ints, so a key pending in both ends with the string
        // value.
        for (Map.Entry<String, String> entry : pendingStringGlobalParams.entrySet()) {
            applyGlobalParameter(entry.getKey(), entry.getValue());
        }
        pendingGlobalParams.clear();
        pendingStringGlobalParams.clear();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** A string global parameter: applied now when initialized, else kept until init. */
    public synchronized void setGlobalParameter(@NonNull String key, @NonNull String value) {
        // A null key is ignored without error.
        if (key == null) {
            return;
        }
        if (initialized) {
            applyGlobalParameter(key, value);
        } else {
            // Before init the value waits in the pending map; a repeated key keeps only the latest
            // value.
            pendingStringGlobalParams.put(key, value);
        }
    }

    /** Attaches {@code value} under {@code key} to every later event and tells the forwarders. */
    public synchronized void applyGlobalParameter(@NonNull String key, Object value) {
        // Overwrites any earlier value for the key; forwarders are told in list order while the
        // lock is held.
        globalParams.put(key, value);
        for (EventForwarder forwarder : forwarders) {
            forwarder.setGlobalParameter(key, value);
        }
    }

    /** Logs an event with its trigger and extra event params (as {@link OathAnalytics#logClick}). */
    public void logEvent(@NonNull String name, @NonNull YSNEventType type, long eventSpaceId, boolean userInteraction,
                         @Nullable Map<String, ?> params, @Nullable List<Map<String, String>> linkedViews,
                         int reasonCode, @Nullable String sdkName, @Nullable YSNEventTrigger trigger,
                         @Nullable YSNContainer.ContainerType containerType, @Nullable List<String> paramPriority,
                         @Nullable Map<String, ?> eventParams) {
        // Order sets precedence: eventParams overwrite params on a shared key, and the trigger
        // then overwrites any etrg either brought.
        Map<String, Object> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        if (eventParams != null) {
            all.putAll(eventParams);
        }
        // A null trigger adds no etrg.
        if (trigger != null) {
            all.put("etrg", trigger.toString());
        }
        dispatchEvent(name, eventSpaceId, type, userInteraction, all, linkedViews, reasonCode, sdkName, containerType);
    }

    /**
     * Sends an event to every forwarder: the global parameters first, then the event's own params,
     * then the space id, user-interaction flag, reason code, SDK name and container. Dropped when
     * not initialized.
     */
    public void dispatchEvent(@NonNull String name, long eventSpaceId, @NonNull YSNEventType type,
                              boolean userInteraction, @Nullable Map<String, ?> params,
                              @Nullable List<Map<String, String>> linkedViews, int reasonCode,
                              @Nullable String sdkName, @Nullable YSNContainer.ContainerType containerType) {
        // An event logged before init is dropped, not queued like global parameters.
        if (!initialized) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        synchronized (this) {
            // Copied under the lock so a concurrent applyGlobalParameter can't change the map
            // mid-copy.
            event.putAll(globalParams);
        }
        if (params != null) {
            // Event params overwrite globals with the same key; the fixed fields below overwrite
            // both.
            event.putAll(params);
        }
        // An event space id of 0 means none: e.g. 0 with an init space id of 123 logs _sid 123,
        // while 456 logs 456.
        event.put("_sid", eventSpaceId != 0L ? eventSpaceId : spaceId);
        // The user-interaction flag is logged as 1 or 0.
        event.put("usergenf", userInteraction ? 1 : 0);
        event.put("reasonCode", reasonCode);
        if (sdkName != null) {
            event.put("sdk_name", sdkName);
        }
        // A null container type is logged as "unknown".
        event.put("container_type",
                (containerType == null ? YSNContainer.ContainerType.UNKNOWN : containerType).toString());
        // Present only after init has set a tracker; the state is read once per event and named
        // through any remote-config overrides.
        if (lifecycleEventGenerator != null) {
            event.put("container_state",
                    lifecycleEventGenerator.containerStateName(lifecycleEventGenerator.getContainerState()));
        }
        // The same event map and one copy of the linked views go to every forwarder; null views
        // stay null.
        List<Map<String, String>> views = linkedViews == null ? null : new ArrayList<>(linkedViews);
        for (EventForwarder forwarder : forwarders) {
            forwarder.forwardEvent(name, type, event, views);
        }
    }
}
