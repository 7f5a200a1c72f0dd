/*
 * Holds the process-wide analytics state and turns API calls into Snoopy events or telemetry
 * tasks. The static instance and initialized gate the entry points: getInstance throws unless both
 * are set, canLogEvent returns false until initialized, and startComscore throws before it.
 * initSnoopy needs application already assigned; it registers the lifecycle tracker, then starts
 * YI13N, Snoopy with the Flurry forwarder, and the Flurry agent. logEvent unpacks an EventParamMap
 * into YSNSnoopy.logEvent, while logTelemetry and logTelemetryEvent check the reporter's sampling
 * first and then queue a task or log directly.
 */
package com.quatador.mobile.analytics;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryModule;
import com.quatador.mobile.privacy.PrivacyClient;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.YI13NFactory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The state {@link OathAnalytics} sets up in {@code init()}: the application, the consent provider,
 * the Snoopy engine with its forwarders, and the telemetry reporter. It is also the privacy client
 * that hands the analytics ids to the consent SDK.
 */
public final class OathAnalyticsCore implements PrivacyClient {

    private static final String TAG = "OathAnalyticsCore";

    /**
     * Volatile so a write from the init thread is seen by other threads; readers copy it into a
     * local once, so the null check and the use see the same object.
     */
    public static volatile OathAnalyticsCore instance;
    /**
     * Separate from instance: getInstance needs both, while canLogEvent and startComscore check
     * only this flag.
     */
    public static volatile boolean initialized;
    public static final TelemetryReporter telemetryReporter = TelemetryReporter.instance;
    /**
     * comscoreEnabled permits the start; once comscoreStarted is set, later startComscore calls do
     * nothing.
     */
    public static volatile boolean comscoreEnabled;
    public static volatile boolean comscoreStarted;

    public Application application;
    public ConsentProvider consentProvider;
    public Executor executor;
    /**
     * Registered with the application and handed to Snoopy in initSnoopy; isAppForeground and
     * setContainerStateOverrides reach it through instance.
     */
    public final YSNAppLifecycleEventGenerator lifecycleEventGenerator = new YSNAppLifecycleEventGenerator();
    /** Takes the GUID the Flurry agent fetches and attaches it to every later event. */
    public final com.flurry.android.oath.OathAgent.GUIDFetchListener guidFetchListener = guid -> {
        // A null GUID is ignored, so an earlier _guid stays; a non-null one goes through
        // setGlobalParameter, which holds it until Snoopy's init if needed.
        if (guid != null) {
            YSNSnoopy.getInstance().setGlobalParameter("_guid", guid);
        }
    };

    /** The core set up by {@code OathAnalytics.with(...).init()}; fails before that. */
    @NonNull
    public static OathAnalyticsCore getInstance() {
        OathAnalyticsCore core = instance;
        // Fails if either the flag is unset or no core has been stored.
        if (!initialized || core == null) {
            throw new IllegalStateException("OathAnalytics is not initialized: call OathAnalytics.with(...).init() first");
        }
        return core;
    }

    /** True when analytics is initialized and the event has a name; otherwise the event is dropped. */
    public static boolean canLogEvent(@Nullable String eventName) {
        if (!initialized) {
            Log.w(TAG, "Event dropped, OathAnalytics is not initialized: " + eventName);
            return false;
        }
        // Blank names count as missing: trim() turns "   " into "", so it is dropped like null and
        // "".
        if (eventName == null || eventName.trim().isEmpty()) {
            Log.w(TAG, "Event dropped: an event needs a name");
            return false;
        }
        return true;
    }

    public static boolean isAppForeground() {
        OathAnalyticsCore core = instance;
        // False while no core exists; otherwise foreground means the generator counts at least one
        // started activity.
        return core != null
                && core.lifecycleEventGenerator.getContainerState() == YSNAppLifecycleEventGenerator.STATE_FOREGROUND;
    }

    /** Comscore measurement can start only once analytics is initialized. */
    public static void startComscore() {
        if (!initialized) {
            throw new IllegalStateException("OathAnalytics must be initialized before Comscore is started");
        }
        // Adds the comscore=1 global, which Snoopy attaches to every later event, or holds until
        // its init.
        if (comscoreEnabled && !comscoreStarted) {
            comscoreStarted = true;
            YSNSnoopy.getInstance().setGlobalParameter("comscore", "1");
        }
    }

