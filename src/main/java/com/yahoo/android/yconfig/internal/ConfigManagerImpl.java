/*
 * Keeps a process-wide configuration and experiment manager that fetches remote config, caches it
 * and serves per-domain Config objects. The constructor builds and registers the metadata,
 * feature, experiment and snapshot components with the state-machine registry, loads persisted
 * filter data, then starts an init thread and a cookie refresh. startFetch builds a FetchCommand
 * and hands it to the scheduler's Starting state; the command's listener updates the setup flags,
 * wakes threads waiting on setupLock and posts notifier tasks to the main thread. Cached
 * experiment JSON is parsed, merged with feature defaults and passed to ScheduledConfigUpdater,
 * which fills SnapShots. getDomainConfig blocks on configReadyLock until markConfigReady sets
 * configReady, and a single-thread executor runs force-refresh and guid-refresh work one task at a
 * time.
 */
package com.yahoo.android.yconfig.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quatador.mobile.analytics.performance.PerformanceUtil;
import com.yahoo.android.yconfig.Config;
import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.ConfigManagerEventListener;
import com.yahoo.android.yconfig.ConfigManagerForceFetchListener;
import com.yahoo.android.yconfig.Environment;
import com.yahoo.android.yconfig.R;
import com.yahoo.android.yconfig.internal.analytics.Analytics;
import com.yahoo.android.yconfig.internal.analytics.SnoopyAnalytics;
import com.yahoo.android.yconfig.internal.data.IOUtils;
import com.yahoo.android.yconfig.internal.featureconfig.FeatureMetaTagProcessor;
import com.yahoo.android.yconfig.internal.state.Starting;
import com.yahoo.android.yconfig.internal.transport.ParameterProvider;
import com.yahoo.android.yconfig.internal.transport.TransportFactory;
import com.yahoo.android.yconfig.internal.utils.Utils;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import labrom.stateside.noandr.Machine;
import labrom.stateside.rt.AndroidScheduler;
import labrom.stateside.rt.Registry;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import tasks.ErrorBroadcaster;
import tasks.GuidMapRefresher;
import tasks.InitTask;
import tasks.CookieRefreshCallback;
import tasks.MailListener;
import tasks.FinishedNotifier;
import tasks.ErrorNotifier;
import tasks.SuccessNotifier;
import tasks.MailFinishedNotifier;

/*
  Manage experimentation framework.
 */
public class ConfigManagerImpl extends ConfigManager {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object;
     * resetSingleton sets it back to null.
     */
    public static volatile ConfigManager instance;

    // lock to read feature config
    public static final Object configReadyLock = new Object();

    // notified whenever a fetch finishes; handed to each Config
    public static final Object setupLock = new Object();
    /**
     * Guards increments of networkComCounter.
     */
    public static final Object networkComLock = new Object();
    /**
     * Guards increments of errorCounter.
     */
    public static final Object errorLock = new Object();
    /**
     * Static and reassigned by every constructor call, so the most recently built manager's
     * analytics object is the one all static helpers use.
     */
    public static Analytics analytics;
    public static int networkComCounter;
    public static int errorCounter;
    /**
     * Cookie stores keyed by yid; mailGetVariantsAndRefresh replaces the whole map, and a
     * non-empty map makes each finished fetch queue a GuidMapRefresher.
     */
    public static Map<String, CookieStore> guidCookieStores = new ConcurrentHashMap<>();
    /**
     * When true, startFetch returns at once and forceRefresh reports success without doing any
     * work.
     */
    public static boolean optInStatus = false;
    /**
     * Bound to the main looper, so every listener notification posted here runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every read and write of this list synchronizes on the list itself.
     */
    public List<ConfigManagerEventListener> eventListeners = new ArrayList<>();
    public String experimentsFileName;
    public Machine machine;
    /**
     * Set by setup before it fetches and cleared by onFinished or clear; while set, further setup
     * calls return early.
     */
    public volatile boolean setupInProgress = false;
    /**
     * Written only by markConfigReady under configReadyLock; getDomainConfig waits on it.
     */
    public volatile boolean configReady = false;
    /**
     * Set when a fetch of any request type reports onFinished.
     */
    public volatile boolean setupFinished = false;
    public ConfigMeta configMeta;
    public AndroidScheduler scheduler;
    public TransportFactory transportFactory;
    public List<SdkInfo> sdkInfos;
    public FeatureMetaTagProcessor featureMetaTagProcessor;
    public Environment environment;
    public ExperimentsManager experimentsManager;
    /**
     * Single thread, so force refreshes and guid refreshes run one at a time in submission order.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Experiments experiments;
    public SnapShots snapShots;
    /**
     * Replaced on each startFetch, so it holds only the most recent command.
     */
    public FetchCommand fetchCommand;
    public ScheduledConfigUpdater scheduledConfigUpdater;
    /**
     * In-memory copy of the YCONFIG_FILTER preferences; setFilterData and removeFilterData keep
     * the two in step.
     */
    public Hashtable<String, String> filterData = new Hashtable<>();
    /**
     * Listeners waiting on a network force refresh; a size above one means a fetch was already
     * queued by an earlier caller.
     */
    public ArrayList<ConfigManagerForceFetchListener> forceFetchListeners = new ArrayList<>();
    public Context context;
    /**
     * Counted up by activityStart and down by activityStop; only the step from 0 to 1 starts a
     * setup.
     */
    public int activityCount = 0;
    public BCookieProvider telveVelProvider;
    public MailFetchListener mailFetchListener;
    /**
     * Captured during field initialisation, before the constructor body runs, so the elapsed time
     * logged at the end of the constructor covers all of it.
     */
    public long startTime = SystemClock.elapsedRealtime();

