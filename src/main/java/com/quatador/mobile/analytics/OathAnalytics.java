package com.quatador.mobile.analytics;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.webkit.WebView;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryModule;
import com.flurry.android.oath.OathAgent;
import com.flurry.android.oath.OathConsent;
import com.quatador.mobile.analytics.performance.PerformanceUtil;
import com.quatador.mobile.privacy.PrivacyLog;
import com.quatador.mobile.privacy.PrivacyManager;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;
import com.yahoo.mobile.client.share.crashmanager.YCrashManagerConfig;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13NCookieData;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OathAnalytics SDK provides a centralized way to log various categories of events that represent
 * the activities of your host app. These events can be either user generated, system generated,
 * or used for performance evaluation.
 */
@SuppressWarnings({"unused"})
public final class OathAnalytics {

    // Static, so it is shared by every Initializer. Once any Initializer sets a flavor it stays
    // true for the rest of the process and is never reset.
    public static boolean flavorSet = false;

    // All members are static, so any attempt to instantiate this class fails at runtime.
    public OathAnalytics() {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates an {@link Initializer} for the SDK using the specified parameters. Call
     * {@link Initializer#init()} on it once before making any other calls to the SDK.
     *
     * @param application The {@link Application} in which this SDK will be hooked.
     * @param flurryAppKey Enter your API Key from the Flurry Dashboard.
     * @param spaceId Enter your spaceId.
     */
    public static Initializer with(@NonNull Application application,
                                   @NonNull String flurryAppKey,
                                   @IntRange(from = 1) long spaceId) {
        // A zero or negative spaceId throws IllegalArgumentException here, in with() itself, before init()
        // is ever reached.
        return new Initializer(application, flurryAppKey, spaceId);
    }

    /**
     * A fluent interface for building and initializing Oath Analytics SDK.
     */
    public static final class Initializer {
        public final YSNSnoopy.ParamMap params;
        public ConsentProvider consentProvider;
        public YCrashManagerConfig crashManagerConfig;

        /**
         * Seeds every tunable key with its default, so init() always finds a value even when no
         * builder method was called. The builder methods only overwrite these entries.
         */
        Initializer(Application application, String flurryAppKey, long spaceId) {
            params = new YSNSnoopy.ParamMap();

            params.put(YSNSnoopy.ParamKey.APPLICATION, application);
            params.put(YSNSnoopy.ParamKey.APP_ID, flurryAppKey);

            // Immediately validates the spaceId
            if (spaceId <= 0) {
                throw new IllegalArgumentException("SpaceId should be a non-zero positive number!");
            }
            params.put(YSNSnoopy.ParamKey.SPACE_ID, spaceId);

            // The defaults are production environment and production flavor, with location
            // tracking, targeting output, logging, delayed flush, background sessions and pulse
            // all off.
            params.put(YSNSnoopy.ParamKey.ENVIRONMENT, YSNSnoopy.YSNEnvironment.PRODUCTION);
            params.put(YSNSnoopy.ParamKey.FLAVOR, YSNSnoopy.YSNFlavor.PRODUCTION);
            params.put(YSNSnoopy.ParamKey.LOCATION_TRACKING, false);
            params.put(YSNSnoopy.ParamKey.OUTPUT_TARGETING, false);
            params.put(YSNSnoopy.ParamKey.LOG_LEVEL, YSNSnoopy.YSNLogLevel.YSNLogLevelNone);
            params.put(YSNSnoopy.ParamKey.DELAY_FLUSH_SCHEDULE, false);
            params.put(YSNSnoopy.ParamKey.FLURRY_INCLUDE_BACKGROUND_SESSIONS, false);
            params.put(YSNSnoopy.ParamKey.ENABLE_FLURRY_PULSE, false);
        }

        /**
         * Set {@link ConsentProvider} implementation. If none is set, a default provider is used.
         *
         * @return An {@link Initializer} to add other arguments.
         */
        public Initializer consentProvider(ConsentProvider provider) {
            // Null is accepted. init() then falls back to a DefaultConsentProvider built from the
            // application context.
            consentProvider = provider;
            return this;
        }

        /**
         * Set whether the flush schedule is delayed.
         * @param delayFlushSchedule The flag to be set.
         * @return An {@link Initializer} to add other arguments.
         */
        public Initializer delayFlushSchedule(boolean delayFlushSchedule) {
            params.put(YSNSnoopy.ParamKey.DELAY_FLUSH_SCHEDULE, delayFlushSchedule);
            return this;
        }

        /**
         * Set environment that the host app runs in.
         *
         * @param environment An {@link Config.Environment};
         * @return An {@link Initializer} to add other arguments.
         */
        public Initializer environment(@NonNull Config.Environment environment) {
            params.put(YSNSnoopy.ParamKey.ENVIRONMENT, environment.environment);
            return this;
        }

        /**
         * Set the flavor that the app runs as. This **must** be called before {@link #init()}
         * is called. If called multiple times it will be overwritten with the latest given value.
         * It should only be called once.
         *
         * @param flavor Flavor to be set for the environment {@link Initializer}
         * @return An {@link Initializer} to add other arguments.
         */
        public Initializer flavor(@NonNull Config.Flavor flavor) {
            params.put(YSNSnoopy.ParamKey.FLAVOR, flavor.flavor);
            // Only suppresses the warning in init(). Because the flag is static, calling this on
            // one Initializer also silences the warning for any other Initializer.
            flavorSet = true;
            return this;
        }

        /**
         * Whether Flurry's background sessions are counted as DAUs.
         *
         * @param include True to count background sessions as DAUs, false otherwise.
         * @return An {@link Initializer} to add other arguments.
         */
        public Initializer flurryIncludeBackgroundSessionsAsDAUs(boolean include) {
            params.put(YSNSnoopy.ParamKey.FLURRY_INCLUDE_BACKGROUND_SESSIONS, include);
            return this;
        }

        /**
         * Has no effect; the argument is not stored anywhere.
         */
        @Deprecated
        public Initializer enableFlurryPulse(boolean ignored) {
            return this;
        }

        /**
         * Set the list of {@link FlurryModule}s to be registered.
         *
         * @param flurryModules List of flurry modules to be registered with the agent
         * @return An {@link Initializer} to add other arguments.
         */
        public Initializer flurryModules(List<FlurryModule> flurryModules) {
            // The list is stored as given, including null.
            params.put(YSNSnoopy.ParamKey.FLURRY_MODULES, flurryModules);
            return this;
        }

        /**
         * Has no effect; the argument is not stored anywhere.
         */
        @Deprecated
        public Initializer flurryLogLifeCycleEvents(boolean ignored) {
            return this;
        }

        /**
         * Enable or disable location tracking. By default, location tracking is disabled.
         *
         * @param include True to enable location tracking, false to disable it.
         * @return An {@link Initializer} to add other arguments.
         */
        public Initializer locationTracking(boolean include) {
            params.put(YSNSnoopy.ParamKey.LOCATION_TRACKING, include);
            return this;
        }

        /**
         * Set the desired log level.
         *
         * @param logLevel A {@link Config.LogLevel} used during logging.
         * @return An {@link Initializer} to add other arguments.
         */
        public Initializer logLevel(@NonNull Config.LogLevel logLevel) {
            params.put(YSNSnoopy.ParamKey.LOG_LEVEL, logLevel.level);
            return this;
        }

        /**
         * Set whether targeting output is enabled. Disabled by default.
         *
         * @param enable True if targeting log messages are to be exported.
         * @return An {@link Initializer} to add other arguments.
         */
        public Initializer outputTargeting(boolean enable) {
            params.put(YSNSnoopy.ParamKey.OUTPUT_TARGETING, enable);
            return this;
        }

        /**
         * Passed unchanged to YCrashManager.initialize in init(). It stays null if this is never
         * called.
         */
        public Initializer ycrashManagerConfig(@NonNull YCrashManagerConfig config) {
            crashManagerConfig = config;
            return this;
        }

        /**
         * Call this once you finish setting parameters. Initializes the SDK unless it is already
         * initialized.
         */
        public void init() {
            // Checked outside the lock and before the initialized test, so the warning is logged
            // on every init() call, even repeated ones.
            if (!flavorSet) {
                Log.w("OathAnalytics", "Flavor did not set during init of OA! App must define this " +
                        "for better counting their users on production and dogfood apps.");
            }
            // Locking on OathAnalyticsCore.class makes the initialized test and the full setup one
            // step. A concurrent or later init() waits, then skips the block entirely.
            synchronized (OathAnalyticsCore.class) {
                // The OathAnalyticsInit timer also runs when initialization is skipped, so repeat
                // calls still report a (small) value.
                long initStart = SystemClock.elapsedRealtime();
                if (!OathAnalyticsCore.initialized) {
                    OathAnalyticsCore.instance = new OathAnalyticsCore();
                    // The application must be set first, because the referrer helper, the crash
                    // manager and the default consent provider all read it.
                    OathAnalyticsCore.instance.application = params.get(YSNSnoopy.ParamKey.APPLICATION);

                    long referrerStart = SystemClock.elapsedRealtime();
                    OathAnalyticsCore referrerCore = OathAnalyticsCore.instance;
                    InstallReferrerHelper installReferrer = new InstallReferrerHelper();
                    // The install referrer is started before the crash manager. Its duration in
                    // milliseconds is reported as InstallReferrerInit.
                    installReferrer.init(referrerCore.application);
                    PerformanceUtil.setExtraCustomParams("InstallReferrerInit",
                            Long.valueOf(SystemClock.elapsedRealtime() - referrerStart));

                    long crashManagerStart = SystemClock.elapsedRealtime();
                    // Receives crashManagerConfig as set, possibly null. The duration is reported
                    // as YCMInit.
                    YCrashManager.initialize(OathAnalyticsCore.instance.application,
                            params.get(YSNSnoopy.ParamKey.APP_ID), crashManagerConfig);
                    PerformanceUtil.setExtraCustomParams("YCMInit",
                            Long.valueOf(SystemClock.elapsedRealtime() - crashManagerStart));

                    OathAnalyticsCore core = OathAnalyticsCore.instance;
                    // Consent must be resolved before initSnoopy, because its result goes into the
                    // params that initSnoopy receives.
                    core.consentProvider = consentProvider == null
                            ? new DefaultConsentProvider(core.application.getApplicationContext())
                            : consentProvider;
                    ConsentProvider activeProvider = OathAnalyticsCore.instance.consentProvider;
                    // The GDPR flag and the consent record are read once, here. Later changes in
                    // the provider do not update this entry.
                    params.put(YSNSnoopy.ParamKey.OATH_CONSENT, new OathConsent(true,
                            activeProvider.isGdprJurisdiction(), activeProvider.getConsentRecord()));

                    long snoopyStart = SystemClock.elapsedRealtime();
                    // Receives every parameter collected so far, including OATH_CONSENT. The
                    // duration is reported as SnoopyInit.
                    OathAnalyticsCore.instance.initSnoopy(params);
                    PerformanceUtil.setExtraCustomParams("SnoopyInit",
                            Long.valueOf(SystemClock.elapsedRealtime() - snoopyStart));

                    // Registered only after Snoopy is initialized, so the listener refers to a
                    // core that is already set up.
                    OathAgent.registerGUIDFetchListener(OathAnalyticsCore.instance.guidFetchListener);
                    OathAnalyticsCore privacyClient = OathAnalyticsCore.instance;
                    PrivacyLog.initLogger(new PrivacyLogger());
                    PrivacyManager.registerClient(privacyClient);
                    // Flipped only after Snoopy, consent and the privacy client are in place.
                    // Methods that test this flag (logClick, trackWebView, applicationSpaceId)
                    // therefore see a fully built core.
                    OathAnalyticsCore.initialized = true;
                    // The SDK version is attached as the global parameter oasdkver on every event,
                    // so keep this literal in step with the release.
                    YSNSnoopy.getInstance().setGlobalParameter("oasdkver", "6.20.2");

                    // Post-init work runs on the shared thread pool, not on the caller's thread.
                    // The executor is kept on the core for later use.
                    PostInitTask postInitTask = new PostInitTask();
                    OathAnalyticsCore.instance.executor = ThreadPoolExecutorSingleton.getInstance();
                    OathAnalyticsCore.instance.executor.execute(postInitTask);
                }
                PerformanceUtil.setExtraCustomParams("OathAnalyticsInit",
                        Long.valueOf(SystemClock.elapsedRealtime() - initStart));
            }
        }
    }

    public interface CompletionCallback {
        void onCompleted(int status);
    }

    /**
     * Set a global string parameter to be attached to all events logged by this SDK.
     *
     * @param key
     * @param val
     */
    public static void setGlobalParameter(@NonNull String key, @NonNull String val) {
        YSNSnoopy.getInstance().setGlobalParameter(key, val);
    }

    /**
     * Set a global integer parameter to be attached to all events logged by this SDK.
     * <br/>
     * <br/>
     * NOTICE: The keys tsrc, _pnr and _dtr only take string values and are not set here. The key
     * prop sets the OneTrack property.
     *
     * @param key key
     * @param val value
     */
    public static void setGlobalParameter(@NonNull String key, int val) {
        // The lock on the tracker makes the initialized test and the apply-or-buffer step atomic
        // with respect to other code holding the same lock.
        YSNSnoopy snoopy = YSNSnoopy.getInstance();
        Integer value = val;
        synchronized (snoopy) {
            // These three keys take string values only. An int value for them is dropped, and a
            // message is logged only at Basic level or higher.
            if (key != null && (key.equals("tsrc") || key.equals("_pnr") || key.equals("_dtr"))) {
                if (snoopy.logLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
                    Log.d("$NPY", "Global param " + key + " not set! The value should be an String");
                }
            } else if (key != null && key.equals("prop")) {
                // prop is not attached to events; it is sent to Flurry as the OneTrack property.
                FlurryAgentWrapper.getInstance().setOneTrackProperty(value);
            } else if (snoopy.isInitialized()) {
                // Before initialization, values go to pendingGlobalParams instead. Setting the
                // same key again replaces the earlier value.
                snoopy.applyGlobalParameter(key, value);
            } else {
                // Kept until the tracker is initialized
                snoopy.pendingGlobalParams.put(key, value);
            }
        }
    }

    /**
     * Remove a global parameter to be attached to all events logged by this SDK.
     *
     * @param key
     */
    public static void removeGlobalParameterWithKey(@NonNull String key) {
        // Same lock as setGlobalParameter, so a removal cannot interleave with a set on the same
        // key.
        YSNSnoopy snoopy = YSNSnoopy.getInstance();
        synchronized (snoopy) {
            if (snoopy.isInitialized()) {
                // After initialization the key is removed from every forwarder.
                for (EventForwarder forwarder : snoopy.forwarders) {
                    forwarder.removeGlobalParameter(key);
                }
            } else {
                // Before initialization both pending maps are cleared, because the key may have
                // been buffered as an int or as a string.
                snoopy.pendingGlobalParams.remove(key);
                snoopy.pendingStringGlobalParams.remove(key);
            }
        }
    }

    /**
     * Start timing logs for an event, call logDurationStop to end timing the event.
     *
     * @param eventName name of the event
     */
    public static void logDurationStart(@NonNull String eventName) {
        if (!OathAnalyticsCore.canLogEvent(eventName)) {
            return;
        }
        OathAnalyticsCore.getInstance();
        // The start time is keyed by event name, so a second start for the same name overwrites
        // the first. uptimeMillis does not advance during deep sleep, so that time is not counted.
        OathAnalyticsCore.telemetryReporter.durationStarts.put(eventName, SystemClock.uptimeMillis());
    }

    /**
     * Log a duration for a metric. This event is used for performance evaluation.
     *
     * @param eventName Name of the metric
     * @param duration  Duration that needs to be logged for the metric
     * @param params    Parameters associated with the metric
     * @see ColdStartParamMap
     */
    public static void logDurationEvent(@NonNull String eventName, @IntRange(from = 1) long duration,
                                        @NonNull ColdStartParamMap params) {
        // params must not be null, because helperMap is read before the delegate's null handling.
        logDurationEvent(eventName, duration, params.coldStartHelperMap);
    }

    /**
     * Log a duration for a metric. This event is used for performance evaluation.
     *
     * @param eventName Name of the metric
     * @param duration  Duration that needs to be logged for the metric
     * @param params    Parameters associated with the metric
     * @deprecated Use {@link #logDurationEvent(String, long, ColdStartParamMap)}
     * @see com.quatador.mobile.analytics.helper.ColdStartParamMap
     */
    @Deprecated
    public static void logDurationEvent(@NonNull String eventName, @IntRange(from = 1) long duration,
                                        @NonNull com.quatador.mobile.analytics.helper.ColdStartParamMap params) {
        if (!OathAnalyticsCore.canLogEvent(eventName)) {
            return;
        }
        OathAnalyticsCore.getInstance();
        ColdStartParamMap coldStartParams;
        // Null params fall back to the default ColdStartParamMap.
        if (params == null) {
            coldStartParams = ColdStartParamMap.withDefaults();
        } else {
            coldStartParams = new ColdStartParamMap(params);
        }
        boolean ignoreSampling = coldStartParams.get(Config.TelemetryParam.IGNORE_SAMPLING).booleanValue();
        String networkType = coldStartParams.get(Config.TelemetryParam.NETWORK_TYPE);
        Map customParams = coldStartParams.get(Config.TelemetryParam.CUSTOM_PARAMS);
        // Logs the caller-supplied duration directly; no start time recorded by logDurationStart
        // is involved.
        OathAnalyticsCore.telemetryReporter.logDuration(ignoreSampling, eventName, duration, networkType,
                customParams);
    }

    /**
     * Log the duration of a cold start.
     *
     * @param coldStatType type of the app start when the duration was logged
     * @param duration  duration that needs to be logged for the metric
     * @param params    params associated with the metric
     * @see ColdStartParamMap
     */
    public static void logColdStartStats(@NonNull Config.ColdStart coldStatType,
                                         @IntRange(from = 1) long duration,
                                         @NonNull ColdStartParamMap params) {
        logColdStartStats(coldStatType, duration, params.coldStartHelperMap);
    }

    /**
     * Log the duration of a cold start.
     *
     * @param coldStatType type of the app start when the duration was logged
     * @param duration  duration that needs to be logged for the metric
     * @param params    params associated with the metric
     * @deprecated Use {@link #logDurationEvent(String, long, ColdStartParamMap)}
     * @see com.quatador.mobile.analytics.helper.ColdStartParamMap
     */
    @Deprecated
    public static void logColdStartStats(@NonNull Config.ColdStart coldStatType,
                                         @IntRange(from = 1) long duration,
                                         @NonNull com.quatador.mobile.analytics.helper.ColdStartParamMap params) {
        // The enum's toString() becomes the event name.
        String coldStartName = coldStatType.toString();
        Validator.checkNotNull(coldStartName, "Cold Start Type cannot be null");
        // Routed through the public overload so the event name gets the same canLogEvent check as
        // any other duration event.
        logDurationEvent(coldStartName, duration, new ColdStartParamMap(params));
    }

    /**
     * Log the time since logDurationStart was called for eventName.
     *
     * @param eventName name of the event
     * @param params    params associated with the metric
     * @see ColdStartParamMap
     */
    public static void logDurationStop(@NonNull String eventName, @NonNull ColdStartParamMap params) {
        logDurationStop(eventName, params.coldStartHelperMap);
    }

    /**
     * Log the time since logDurationStart was called for eventName.
     *
     * @param eventName name of the event
     * @param params    params associated with the metric
     * @deprecated Use {@link #logDurationStop(String, ColdStartParamMap)}
     */
    @Deprecated
    public static void logDurationStop(@NonNull String eventName,
                                       @NonNull com.quatador.mobile.analytics.helper.ColdStartParamMap params) {
        if (!OathAnalyticsCore.canLogEvent(eventName)) {
            return;
        }
        OathAnalyticsCore.getInstance();
        ColdStartParamMap coldStartParams = new ColdStartParamMap(params);
        boolean ignoreSampling = coldStartParams.get(Config.TelemetryParam.IGNORE_SAMPLING).booleanValue();
        String networkType = coldStartParams.get(Config.TelemetryParam.NETWORK_TYPE);
        Map customParams = coldStartParams.get(Config.TelemetryParam.CUSTOM_PARAMS);
        // Uses the start time recorded by logDurationStart or the Runnable overload under the same
        // eventName.
        OathAnalyticsCore.telemetryReporter.logDurationStop(ignoreSampling, eventName, networkType, customParams);
    }

    /**
     * Helper method for logging both eventName start timing and logDurationStop in a single method.
     * {@code onRunnableFinished} is run or posted between the start and the stop of the timing.
     *
     * @param eventName            name of the metric
     * @param onRunnableFinished   the runnable that needs to be executed for this metric
     * @param mainThreadHandler    {@link Handler} which will execute the onRunnableFinished. If null,
     *                             it is executed on the current thread.
     * @param params               the params associated with the metric
     */
    public static void logDurationEvent(@NonNull String eventName,
                                        @NonNull Runnable onRunnableFinished,
                                        @Nullable Handler mainThreadHandler,
                                        @NonNull ColdStartParamMap params) {
        logDurationEvent(eventName, onRunnableFinished, mainThreadHandler, params.coldStartHelperMap);
    }

    /**
     * Helper method for logging both eventName start timing and logDurationStop in a single method.
     * {@code onRunnableFinished} is run or posted between the start and the stop of the timing.
     *
     * @param eventName name of the metric
     * @param onRunnableFinished the runnable that needs to be executed for this metric
     * @param mainThreadHandler  {@link Handler} which will execute the
     *                           onRunnableFinished. If null, it is executed on the
     *                           current thread
     * @param params             the params associated with the metric
     * @see com.quatador.mobile.analytics.helper.ColdStartParamMap
     * @deprecated Use {@link #logDurationEvent(String, Runnable, Handler, ColdStartParamMap)}
     */
    @Deprecated
    public static void logDurationEvent(@NonNull String eventName,
                                        @NonNull Runnable onRunnableFinished,
                                        @Nullable Handler mainThreadHandler,
                                        @NonNull com.quatador.mobile.analytics.helper.ColdStartParamMap params) {
        if (!OathAnalyticsCore.canLogEvent(eventName)) {
            return;
        }
        OathAnalyticsCore.getInstance();
        ColdStartParamMap coldStartParams;
        if (params == null) {
            coldStartParams = ColdStartParamMap.withDefaults();
        } else {
            coldStartParams = new ColdStartParamMap(params);
        }
        boolean ignoreSampling = coldStartParams.get(Config.TelemetryParam.IGNORE_SAMPLING).booleanValue();
        String networkType = coldStartParams.get(Config.TelemetryParam.NETWORK_TYPE);
        Map customParams = coldStartParams.get(Config.TelemetryParam.CUSTOM_PARAMS);
        TelemetryReporter reporter = OathAnalyticsCore.telemetryReporter;
        // Overwrites any start time already recorded for eventName by logDurationStart.
        reporter.durationStarts.put(eventName, SystemClock.uptimeMillis());
        if (onRunnableFinished != null) {
            // With a handler the runnable is only queued, so the stop below is logged right after
            // posting, not after the runnable runs. Without a handler it runs inline, and its run
            // time is included.
            if (mainThreadHandler != null) {
                mainThreadHandler.post(onRunnableFinished);
            } else {
                onRunnableFinished.run();
            }
        }
        reporter.logDurationStop(ignoreSampling, eventName, networkType, customParams);
    }

    /**
     * Log a standard event.
     *
     * @param eventName   name of the event
     * @param eventTrigger UI trigger or the event
     * @see EventParamMap
     */
    public static void logEvent(@NonNull String eventName,
                                @NonNull Config.EventTrigger eventTrigger,
                                @Nullable EventParamMap params) {
        logEvent(eventName, Config.EventType.STANDARD, eventTrigger, params);
    }

    /**
     * Log a standard event.
     *
     * @param eventName name of the event
     * @param eventTrigger UI trigger or the event
     * @param eventParamMap params sent along with the event
     * @deprecated use {@link #logEvent(String, Config.EventTrigger, EventParamMap)}
     * @see com.quatador.mobile.analytics.helper.EventParamMap
     */
    @Deprecated
    public static void logEvent(@NonNull String eventName,
                                @NonNull Config.EventTrigger eventTrigger,
                                @Nullable com.quatador.mobile.analytics.helper.EventParamMap eventParamMap) {
        // The event type is always STANDARD in this overload.
        logEvent(eventName, Config.EventType.STANDARD, eventTrigger, new EventParamMap(eventParamMap));
    }

    /**
     * Log a click event.
     *
     * @param spaceId space id of the click event
     * @param adRelatedParams parameters for ad targeting
     * @param eventParams parameters of the event
     */
    public static void logClick(long spaceId, Map<String, Object> adRelatedParams,
                                Map<String, Object> eventParams) {
        // Without initialization the click is dropped silently. Unlike logEvent, there is no
        // canLogEvent check on the name.
        if (OathAnalyticsCore.initialized) {
            OathAnalyticsCore.getInstance();
            YSNSnoopy snoopy = YSNSnoopy.getInstance();
            snoopy.logEvent("clickEvent", YSNSnoopy.YSNEventType.CLICK, spaceId, true, adRelatedParams, null, 3,
                    null, YSNSnoopy.YSNEventTrigger.CLICK, YSNContainer.ContainerType.UNKNOWN, null, eventParams);
        }
    }

    /**
     * Log an event with {@code eventName}, {@code eventTrigger} specifying the button or screen the
     * user acted on to induce this event.
     *
     * @param eventName name of the event
     * @param eventTrigger the UI trigger or the event
     * @param eventType event type defined in {@link Config.EventType}
     * @param params params for logging the event
     */
    public static void logEvent(@NonNull String eventName,
                                @NonNull Config.EventType eventType,
                                @NonNull Config.EventTrigger eventTrigger,
                                @Nullable EventParamMap params) {
        // A null params passes null down, and the overload below replaces it with the default
        // EventParamMap.
        logEvent(eventName, eventType, eventTrigger, params == null ? null : params.eventHelperMap);
    }

    /**
     * Log an event with {@code eventName}, {@code eventTrigger} specifying the button or screen the
     * user acted on to induce this event. {@code eventType} coming from {@link Config.EventType}
     * represents different types of user actions
     *
     * @param eventName name of the event
     * @param eventTrigger the UI trigger or the event
     * @param eventType event type defined in {@link Config.EventType}
     * @param eventParamMap params for logging the event
     *
     * @deprecated Use {@link #logEvent(String, Config.EventType, Config.EventTrigger, EventParamMap)} instead.
     */
    @Deprecated
    public static void logEvent(@NonNull String eventName,
                                @NonNull Config.EventType eventType,
                                @NonNull Config.EventTrigger eventTrigger,
                                @Nullable com.quatador.mobile.analytics.helper.EventParamMap eventParamMap) {
        if (!OathAnalyticsCore.canLogEvent(eventName)) {
            return;
        }
        // A null type or trigger falls back to STANDARD or UNCATEGORIZED. The container is always
        // UNKNOWN here.
        OathAnalyticsCore.getInstance().logEvent(eventName,
                Validator.valueOrDefault(eventType, Config.EventType.STANDARD),
                Validator.valueOrDefault(eventTrigger, Config.EventTrigger.UNCATEGORIZED),
                Config.EventContainerType.UNKNOWN,
                eventParamMap == null ? EventParamMap.withDefaults() : new EventParamMap(eventParamMap));
    }

    /**
     * Log an event with its type, trigger and container type. Missing values fall back to
     * defaults.
     *
     * @param eventName name of the event
     * @param eventType event type defined in {@link Config.EventType}
     * @param eventTrigger the UI trigger or the event
     * @param containerType container type of the event
     * @param params params for logging the event
     */
    public static void logEvent(@NonNull String eventName,
                                @Nullable Config.EventType eventType,
                                @Nullable Config.EventTrigger eventTrigger,
                                @Nullable Config.EventContainerType containerType,
                                @Nullable EventParamMap params) {
        if (!OathAnalyticsCore.canLogEvent(eventName)) {
            return;
        }
        // Every null argument is replaced by its default. params is copied, so later changes to
        // the caller's map do not reach the logged event.
        OathAnalyticsCore.getInstance().logEvent(eventName,
                Validator.valueOrDefault(eventType, Config.EventType.STANDARD),
                Validator.valueOrDefault(eventTrigger, Config.EventTrigger.UNCATEGORIZED),
                Validator.valueOrDefault(containerType, Config.EventContainerType.UNKNOWN),
                params == null ? EventParamMap.withDefaults() : new EventParamMap(params.eventHelperMap));
    }

    /**
     * Logs the location of the device together with the custom params of {@code params}.
     *
     * @param location The geographical location of the device
     */
    public static void logLocationEvent(@NonNull Location location, @Nullable EventParamMap params) {
        logLocationEvent(location, params == null ? null : params.eventHelperMap);
    }

    /**
     * Logs the location of the device together with the custom params of {@code params}.
     *
     * @param location The geographical location of the device
     * @param params    Parameters associated with the event
     */
    @Deprecated
    public static void logLocationEvent(@NonNull Location location,
                                        @Nullable com.quatador.mobile.analytics.helper.EventParamMap params) {
        // Gated only on initialization, not on canLogEvent, because there is no event name to
        // check.
        if (!OathAnalyticsCore.initialized) {
            return;
        }
        OathAnalyticsCore.getInstance();
        EventParamMap eventParams = params == null ? EventParamMap.withDefaults() : new EventParamMap(params);
        YSNSnoopy.getInstance();
        // Only the custom params travel with the location; any other entries in params are not
        // forwarded.
        Map customParams = eventParams.get(Config.EventParam.CUSTOM_PARAMS);
        FlurryAgentWrapper.getInstance().logLocation(location, customParams);
    }

    /**
     * @deprecated Has no effect.
     */
    @Deprecated
    public static void setLocationCriteria(@NonNull Criteria criteria) {
    }

    public static void setUserId(@NonNull String userId) {
        YSNSnoopy.getInstance();
        // Goes straight to FlurryAgent, with no initialization check.
        FlurryAgent.setUserId(userId);
    }

    public static void addTelemetrySamplingTable(@NonNull Map<String, Float>
                                                         table) {
        OathAnalyticsCore.getInstance();
        TelemetryReporter reporter = OathAnalyticsCore.telemetryReporter;
        // A null reporter or a null table makes this a no-op.
        if (reporter != null && table != null) {
            if (reporter.samplingRates == null) {
                // The table is created on first use.
                reporter.samplingRates = new ConcurrentHashMap<>();
            }
            // Existing keys are replaced. ConcurrentHashMap rejects null keys and values, so a
            // table containing either throws NullPointerException.
            reporter.samplingRates.putAll(table);
        }
    }

    public static void removeTelemetrySamplingTableKey(@NonNull String key) {
        OathAnalyticsCore.getInstance();
        TelemetryReporter reporter = OathAnalyticsCore.telemetryReporter;
        if (reporter != null) {
            Map<String, Float> samplingTable = reporter.samplingRates;
            // A missing table or a null key makes this a no-op.
            if (samplingTable != null && key != null) {
                samplingTable.remove(key);
            }
        }
    }

    public static void setTelemetryDefaultSamplingPercentage(@FloatRange(from = 0.0, to = 1.0f)
                                                                     float defaultSamplingRate) {
        OathAnalyticsCore.getInstance();
        TelemetryReporter reporter = OathAnalyticsCore.telemetryReporter;
        // Clamp to [0, 1]
        if (defaultSamplingRate < 0.0) {
            reporter.defaultSamplingRate = 0.0F;
        } else if (defaultSamplingRate > 1.0F) {
            reporter.defaultSamplingRate = 1.0F;
        } else {
            reporter.defaultSamplingRate = defaultSamplingRate;
        }
    }

    /**
     * Log events at a pre-defined granularity for gaining more insights in to the health of the
     * app.
     *
     * @param metricName String/name of the metric
     * @param desc       String describing what is being measured
     * @param interval   Interval between successive metric point
     * @param params     Parameters associated with the metric
     */
    public static void logTelemetry(@NonNull String metricName, @NonNull String desc,
                                    @IntRange(from = 100, to = 600) int interval,
                                    @NonNull TelemetryParamMap params) {
        logTelemetry(metricName, desc, interval, params.helperMap);
    }

    /**
     * Log events at a pre-defined granularity for gaining more insights in to the health of the
     * app.
     *
     * @param metricName String/name of the metric
     * @param desc       String describing what is being measured
     * @param interval   Interval between successive metric point
     * @param params     Parameters associated with the metric
     * @deprecated Use {@link #logTelemetry(String, String, int, TelemetryParamMap)}.
     */
    @Deprecated
    public static void logTelemetry(@NonNull String metricName, @NonNull String desc,
                                    @IntRange(from = 100, to = 600) int interval,
                                    @NonNull com.quatador.mobile.analytics.helper.TelemetryParamMap
                                            params) {
        if (!OathAnalyticsCore.canLogEvent(metricName)) {
            return;
        }
        // This overload has no event duration and passes -1 in its place. The overload below
        // passes the caller's eventDuration instead.
        OathAnalyticsCore.getInstance().logTelemetry(metricName, desc, -1L, interval,
                params == null ? TelemetryParamMap.withDefaults() : new TelemetryParamMap(params));
    }

    /**
     * Log events at a pre-defined granularity for gaining more insights in to the performance of the
     * app.
     *
     * @param metricName   String/name of the metric
     * @param desc         String describing what is being measured
     * @param eventDuration Time for which the event was done
     * @param interval     Interval between successive metric point
     * @param params       Parameters associated with the metric
     */
    public static void logTelemetry(@NonNull String metricName, @NonNull String desc,
                                    @IntRange(from = 1) long eventDuration,
                                    @IntRange(from = 100, to = 600) int interval,
                                    @NonNull TelemetryParamMap
                                            params) {
        logTelemetry(metricName, desc, eventDuration, interval, params.helperMap);
    }

    /**
     * Log events at a pre-defined granularity for gaining more insights in to the performance of the
     * app.
     *
     * @param metricName   String/name of the metric
     * @param desc         String describing what is being measured
     * @param eventDuration Time for which the event was done
     * @param interval     Interval between successive metric point
     * @param params       Parameters associated with the metric
     * @deprecated Use {@link #logTelemetry(String, String, long, int, TelemetryParamMap)}
     */
    @Deprecated
    public static void logTelemetry(@NonNull String metricName, @NonNull String desc,
                                    @IntRange(from = 1) long eventDuration,
                                    @IntRange(from = 100, to = 600) int interval,
                                    @NonNull com.quatador.mobile.analytics.helper.TelemetryParamMap
                                            params) {
        if (!OathAnalyticsCore.canLogEvent(metricName)) {
            return;
        }
        OathAnalyticsCore.getInstance().logTelemetry(metricName, desc, eventDuration, interval,
                params == null ? TelemetryParamMap.withDefaults() : new TelemetryParamMap(params));
    }

    /**
     * Log a one-off telemetry event.
     *
     * @param eventName
     * @param customParamMap
     * @param shouldAppendCorrelations
     */
    public static void logTelemetryEvent(@NonNull String eventName, @Nullable Map<String,
            String> customParamMap,
                                         boolean shouldAppendCorrelations) {
        if (!OathAnalyticsCore.canLogEvent(eventName)) {
            return;
        }
        // customParamMap is passed on as given, including null.
        OathAnalyticsCore.getInstance().logTelemetryEvent(eventName, customParamMap,
                shouldAppendCorrelations);
    }

    /**
     * Log direct events to flurry
     *
     * @param eventName         name of the event
     * @param params            params for logging the event
     * @param samplingPercentage percentage of the user base to which the event will be logged
     * @see Config.EventParam
     */
    public static void logDirectEvent(@NonNull String eventName,
                                      @NonNull EventParamMap params,
                                      @IntRange(from = 0, to = 100) int samplingPercentage) {
        logDirectEvent(eventName, params.eventHelperMap, samplingPercentage);
    }

    /**
     * Log direct events to flurry
     *
     * @param eventName         name of the event
     * @param params            params for logging the event
     * @param samplingPercentage percentage of the user base to which the event will be logged
     * @deprecated Use {@link #logDirectEvent(String, EventParamMap, int)}
     */
    @Deprecated
    public static void logDirectEvent(@NonNull String eventName,
                                      @NonNull com.quatador.mobile.analytics.helper.EventParamMap params,
                                      @IntRange(from = 0, to = 100) int samplingPercentage) {
        if (!OathAnalyticsCore.canLogEvent(eventName)) {
            return;
        }
        OathAnalyticsCore.getInstance();
        EventParamMap eventParams;
        if (params == null) {
            eventParams = EventParamMap.withDefaults();
        } else {
            eventParams = new EventParamMap(params);
        }
        Map customParams;
        String hostName;
        // customParams and the host name both come from the copied params.
        if (eventParams != null) {
            customParams = eventParams.get(Config.EventParam.CUSTOM_PARAMS);
            hostName = eventParams.get(Config.EventParam.LOG_DIRECT_HOST_NAME);
        } else {
            hostName = null;
            customParams = null;
        }
        YSNSnoopy snoopy = YSNSnoopy.getInstance();
        // The event is dropped silently until Snoopy is initialized.
        if (snoopy.isInitialized()) {
            Map pageParamMap;
            if (customParams == null) {
                pageParamMap = new HashMap<>();
            } else {
                // Copying keeps the caller's map unchanged when the two container keys are added
                // below.
                pageParamMap = new HashMap<>(customParams);
            }
            YSNAppLifecycleEventGenerator lifecycleGenerator = snoopy.lifecycleEventGenerator;
            // container_state and container_type overwrite any custom params that use the same
            // keys.
            pageParamMap.put("container_state",
                    lifecycleGenerator.containerStateName(lifecycleGenerator.getContainerState()));
            pageParamMap.put("container_type", snoopy.lifecycleEventGenerator.getContainerType());
            PageParams pageParams = PageParamsHelper.toPageParams(pageParamMap);
            FlurryAgentWrapper.getInstance().logDirectEvent(eventName, pageParams, samplingPercentage, hostName);
            if (snoopy.logLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
                // The string logged is the parameter map, not the PageParams object.
                SnoopyLog.log("LogDirect - EventName: " + eventName + ", PageParams: "
                        + (pageParams != null ? pageParamMap.toString() : null)
                        + ", SamplingPercentage: " + samplingPercentage);
            }
        }
    }

    /**
     * Returns the space id of the application, or null if the SDK is not initialized.
     *
     * @return A {@link String}.
     */
    @Nullable
    public static String applicationSpaceId() {
        String spaceId;
        if (OathAnalyticsCore.initialized) {
            OathAnalyticsCore.getInstance();
            // The space id is returned as a decimal string, for example 12345 becomes "12345".
            spaceId = Long.toString(YSNSnoopy.getInstance().spaceId);
        } else {
            spaceId = null;
        }
        return spaceId;
    }

    public static boolean isAppForeground() {
        return OathAnalyticsCore.isAppForeground();
    }

    public static void logMemoryStats(@NonNull Context context, @NonNull String eventName) {
        if (!OathAnalyticsCore.canLogEvent(eventName)) {
            return;
        }
        OathAnalyticsCore.getInstance();
        Validator.checkNotNull(context, "Context cannot be null");
        TelemetryReporter reporter = OathAnalyticsCore.telemetryReporter;
        // The sampling check runs before any system service lookup, so unsampled events cost
        // nothing further.
        if (reporter.shouldSample(false, eventName)) {
            // The application context is used so that the queued task never holds an Activity.
            Context applicationContext = context.getApplicationContext();
            ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService("activity");
            if (activityManager != null) {
                // Memory figures are gathered on the reporter's executor, off the caller's thread.
                reporter.executor.execute(new MemoryStatsTask(reporter, activityManager, applicationContext,
                        eventName));
            }
        }
    }

    public static void enableTelemetry(@NonNull Context context, boolean enable) {
        Validator.checkNotNull(context, "Context cannot be null");
        TelemetryReporter reporter = OathAnalyticsCore.telemetryReporter;
        // Telemetry is enabled only when both the ENABLE_TELEMETRY resource and enable are true.
        // Passing true cannot override a false resource.
        reporter.enabled = context.getResources().getBoolean(R.bool.ENABLE_TELEMETRY) && enable;
    }

    /**
     * Returns the WebView cookie from the cookie data.
     *
     * @return The {@link HttpCookie} or null if there is no cookie data.
     */
    public static HttpCookie getWVCookie() {
        OathAnalyticsCore.getInstance();
        YSNSnoopy.getInstance();
        YI13NCookieData cookieData = FlurryAgentWrapper.getInstance().getCookieData();
        // Returns null when Flurry has no cookie data.
        return cookieData != null ? cookieData.wvCookie : null;
    }

    public static void onConfigurationChanged(JSONObject json) {
        // Each key has its own try block, so a missing or invalid enableComscore still lets
        // containerStateOverrides apply.
        try {
            // This path only turns Comscore on. A false value leaves comscoreEnabled unchanged.
            if (json.getBoolean("enableComscore")) {
                OathAnalyticsCore.comscoreEnabled = true;
                OathAnalyticsCore.startComscore();
            }
        } catch (JSONException e) {
            // Missing or invalid values are ignored
        }
        try {
            JSONObject containerStateOverrides = json.getJSONObject("containerStateOverrides");
            if (containerStateOverrides != null) {
                OathAnalyticsCore.setContainerStateOverrides(containerStateOverrides);
            }
        } catch (JSONException e) {
            // Missing or invalid values are ignored
        }
    }

    /**
     * Will enable Comscore
     *
     * @throws IllegalStateException
     */
    public static void enableComscore() throws IllegalStateException {
        // The flag is set before startComscore runs.
        OathAnalyticsCore.comscoreEnabled = true;
        OathAnalyticsCore.startComscore();
    }

    public static void startFlurryOathAgentSessionImmediately(Context context, String version) {
        // Forwarded directly, with no initialization check.
        OathAgent.startSessionImmediately(context, version);
    }

    public static void trackWebView(WebView webView, CompletionCallback callback) {
        if (OathAnalyticsCore.initialized) {
            OathAnalyticsCore.getInstance();
            YSNSnoopy snoopy = YSNSnoopy.getInstance();
            FlurryAgentWrapper.getInstance().trackWebView(webView, new WebViewTrackingListener(snoopy, callback));
        } else if (callback != null) {
            callback.onCompleted(-1);
        }
    }
}