    /** Remote config: the names that the container states are logged under. */
    public static void setContainerStateOverrides(@NonNull JSONObject overrides) {
        Map<String, String> names = new HashMap<>();
        Iterator<String> keys = overrides.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys are the default names the generator looks up; e.g. {"foreground":"fg"} makes
            // foreground events log container_state=fg.
            String value = overrides.optString(key, null);
            if (value != null) {
                names.put(key, value);
            }
        }
        // Without a core the overrides are dropped, not kept; when applied they replace every
        // earlier override instead of merging.
        OathAnalyticsCore core = instance;
        if (core != null) {
            core.lifecycleEventGenerator.setContainerStateOverrides(names);
        }
    }

    /** Starts Snoopy with the collected settings and the YI13N forwarder. */
    public void initSnoopy(@NonNull YSNSnoopy.ParamMap params) {
        // Registering first lets activities started from here on be counted; ones started earlier
        // are not seen.
        lifecycleEventGenerator.register(application);
        Properties config = new Properties();
        // A missing space id reaches YI13N as the text "null" through String.valueOf.
        config.setProperty(YI13N.APP_LEVEL_SPACEID, String.valueOf(params.get(YSNSnoopy.ParamKey.SPACE_ID)));
        YI13NFactory.init(application, config);
        List<EventForwarder> forwarders = new ArrayList<>();
        forwarders.add(FlurryAgentWrapper.getInstance());
        // Snoopy's init also replays global parameters set before it, such as a GUID or comscore
        // flag.
        YSNSnoopy.getInstance().init(params, forwarders, lifecycleEventGenerator);
        // the Flurry agent under the app's key, with the modules the app hands in (the ad module)
        FlurryAgent.Builder flurry = new FlurryAgent.Builder();
        List<?> modules = params.get(YSNSnoopy.ParamKey.FLURRY_MODULES);
        // No module list means no modules; each element is cast to FlurryModule, so any other type
        // throws ClassCastException here.
        for (Object module : modules == null ? Collections.emptyList() : modules) {
            flurry.withModule((FlurryModule) module);
        }
        flurry.build(application, params.get(YSNSnoopy.ParamKey.APP_ID));
        // Telemetry is switched on or off by a boolean resource, read after Snoopy and Flurry are
        // started.
        telemetryReporter.enabled = application.getResources().getBoolean(R.bool.ENABLE_TELEMETRY);
    }

    public void logEvent(@NonNull String eventName, @NonNull Config.EventType eventType,
                         @NonNull Config.EventTrigger eventTrigger, @NonNull Config.EventContainerType containerType,
                         @NonNull EventParamMap params) {
        // Missing params fall back: space id 0 (Snoopy then uses its own), user interaction false,
        // reason code USER_ANALYTICS; the trailing null means no extra event params.
        Map<String, ?> customParams = params.get(Config.EventParam.CUSTOM_PARAMS);
        Boolean userInteraction = params.get(Config.EventParam.USER_INTERACTION);
        Config.ReasonCode reasonCode = params.get(Config.EventParam.REASON_CODE);
        Long spaceId = params.get(Config.EventParam.SPACE_ID);
        YSNSnoopy.getInstance().logEvent(eventName, eventType.eventType, spaceId == null ? 0L : spaceId,
                userInteraction != null && userInteraction, customParams, params.get(Config.EventParam.LINKED_VIEWS),
                reasonCode == null ? Config.ReasonCode.USER_ANALYTICS.value : reasonCode.value,
                params.get(Config.EventParam.SDK_NAME), eventTrigger.eventTrigger, containerType.containerType,
                params.get(Config.EventParam.PARAM_PRIORITY), null);
    }

    /**
     * A network call's telemetry: {@code url} with its HTTP {@code status}; the state task when the
     * app state is given, the timing task when any timing is given, else the plain one.
     */
    public void logTelemetry(@NonNull String name, @NonNull String url, long duration, int status,
                             @NonNull TelemetryParamMap params) {
        // Sampling is decided before anything else, so an unsampled call builds no task; an absent
        // IGNORE_SAMPLING counts as false.
        Boolean ignore = params.get(Config.TelemetryParam.IGNORE_SAMPLING);
        boolean ignoreSampling = ignore != null && ignore;
        if (!telemetryReporter.shouldSample(ignoreSampling, name)) {
            return;
        }
        String sid = params.get(Config.TelemetryParam.SESSION_ID);
        String rid = params.get(Config.TelemetryParam.REQUEST_ID);
        long start = longOf(params.get(Config.TelemetryParam.START_TIME_IN_MILLIS));
        long received = longOf(params.get(Config.TelemetryParam.BYTES_RECEIVED));
        Integer retries = params.get(Config.TelemetryParam.NUMBER_OF_RETRIES);
        String networkType = params.get(Config.TelemetryParam.NETWORK_TYPE);
        Map<String, String> custom = params.get(Config.TelemetryParam.CUSTOM_PARAMS);
        String httpStatus = String.valueOf(status);
        // Absent timings and byte counts become 0 through longOf, and absent retries become 0
        // here.
        int retryCount = retries == null ? 0 : retries;
        Runnable task;
        Boolean foreground = params.get(Config.TelemetryParam.APP_STATE);
        long sent = longOf(params.get(Config.TelemetryParam.BYTES_SENT));
        long ssl = longOf(params.get(Config.TelemetryParam.SSL_TIME));
        long dns = longOf(params.get(Config.TelemetryParam.DNS_RESOLUTION));
        long connect = longOf(params.get(Config.TelemetryParam.CONNECT));
        long firstByte = longOf(params.get(Config.TelemetryParam.FIRST_BYTE));
        long upload = longOf(params.get(Config.TelemetryParam.UPLOAD));
        // APP_STATE wins over timings: a call with both still gets NetworkCommStateTask, which is
        // not given the timing values.
        if (foreground != null) {
            task = new NetworkCommStateTask(telemetryReporter, sid, rid, name, start, duration, url, received,
                    httpStatus, retryCount, networkType, custom, foreground, ignoreSampling);
        } else if (sent + ssl + dns + connect + firstByte + upload > 0) {
            task = new NetworkTimingTask(telemetryReporter, sid, rid, name, start, duration, url, received,
                    httpStatus, retryCount, networkType, sent, ssl, dns, connect, firstByte, upload,
                    params.get(Config.TelemetryParam.SERVER_IP), ignoreSampling);
        } else {
            task = new NetworkCommTask(telemetryReporter, sid, rid, name, start, duration, url, received,
                    httpStatus, retryCount, networkType, custom, ignoreSampling);
        }
        // The task runs on the reporter's executor, not on the caller's thread.
        telemetryReporter.executor.execute(task);
    }

    /** A named telemetry event with custom params; with correlations, the session id is added. */
    public void logTelemetryEvent(@NonNull String eventName, @Nullable Map<String, String> customParams,
                                  boolean shouldAppendCorrelations) {
        if (!telemetryReporter.shouldSample(false, eventName)) {
            return;
        }
        // Copies the caller's map, so adding sid never changes it; null becomes an empty map.
        Map<String, String> custom = customParams == null ? new HashMap<>() : new HashMap<>(customParams);
        if (shouldAppendCorrelations) {
            // _flsess is read from Snoopy's global map without taking Snoopy's lock; when absent
            // no sid is added.
            Object session = YSNSnoopy.getInstance().globalParams.get("_flsess");
            if (session != null) {
                custom.put("sid", String.valueOf(session));
            }
        }
        // Unlike logTelemetry, this logs on the calling thread, with duration 0 and network type
        // "unknown".
        telemetryReporter.logDuration(false, eventName, 0L, "unknown", custom);
    }

    private static long longOf(@Nullable Long value) {
        return value == null ? 0L : value;
    }

    @NonNull
    @Override
    public Map<String, String> getIdentifiers() {
        Map<String, String> ids = new HashMap<>();
        // The space id stays 0 until Snoopy's init; the consent SDK gets a map it cannot change.
        ids.put("spaceId", String.valueOf(YSNSnoopy.getInstance().spaceId));
        return Collections.unmodifiableMap(ids);
    }

    @NonNull
    @Override
    public Context getContext() {
        // application must be assigned first, or this throws NullPointerException.
        return application.getApplicationContext();
    }
}