    static {
        CookieManager cookieManager = new CookieManager();
        CookieStore cookieStore = cookieManager.getCookieStore();
    }

    /**
     * Throws IllegalArgumentException on a null context; only the application context is kept, so
     * the manager does not hold on to an activity passed in.
     */
    public ConfigManagerImpl(Context context) {
        analytics = new SnoopyAnalytics();

        if(context == null) {
            throw new IllegalArgumentException("Null context");
        }
        this.context = context.getApplicationContext();
        // The registry must exist before any component is registered with it; it also supplies the
        // machine and the scheduler used by startFetch.
        Registry registry = Registry.init(this.context, false);
        machine = registry.getMachine();
        IOUtils.init(this.context);

        // Named after the package, e.g. "com.example.app" gives "com.example.app.experiments";
        // clear deletes this file.
        experimentsFileName = this.context.getPackageName() + ".experiments";
        configMeta = new ConfigMeta(this.context);
        registry.register(configMeta);
        scheduler = registry.getScheduler();
        transportFactory = new TransportFactory(this.context);

        //register default sdk entry - YConfig
        sdkInfos = new ArrayList<>();

        String defaultSdkName = context.getString(R.string.YCONFIG_SDK_NAME);
        String defaultSdkVersion = "6.9.0";
        // The version is a non-empty constant, so only an empty SDK name resource skips the
        // default entry and logs the warning.
        if(!Util.isEmpty(defaultSdkName) && !Util.isEmpty(defaultSdkVersion)) {
            SdkInfo sdkInfo = new SdkInfo(defaultSdkName, defaultSdkVersion);
            sdkInfos.add(sdkInfo);
        } else {
            Log.w("YCONFIG", "SDK_NAME and/or SDK_VERSION is/are missing from config.xml.");
        }

        // get the build environment
        String trafficSplitterEnv = this.context.getString(R.string.TRAFFIC_SPLITTER_ENV);
        // Matching is case-insensitive, so "staging" gives STAGING, while a null or unrecognised
        // value such as "qa" leaves PRODUCTION.
        this.environment = Environment.PRODUCTION;
        if (trafficSplitterEnv == null) {
            this.environment = Environment.PRODUCTION;
        } else if (trafficSplitterEnv.equalsIgnoreCase("PRODUCTION")) {
            this.environment = Environment.PRODUCTION;
        } else if (trafficSplitterEnv.equalsIgnoreCase("STAGING")) {
            this.environment = Environment.STAGING;
        } else if (trafficSplitterEnv.equalsIgnoreCase("DEV")) {
            this.environment = Environment.DEV;
        }

        // The processor gets the environment resolved above; a later setEnvironment changes only
        // the field used for the fetch URL, not the processor.
        featureMetaTagProcessor = new FeatureMetaTagProcessor(this.context, sdkInfos,
                environment);
        registry.register(featureMetaTagProcessor);
        experimentsManager = new ExperimentsManager(featureMetaTagProcessor);
        experiments = new Experiments();
        registry.register(experiments);
        snapShots = new SnapShots();
        registry.register(snapShots);
        scheduledConfigUpdater = new ScheduledConfigUpdater(snapShots);
        registry.register(scheduledConfigUpdater);

        // Every stored value must be a String, as setFilterData writes; any other type makes the
        // cast throw ClassCastException.
        Hashtable<String, String> tempFilterData =  new Hashtable<>();
        SharedPreferences filterDataPrefs = this.context.getSharedPreferences("YCONFIG_FILTER", Context.MODE_PRIVATE);
        Map<String, ?> entries = filterDataPrefs.getAll();
        if (entries != null) {
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                String key = entry.getKey();
                String value = (String) entry.getValue();
                tempFilterData.put(key, value);
            }
        }

        // The table is fully filled before it is assigned, so the field switches to the loaded
        // data in a single step.
        filterData = tempFilterData;

        // Runs InitTask on a separate named thread, so the constructor returns without waiting for
        // it.
        Thread initThread = new Thread(new InitTask(this), "YInitYConfigSDK");
        initThread.start();

