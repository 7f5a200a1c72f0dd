/*
 * Keeps all agent state in static fields. Builder.build fills them once under the class lock;
 * after that, onStartSession, logEvent and endTimedEvent take effect. Each logged entry becomes a
 * string in an in-memory list; past 1000 entries the oldest is dropped, and before build every
 * entry is dropped with a warning. build also makes or reloads a per-install ID from shared
 * preferences and starts bridge add-ons before the builder's own modules.
 */
package com.flurry.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.flurry.android.bridge.analytics.AnalyticsBridge;
import com.flurry.android.oath.OathAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The analytics agent. {@link Builder#build} starts it once: it keeps the API key, starts the
 * registered modules and a session, and from then on records the events logged through it. With no
 * analytics server here, recorded events stay in memory ({@link #getPendingEvents}).
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static final String PREFS = "com.flurry.android.agent";
    private static final String KEY_INSTALL_ID = "install_id";
    /**
     * Cap of the pending list; at this size record removes the oldest entry before adding.
     */
    private static final int MAX_PENDING_EVENTS = 1000;

    /**
     * Set once by build; non-null means the agent is built, and record and onStartSession check
     * it.
     */
    private static String sApiKey;
    private static String sInstallId;
    private static String sSessionId;
    private static String sVersionName;
    private static String sUserId;
    private static boolean sReportLocation = true;
    private static boolean sLogEnabled;
    private static Consent sConsent;
    private static FlurryAgentListener sListener;
    private static final List<FlurryModule> sModules = new ArrayList<>();
    private static final Map<String, Map<String, String>> sTimedEvents = new HashMap<>();
    private static final List<String> sPendingEvents = new ArrayList<>();

    private FlurryAgent() {
    }

    public static final class Builder {
        private boolean logEnabled;
        private boolean includeBackgroundSessionsInMetrics;
        private boolean captureUncaughtExceptions;
        private Consent consent;
        private FlurryAgentListener listener;
        private final List<FlurryModule> modules = new ArrayList<>();

        public Builder withLogEnabled(boolean enabled) {
            this.logEnabled = enabled;
            return this;
        }

        public Builder withIncludeBackgroundSessionsInMetrics(boolean include) {
            this.includeBackgroundSessionsInMetrics = include;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            this.captureUncaughtExceptions = capture;
            return this;
        }

        public Builder withConsent(Consent consent) {
            this.consent = consent;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withModule(FlurryModule module) {
            if (module != null) {
                modules.add(module);
            }
            return this;
        }

        /** Only the first build counts; later ones are ignored with a warning. */
        public void build(Context context, String apiKey) {
            // An empty key is rejected like a null one, before any state is touched.
            if (context == null || apiKey == null || apiKey.length() == 0) {
                throw new IllegalArgumentException("Context and API key must be given");
            }
            synchronized (FlurryAgent.class) {
                // The check and the assignments share the class lock, so two concurrent builds
                // can't both set the key; the later one returns after a warning.
                if (sApiKey != null) {
                    Log.w(TAG, "FlurryAgent is already initialized");
                    return;
                }
                sApiKey = apiKey;
                sLogEnabled = logEnabled;
                sConsent = consent;
                sListener = listener;
                sModules.addAll(modules);
            }
            if (captureUncaughtExceptions) {
                // The earlier handler is kept and called after the crash is recorded, so existing
                // crash handling still runs; record works here because sApiKey is already set.
                final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                    record("uncaught:" + throwable.getClass().getName());
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                });
            }
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String installId = prefs.getString(KEY_INSTALL_ID, null);
            // The first build on an install makes a random UUID and saves it; later builds reuse
            // it, so the ID stays the same across app starts until the app's data is cleared.
            if (installId == null) {
                installId = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_INSTALL_ID, installId).apply();
            }
            sInstallId = installId;
            // Add-ons registered through AnalyticsBridge start before the builder's modules, each
            // with the application context.
            for (FlurryModule addOn : AnalyticsBridge.Module.getAddOns()) {
                addOn.onModuleInit(appContext);
            }
            for (FlurryModule module : modules) {
                module.onModuleInit(appContext);
            }
            OathAgent.notifyGUIDFetched(installId);
            // The first session starts here, which sets the session ID and tells the listener.
            onStartSession(appContext);
        }
    }


    public static String getApiKey() {
        return sApiKey;
    }

    public static String getInstallId() {
        return sInstallId;
    }


    /** Starts a new session (the agent must be built) and tells the listener. */
    public static void onStartSession(Context context) {
        FlurryAgentListener listener;
        synchronized (FlurryAgent.class) {
            if (sApiKey == null) {
                Log.w(TAG, "Session not started: FlurryAgent is not initialized");
                return;
            }
            // The session ID is the start time in milliseconds as text, e.g. a start at 1234 ms
            // gives "1234"; two starts in the same millisecond share an ID.
            sSessionId = String.valueOf(System.currentTimeMillis());
            // The listener is read under the lock but called after it, so a slow listener doesn't
            // hold the class lock.
            listener = sListener;
        }
        if (listener != null) {
            listener.onSessionStarted();
        }
    }

    public static String getSessionId() {
        return sSessionId;
    }

    public static void setVersionName(String versionName) {
        sVersionName = versionName;
    }


    public static void setReportLocation(boolean reportLocation) {
        sReportLocation = reportLocation;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }


    public static void logEvent(String eventName, Map<String, String> params) {
        logEvent(eventName, params, false);
    }

    /** A timed event stays open until {@link #endTimedEvent} is called with the same name. */
    public static void logEvent(String eventName, Map<String, String> params, boolean timed) {
        if (eventName == null) {
            return;
        }
        if (timed) {
            synchronized (sTimedEvents) {
                // Starting a timed event again under the same name replaces its start params.
                sTimedEvents.put(eventName, params);
            }
        }
        // The entry is the name, then a space and the map's text, e.g. "play {id=7}"; with null
        // params it is just the name.
        record(eventName + (params == null ? "" : " " + params));
    }

    /** Ends an open timed event; one that was never started is dropped. */
    public static void endTimedEvent(String eventName, Map<String, String> params) {
        Map<String, String> startParams;
        synchronized (sTimedEvents) {
            // containsKey is checked because start params may be null, and remove would then
            // return null both for a missing event and for an open one.
            if (!sTimedEvents.containsKey(eventName)) {
                return;
            }
            startParams = sTimedEvents.remove(eventName);
        }
        // End params override start params with the same key; e.g. start {a=1, b=2} and end {b=3}
        // record "name:end {a=1, b=3}", in HashMap order.
        Map<String, String> all = new HashMap<>();
        if (startParams != null) {
            all.putAll(startParams);
        }
        if (params != null) {
            all.putAll(params);
        }
        record(eventName + ":end " + all);
    }

    /** Events recorded since the agent was built, oldest first. */
    public static List<String> getPendingEvents() {
        synchronized (sPendingEvents) {
            // Returns a read-only copy, so callers don't see later records and can't change the
            // list.
            return Collections.unmodifiableList(new ArrayList<>(sPendingEvents));
        }
    }

    private static void record(String entry) {
        if (sApiKey == null) {
            Log.w(TAG, "Event dropped, FlurryAgent is not initialized: " + entry);
            return;
        }
        synchronized (sPendingEvents) {
            // Only record adds to the list, one entry at a time after this check, so the list
            // never grows past MAX_PENDING_EVENTS.
            if (sPendingEvents.size() == MAX_PENDING_EVENTS) {
                sPendingEvents.remove(0);
            }
            sPendingEvents.add(entry);
        }
        if (sLogEnabled) {
            Log.d(TAG, entry);
        }
    }
}