        // Records construction time as epoch milliseconds in the analytics batch parameters.
        analytics.setBatchParams("_ycinit", String.valueOf(System.currentTimeMillis()));

        telveVelProvider = BCookieProviderFactory.getDefault(context);
        // The refresh is asynchronous; its result arrives through CookieRefreshCallback.
        telveVelProvider.refresh(new CookieRefreshCallback(this));

        long endTime = SystemClock.elapsedRealtime();
        // Time since startTime in milliseconds, measured on the monotonic clock, so changes to the
        // wall clock do not affect it.
        long elapsedMillis = (endTime - startTime);
        PerformanceUtil.setExtraCustomParams("YConfigSDKinit", elapsedMillis);
        Log.d("YCONFIG", "performanceTime: " + elapsedMillis);
        mailFetchListener = new MailListener(this);
    }

    /**
     * Queues a refresh only when cookie stores are known; on the shared executor it runs after any
     * force-refresh work already submitted.
     */
    public static void triggerGuidRefresh(ConfigManagerImpl configManager) {
        if (guidCookieStores.size() > 0) {
            configManager.executor.execute(new GuidMapRefresher(configManager));
        }
    }

    /**
     * Apply cached configs to snapshots.
     */
    public static void applyCachedConfig(ConfigManagerImpl configManager, String cachedConfig,
            String cachedJson, String etag) {
        // Parses default feature values and default experiment values from the cached config;
        // putAll lets experiment defaults overwrite feature defaults that share a key.
        Parser parser = new Parser();
        StringBuilder cachedIndex = new StringBuilder();
        Map<PropertyKey, Object> featureValues = null;
        try {
            featureValues = parser.parseDefaultFeatures(configManager.featureMetaTagProcessor,
                    cachedConfig, null);
            Map<PropertyKey, Object> expFeatureValues = parser.parseDefaultExps(
                    configManager.featureMetaTagProcessor, cachedConfig, null);
            featureValues.putAll(expFeatureValues);
        } catch (Exception e) {
            increaseErrorCounter();
        }
        // Empty defaults, so a null cachedJson (for which Gson returns null) or a malformed one
        // still yields valid, empty schedule input.
        HashMap<PropertyKey, ValueQueue> props = new HashMap<>();
        HashMap<String, String> meta = new HashMap<>();
        List<Long> checkpoints = new ArrayList<>();
        String logStr = "";
        try {
            Gson gson = new Gson();
            GsonParserResult parserResult = gson.fromJson(cachedJson, GsonParserResult.class);
            if (parserResult != null) {
                props = parser.convertToPropertyKeyAndValueQueue(parserResult.getPropertyValues());
                meta = parserResult.getExperimentsMetaInfo();
                checkpoints = parserResult.getCheckPoints();
                logStr = parserResult.getLogString();
            }
        } catch (Exception e) {
            // Malformed JSON counts as an error, deletes the cached file for this etag and reports
            // a bad-cache event when analytics is set.
            increaseErrorCounter();
            configManager.clearCachedFile(etag);
            if(getAnalytics() != null) {
                ConfigManagerError cme = new ConfigManagerError(ConfigManagerError.Category.NOT_VALID_JSON, e.toString());
                HashMap<String, Object> params = new HashMap<>();
                params.put(Analytics.PARAM_DETAIL, "Cache file will be replaced with empty file");
                getAnalytics().logBadCacheEvent(cme.getCode(), params);
            }
        }

        // Cached experiment values win: a shared key only receives the default when its queue has
        // no feature value. E.g. key A in both with a null feature value gets the default; key B
        // only in the defaults gets a new queue that holds just the default.
        if (featureValues != null) {
            for (Map.Entry<PropertyKey, Object> entry : featureValues.entrySet()) {
                PropertyKey key = entry.getKey();
                Object featureValue = entry.getValue();
                if (props.containsKey(key)) {
                    // exp has higher priority.
                    ValueQueue queue = props.get(key);
                    if (queue.getFeatureValue() == null) {
                        queue.setFeatureValue(featureValue);
                    }
                } else {
                    // key not covered by the cached experiments
                    ValueQueue queue = new ValueQueue();
                    queue.setFeatureValue(featureValue);
                    props.put(key, queue);
                }
            }
        }

        // The original snapshot is prepared before the schedule is applied, and the final true
        // flag distinguishes this path from forceRefresh, which passes false.
        configManager.scheduledConfigUpdater.prepareOriginalSnapshot(props, meta, logStr);
        configManager.scheduledConfigUpdater.applyNewSchedule(props, meta, checkpoints, logStr, true);
        // Bucket names are joined with commas, e.g. ["a", "b"] becomes "a,b".
        analytics.setBatchParams("_t", TextUtils.join(",", configManager.snapShots.getOriginalBuckets()));
        analytics.setTestBatchParams(configManager.snapShots.getTestPP());

        if (cachedIndex.length() > 0) {
            analytics.setBatchParams("_ycidx", cachedIndex.toString());
        }
    }

    /**
     * Sets the flag and calls notifyAll while holding the lock, so a thread in getDomainConfig
     * cannot miss the wakeup between checking the flag and calling wait.
     */
    public static void markConfigReady(ConfigManagerImpl configManager) {
        synchronized (configReadyLock) {
            configManager.configReady = true;
            configReadyLock.notifyAll();
        }
    }

    public static Analytics getAnalytics() {
        return analytics;
    }

    public static int getErrorCounter() {
        return errorCounter;
    }

    /**
     * Same double-checked creation as the single-argument overload; the debug argument is ignored.
     */
    @Deprecated
    public static ConfigManager getInstance(Context context, boolean debug) {
        if (ConfigManagerImpl.instance == null) {
            synchronized (ConfigManager.class) {
                if (ConfigManagerImpl.instance == null) {
                    ConfigManagerImpl.instance = new ConfigManagerImpl(context);
                }
            }
        }
        return ConfigManagerImpl.instance;
    }

    /**
     * Creates the singleton at most once; the second null check inside the lock stops two racing
     * threads from each building a manager.
     */
    public static ConfigManager getInstance(Context context) {
        if (ConfigManagerImpl.instance == null) {
            synchronized (ConfigManager.class) {
                if (ConfigManagerImpl.instance == null) {
                    ConfigManagerImpl.instance = new ConfigManagerImpl(context);
                }
            }
        }
        return ConfigManagerImpl.instance;
    }

    /**
     * Casts the shared instance, so it expects the singleton to have been built by this class.
     */
    public static ConfigManagerImpl getInternalInstance() {
        return ConfigManagerImpl.instance == null ? null :
                (ConfigManagerImpl) ConfigManagerImpl.instance;
    }

    public static int getNetworkComCounter() {
        return networkComCounter;
    }

    public static boolean getOptInStatus() {
        return ConfigManagerImpl.optInStatus;
    }

    public static void increaseErrorCounter() {
        synchronized (errorLock) {
            errorCounter++;
        }
    }

    public static void increaseNetworkComCounter() {
        synchronized (networkComLock) {
            networkComCounter++;
        }
    }

    public static void resetGuidMap() {
        guidCookieStores.clear();
    }

    /**
     * Drops both the singleton and its registry entry, so the next getInstance builds a fresh
     * manager and registry; the application context matches the key that the constructor used.
     */
    public static void resetSingleton(Context context) {
        ConfigManagerImpl.instance = null;
        Registry.remove(context.getApplicationContext());
    }

    @Override
    public void activityStart() {
        // Pre-increment: with two activities the counts go 1 (setup runs) then 2 (nothing); once
        // both stop and one starts again, the count returns to 1 and setup runs again.
        if (++activityCount == 1) {
            if (configMeta.isDebug()) {
                Log.d("YCONFIG", "App enters foreground. Fetch again.");
            }
            setup();
        }
    }

    @Override
    public void activityStop() {
        activityCount--;
    }

    @Override
    public void cautiouslyForceFetchNewConfig(ConfigManagerForceFetchListener listener) {
        // Goes through fetchConfig, so it uses no guid, no cookie store and no mail listener.
        fetchConfig(NetworkRequestType.CAUTIOUSLY_FORCE_REFRESH);
    }

    /**
     * Synchronized on this manager; resetting setupInProgress lets the next setup call start a
     * fetch again.
     */
    public synchronized void clear() {
        IOUtils.deleteFile(experimentsFileName);
        configMeta.clearAll();
        synchronized (eventListeners) {
            eventListeners.clear();
        }
        setupInProgress = false;
    }

    /**
     * Sets both cache index batch parameters to "0", then deletes the file for the etag and the
     * etag mapping; failures are counted and logged instead of thrown.
     */
    public final void clearCachedFile(String etag) {
        try {
            if (getAnalytics() != null) {
                getAnalytics().setBatchParams("_ycupdidx", "0");
                getAnalytics().setBatchParams("_ycidx", "0");
            }

            IOUtils.deleteV2FileByEtag(etag);
            IOUtils.clearEtagMapping();
        } catch (Exception e) {
            increaseErrorCounter();
            Log.w("YCONFIG", "Exception ", e);
        }
    }

    /**
     * A plain fetch: empty guid, no cookie store and no mail listener.
     */
    public final void fetchConfig(NetworkRequestType requestType) {
        startFetch(requestType, "", null, null);
    }

    /**
     * Builds a transport for the current environment URL and a parameter set, wraps it in a new
     * FetchCommand and hands it to the scheduler; returns without fetching when optInStatus is
     * set.
     */
    public final void startFetch(NetworkRequestType requestType, String guid, CookieStore cookieStore, MailFetchListener mailFetchListener) {
        if (getOptInStatus()) {
            return;
        }

        // True for every request type except SETUP, e.g. FORCE_REFRESH or CAUTIOUSLY_FORCE_REFRESH
        // give true.
        final boolean notSetup = !NetworkRequestType.SETUP.equals(requestType);

        String avid = analytics.getDeviceID();

        // Sends "0" when no Experiments object exists.
        String lci = experiments == null ? "0" : experiments.getLatestChangeIndex();

        fetchCommand = new FetchCommand();
        fetchCommand.fetcher = transportFactory.createTransport(environment.getUrl(configMeta.isDebug(), this.context),
                new ParameterProvider(this.context, sdkInfos, avid, lci, filterData,
                        analytics.getAdvertiserID(), analytics.getAndroidID(), cookieStore, guid, requestType));
        fetchCommand.requestType = requestType;
        fetchCommand.mailFetchListener = mailFetchListener;
        fetchCommand.listener = new FetchListener() {
            @Override
            public void onSuccess() {
                if (configMeta.isDebug()) {
                    Log.d("YCONFIG", "Fetch succeeded");
                }
                // Requests other than SETUP record the fetch time and post SuccessNotifier; a
                // SETUP request only records the time.
                if (notSetup) {
                    configMeta.recordTimeOfLastSuccessfulFetch(System.currentTimeMillis());
                    configMeta.recordTimeOfLastSuccessfulFetch(System.currentTimeMillis());
                    mainHandler.post(new SuccessNotifier(ConfigManagerImpl.this));

                } else {
                    configMeta.recordTimeOfLastSuccessfulFetch(System.currentTimeMillis());
                }
            }

            @Override
            public void onFinished() {
                if (configMeta.isDebug()) {
                    Log.d("YCONFIG", "Fetch finished");
                }
                // Both branches set setupFinished and clear setupInProgress before posting, so a
                // setup call after this point can start a new fetch; requests other than SETUP
                // also post MailFinishedNotifier.
                if (notSetup) {
                    setupFinished = true;
                    setupInProgress = false;
                    mainHandler.post(new FinishedNotifier(ConfigManagerImpl.this));
                    mainHandler.post(new MailFinishedNotifier(ConfigManagerImpl.this));
                } else {
                    setupFinished = true;
                    setupInProgress = false;
                    mainHandler.post(new FinishedNotifier(ConfigManagerImpl.this));
                }

                // Wakes threads waiting on setupLock, which every Config built by getDomainConfig
                // receives.
                synchronized(setupLock) {
                    setupLock.notifyAll();
                }

                // After each finished fetch, any known guid cookie stores are refreshed on the
                // executor.
                triggerGuidRefresh(ConfigManagerImpl.this);
            }

            @Override
            public void onError(ConfigManagerError error) {
                if (configMeta.isDebug()) {
                    Log.d("YCONFIG", "Error occured while fetching:" + error);
                }
                // setupInProgress is not touched here; only onFinished clears it. Requests other
                // than SETUP also post an ErrorBroadcaster.
                if (notSetup) {
                    mainHandler.post(new ErrorNotifier(ConfigManagerImpl.this, error));
                    mainHandler.post(new ErrorBroadcaster(ConfigManagerImpl.this, error));
                } else {
                    mainHandler.post(new ErrorNotifier(ConfigManagerImpl.this, error));
                }
            }
        };

        // Delivers the command to the Starting state; the fetch and the listener callbacks run
        // from there, not on the calling thread.
        scheduler.setStateDeliverCommand(Starting.class, fetchCommand, null);
    }

    @Override
    public void forceRefresh(ConfigManagerForceFetchListener listener) {
        // With optInStatus set, the listener gets success and finished at once on the calling
        // thread.
        if (getOptInStatus()) {
            if(listener != null) {
                listener.onForceFetchSuccess();
                listener.onForceFetchFinished();
            }
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String cachedExps;
                String latestEtag = "";
                // Scans every cookie case-insensitively for the name "Y"; if several match, the
                // last one wins, and yuid stays empty if none does.
                CookieStore daffyCookieStore = telveVelProvider.getCookieData().cookieStore;
                String yuid = "";
                List<HttpCookie> cookieList = daffyCookieStore.getCookies();
                for (HttpCookie cookie : cookieList) {
                    if (cookie.getName().equalsIgnoreCase("Y")) {
                        yuid = Utils.getYUID(cookie.getValue());
                    }
                }
                cachedExps = IOUtils.readCachedExpByYUID(yuid);
                JSONObject jsonobj = IOUtils.readYUIDMapping();
                if (jsonobj != null) {
                    // latestEtag stays empty when the mapping or its "latest" key is absent.
                    latestEtag = jsonobj.optString("latest");
                }
                // No cache for this yuid: the listener is queued, and only the caller that leaves
                // a single entry starts a network fetch; later callers just wait in the list.
                if (Utils.isEmpty(cachedExps)) {
                    synchronized(forceFetchListeners) {
                        if (forceFetchListeners == null) {
                            forceFetchListeners = new ArrayList<>();
                        }
                        if (listener != null) {
                            forceFetchListeners.add(listener);
                        }
                        if (forceFetchListeners.size() > 1) {
                            return;
                        }
                    }

                    startFetch(NetworkRequestType.FORCE_REFRESH, "", null, null);
                    return;
                } else {
                    Log.d("YCONFIG", "We have found cached exp data. We will load from cache");
                    Parser parser = new Parser();
                    StringBuilder cachedIndex = new StringBuilder();

                    // On a parse failure the cache for latestEtag is deleted and parserResult
                    // stays null, so an empty schedule is applied below.
                    GsonParserResult parserResult = null;
                    try {
                        Gson gson = new Gson();
                        parserResult = gson.fromJson(cachedExps, GsonParserResult.class);
                    } catch (Exception e) {
                        increaseErrorCounter();
                        clearCachedFile(latestEtag);
                        if (getAnalytics() != null) {
                            ConfigManagerError cme = new ConfigManagerError(ConfigManagerError.Category.NOT_VALID_JSON, e.toString());
                            HashMap<String, Object> params = new HashMap<>();
                            params.put(Analytics.PARAM_DETAIL, "Cache file will be replaced with empty file");
                            getAnalytics().logBadCacheEvent(cme.getCode(), params);
                        }
                    }

                    if (scheduledConfigUpdater != null) {
                        HashMap<PropertyKey, ValueQueue> props = new HashMap<>();
                        HashMap<String, String> meta = new HashMap<>();
                        List<Long> checkpoints = new ArrayList<>();
                        String logStr = "";
                        if (parserResult != null) {
                            props = parser.convertToPropertyKeyAndValueQueue(parserResult.getPropertyValues());
                            meta = parserResult.getExperimentsMetaInfo();
                            checkpoints = parserResult.getCheckPoints();
                            logStr = parserResult.getLogString();
                        }

                        // Passes false and prepares no original snapshot, unlike
                        // applyCachedConfig.
                        scheduledConfigUpdater.applyNewSchedule(props, meta, checkpoints, logStr, false);
                    }
                    analytics.setTestBatchParams(snapShots.getTestPP());

                    if (cachedIndex.length() > 0) {
                        analytics.setBatchParams("_ycidx", cachedIndex.toString());
                    }

                    // The listener is told of success on the executor thread once cached data is
                    // applied, and a network fetch is still started afterwards.
                    if (listener != null) {
                        listener.onForceFetchSuccess();
                        listener.onForceFetchFinished();
                    }

                    startFetch(NetworkRequestType.FORCE_REFRESH, "", null, null);
                }
            }
        });
    }

    @Override
    public Config getAppConfig() {
        // The package name serves as the app's domain.
        return getDomainConfig(context.getPackageName());
    }

    @Override
    public Config getAppConfig(Config.CachePolicy cachePolicy) {
        return getDomainConfig(context.getPackageName(), cachePolicy);
    }

    @Override
    public Config getDomainConfig(String domain) {
        return getDomainConfig(domain, null);
    }

    @Override
    public Config getDomainConfig(String domain, Config.CachePolicy cachePolicy) {
        // Blocks the calling thread until markConfigReady runs, with no timeout; an interrupt is
        // logged and the loop keeps waiting, so the interrupt status is lost. Calling this on the
        // main thread before the config is ready blocks that thread.
        synchronized (configReadyLock) {
            while (!configReady) {
                try {
                    configReadyLock.wait();
                } catch (InterruptedException e) {
                    Log.e("YCONFIG", "Interrupted Exception!", e);
                }
            }
        }

        // Each call builds a new Config that shares setupLock and snapShots with this manager.
        return new Config(context, domain, setupLock, snapShots);
    }

    /*
        Returns the experiments map, or null without an experiments manager
     */
    public Map<String, Experiment> getExperiments() {
        if (experimentsManager != null) {
            return experimentsManager.getExperimentsMap();
        } else return null;
    }

    @Override
    public String getFilterData(String key) {
        return filterData.get(key);
    }

    /**
     * return the list of selected variants - for all & selected experiments
     */
    @Override
    public List<String> getSelectedVariants() {
        // Returns the union of variant values from the original and latest snapshots, with
        // duplicates removed through a HashSet, so the order is not defined; returns an empty list
        // when there are no snapshots.
        if (snapShots == null) {
            return new ArrayList<>();
        }

        ExperimentsDataStore originalExp = snapShots.getOriginalSnapshot();
        Set<String> set = new HashSet<>();
        if (originalExp != null && originalExp.getExperimentsMetaInfo() != null) {
            set.addAll(originalExp.getExperimentsMetaInfo().values());
        }
        ExperimentsDataStore latestExp = snapShots.getLatestSnapshot();
        if (latestExp != null && latestExp.getExperimentsMetaInfo() != null) {
            set.addAll(latestExp.getExperimentsMetaInfo().values());
        }
        return new ArrayList<>(set);
    }

    /**
     * Posts onLoadExperiments to every registered listener on the main thread, holding the list
     * lock while it iterates.
     */
    public void handleLatestSnapshotRefreshed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized(eventListeners) {
                    for (ConfigManagerEventListener e : eventListeners) {
                        e.onLoadExperiments();
                    }
                }
            }
        });
    }

    @Override
    public boolean isSetupFinished() {
        return setupFinished;
    }

    public void loadAllExperimentsAndVariants() {
        if (experimentsManager != null) {
            experimentsManager.loadAllExperimentsAndVariants(transportFactory);
        }
    }

    @Override
    public HashMap<String, List<String>> mailGetVariantsAndRefresh(@NotNull HashMap<String, CookieStore> cookieStores) {
        // for every pair, update the cookiestores
        HashMap<String, List<String>> resultFromCachedVariants = new HashMap<>();
        // Entries with an empty yid are dropped; a null CookieStore value makes
        // ConcurrentHashMap.put throw NullPointerException.
        ConcurrentHashMap<String, CookieStore> newStores = new ConcurrentHashMap<>();
        for (Map.Entry<String, CookieStore> entry : cookieStores.entrySet()) {
            String yid = entry.getKey();
            CookieStore cookieStore = entry.getValue();
            if (!Utils.isEmpty(yid)) {
                newStores.put(yid, cookieStore);
            }
        }
        // Replaces the shared map as a whole instead of merging into it. E.g. input {"a": s1, "":
        // s2} leaves only "a".
        guidCookieStores = newStores;
        Iterator iter = newStores.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry pair = (Map.Entry) iter.next();
            String yid = (String) pair.getKey();
            CookieStore cookie = (CookieStore) pair.getValue();
            Set<String> variantSet = new HashSet<>();
            List<String> variants;
            String yuid = "";
            List<HttpCookie> cookieList = cookie.getCookies();
            // The same last-match "Y" cookie lookup as in forceRefresh.
            for (HttpCookie c : cookieList) {
                if (c.getName().equalsIgnoreCase("Y")) {
                    yuid = Utils.getYUID(c.getValue());
                }
            }
            if (!Utils.isEmpty(yuid)) {
                String cachedExps = IOUtils.readCachedExpByYUID(yuid);
                GsonParserResult parserResult = null;
                try {
                    Gson gson = new Gson();
                    parserResult = gson.fromJson(cachedExps, GsonParserResult.class);
                } catch (Exception e) {
                    increaseErrorCounter();
                    if(getAnalytics() != null) {
                        ConfigManagerError cme = new ConfigManagerError(ConfigManagerError.Category.NOT_VALID_JSON, e.toString());
                        HashMap<String, Object> params = new HashMap<>();
                        params.put(Analytics.PARAM_DETAIL, "Error while reading cached variants for Mail App forceRefresh");
                        getAnalytics().logBadCacheEvent(cme.getCode(), params);
                    }
                }
                // A missing cache makes Gson return null, and a parse failure leaves null, so that
                // yid maps to an empty list.
                if (parserResult != null) {
                    Map<String, String> meta = parserResult.getExperimentsMetaInfo();
                    variantSet.addAll(meta.values());
                }
                variants = new ArrayList<>(variantSet);
            } else {
                variants = new ArrayList<>(variantSet);
            }
            resultFromCachedVariants.put(yid, variants);
        }
        // Queues a background refresh of every stored yid after the cached answers are built, so
        // the returned map reflects only cached data.
        if (guidCookieStores.size() > 0) {
            executor.execute(new GuidMapRefresher(this));
        }

        return resultFromCachedVariants;
    }

    /**
     * Reloads the full experiment and variant list before applying the opt-in selection through
     * the schedule updater; does nothing without an experiments manager.
     */
    public void optInSetup() {
        if (experimentsManager != null) {
            // get all list of experiments with variants
            experimentsManager.loadAllExperimentsAndVariants(transportFactory);

            experimentsManager.optInSetup(scheduledConfigUpdater);
        }
    }

    @Override
    public void registerListener(ConfigManagerEventListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are found by identity (==), not equals; a second registration of the same
        // object is ignored with a warning.
        synchronized(eventListeners) {
            int count = eventListeners.size();
            for (int i = 0 ; i < count ; i++) {
                if (eventListeners.get(i) == listener) {
                    Log.w("YCONFIG", "The listener is already registered");
                    return;
                }
            }
            eventListeners.add(listener);
        }
    }

    @Override
    public ConfigManager registerSdkIntoYconfig(String sdkName, String sdkVersion) {
        // Appended SDK entries are read by ParameterProvider on the next startFetch; returns this
        // so calls can be chained.
        if(!Util.isEmpty(sdkName) && !Util.isEmpty(sdkVersion)) {
            SdkInfo sdkInfo = new SdkInfo(sdkName, sdkVersion);
            sdkInfos.add(sdkInfo);
        } else {
            Log.w("YCONFIG", "SDK_NAME and/or SDK_VERSION is/are missing from config.xml.");
        }
        return this;
    }

    @Override
    public ConfigManager registerSdkIntoYconfig(int sdkNameRes, int sdkVersionRes) {
        return registerSdkIntoYconfig(context.getString(sdkNameRes), context.getString(sdkVersionRes));
    }

    @Override
    public boolean removeFilterData(String key) {
        // Removes the key from both the preferences and the memory table; returns true only if a
        // non-empty value had been stored. A null key makes Hashtable.remove throw
        // NullPointerException.
        SharedPreferences filterDataPrefs = context.getSharedPreferences("YCONFIG_FILTER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = filterDataPrefs.edit();
        editor.remove(key).apply();
        final String value = filterData.remove(key);
        return !Utils.isEmpty(value);
    }

    /**
     * Selects the given variant of the experiment through the experiments manager.
     *
     * @param experimentId id of the experiment
     * @param variantId    variant of the experiment
     */
    public void selectVariant(String experimentId, String variantId) {
        // The selection is applied through optInSetup, which reloads the experiment list; nothing
        // happens without an experiments manager.
        if (experimentsManager != null) {
            experimentsManager.selectVariant(experimentId, variantId);
            optInSetup();
        }
    }

    @Override
    public void setBuildEnvironment(Environment environment) {
        // Changes only the feature processor's environment, not the field used to choose the fetch
        // URL.
        featureMetaTagProcessor.setBuildEnvironment(environment);
    }

    @Override
    public void setCookies(CookieStore cookieStore) {
        // A null store is ignored; a non-zero completion code is only logged.
        if (cookieStore == null) {
            return;
        }
        telveVelProvider.setCookies(cookieStore, new BCookieProvider.CompletionCallback() {
            @Override
            public void onCompleted(int i, BCookieProvider telveVelProvider) {
                if (i != 0) {
                    Log.d("YCONFIG", "Failed to set cookies in BCP.");
                }
            }
        });
    }

    @Override
    public void setEnvironment(Environment environment) {
        // Read by the next startFetch to choose the URL; the feature processor keeps its own
        // environment.
        this.environment = environment;
    }

    /**
     * Enables or disables experimentation.
     *
     * @param enabled experimentationEnabled to be set
     */
    @Override
    public void setExperimentationEnabled(boolean enabled) {
        configMeta.setExperimentationEnabled(enabled);
    }

    /**
     * Sets filter data for the given key.
     * Note : Filters are persisted in shared preferences
     *
     * @param key   attribute key to be set
     * @param value attribute value to be set
     */
    @Override
    public void setFilterData(String key, String value) {
        // Both key and value must be non-empty, otherwise nothing changes; use removeFilterData to
        // clear a key.
        if (!Utils.isEmpty(key) && !Utils.isEmpty(value)) {
            filterData.put(key, value);
            SharedPreferences filterDataPrefs = context.getSharedPreferences("YCONFIG_FILTER", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = filterDataPrefs.edit();
            editor.putString(key, value).apply();
        }
    }

    /**
     * Enables or disables debugging mode.
     */
    @Override
    public void setIsDebug(boolean debug) {
        configMeta.setIsDebug(debug);
    }

    /**
     * Set minimum interval between 2 config fetches.
     *
     * @param fetchInterval Minimum fetch interval.
     */
    @Override
    public void setMinimumFetchInterval(long fetchInterval) {
        configMeta.setFetchInterval(fetchInterval);
    }

    @Override
    public void setup() {
        // Returns without fetching when experimentation is disabled or a setup is already running;
        // the flag is set before fetchConfig so that calls arriving during the fetch return early.
        if (!configMeta.isExperimentationEnabled()) {
            if (configMeta.isDebug()) {
                Log.d("YCONFIG", "Experimentation is disabled. Does not to fetch.");
            }
            return;
        }
        if (this.setupInProgress) {
            if (configMeta.isDebug()) {
                Log.d("YCONFIG", "Preventing re-entry...");
            }
            return;
        }

        this.setupInProgress = true;
        if(configMeta.isDebug()) {
            Log.d("YCONFIG", "Setup started");
        }

        fetchConfig(NetworkRequestType.SETUP);
    }

    @Override
    public void unregisterListener(ConfigManagerEventListener listener) {
        if (listener == null) {
            return;
        }
        // Removes only the first entry identical to the listener and returns; an unknown listener
        // leaves the list unchanged.
        synchronized(eventListeners) {
            int count = eventListeners.size();
            for (int i = 0 ; i < count ; i++) {
                if (eventListeners.get(i) == listener) {
                    eventListeners.remove(i);
                    return;
                }
            }
        }
    }
}
