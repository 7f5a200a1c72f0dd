/*
 * Collects app, device, location, reachability, lifecycle and cookie data from provider actors and
 * turns public logging calls into events held in a memory buffer. The constructor does the
 * synchronous bookkeeping, then queues an init runnable that builds or adopts every provider and
 * wires up the serializer, buffer, transfer manager, uploader and log-direct components. Event
 * creation and direct logging run on a deferred queue, which resumeDeferredQueue releases once
 * app, device, reachability and cookie data are all present. Batch params live in one JSONObject
 * that setters rebuild on the actor queue. SharedPreferences track the init count, the ids of
 * sessions whose deferred queue has not been released, and event audit keys.
 */
package com.yahoo.uda.yi13n.impl;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.com.yahoo.uda.yi13n.util.Constants;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.ClickInfo;
import com.yahoo.uda.yi13n.LinkViews;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.Telemetry;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.YI13NCookieData;
import com.yahoo.uda.yi13n.YI13NFactory;
import com.yahoo.uda.yi13n.internal.AppData;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.DeviceData;
import com.yahoo.uda.yi13n.internal.Event;
import com.yahoo.uda.yi13n.internal.LifeCycleData;
import com.yahoo.uda.yi13n.internal.LocationData;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.ReachabilityData;
import com.yahoo.uda.yi13n.internal.Utils;

import analytics.uploader.FlushTask;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main YI13N implementation
 */
public class YI13NImpl extends Actor implements Observer.OnDataChangeObserver, BCookieProvider.OnCookieChangeObserver, YI13N  {
    /**
     * This is the log tag used throughout this file and by several of the refresh callbacks.
     */
    public static final String TAG = "YI13NImpl";
    /**
     * This holds the application context taken from the Application passed to the constructor, and
     * it is used for every SharedPreferences read and write here.
     */
    public Context appContext;

    /**
     * Event building, flush and direct logging are posted here rather than on the actor queue, so
     * that work waits until resumeDeferredQueue calls resume on this queue.
     */
    public Actor.DeferredQueue mDeferredQueue;

    /**
     * The constructor sets this to true, and resumeDeferredQueue clears it when it resumes the
     * queue, which makes the resume happen once per instance.
     */
    public boolean deferredQueuePaused = true;

    public AppDataProvider appDataProvider;
    public DeviceDataProvider deviceDataProvider;
    public ReachabilityDataProvider reachabilityDataProvider;
    public VNodeDataProvider vNodeDataProvider;
    public I13NJSBridge jsBridge;
    public LogDirect logDirect;
    public TransferManager transferManager;
    public Uploader uploader;
    public MemoryBuffer memoryBuffer;
    public NetworkSerializer networkSerializer;
    public BCookieProvider telveVelProvider;
    public LocationDataProvider locationDataProvider;
    public LifeCycleDataProvider lifeCycleDataProvider;

    /**
     * Each event built in enqueueEvent receives the current value, and the value is incremented
     * right after on the deferred queue. The first event therefore gets 1, the next 2, and so on,
     * in the order their runnables run.
     */
    public long eventCounter = 1; //starting from 1

    public AppData appData;
    public DeviceData deviceData;
    public LocationData locationData;
    public ReachabilityData reachabilityData;
    public CookieData cookieData;
    public LifeCycleData lifeCycleData;

    /**
     * Setters never edit this object in place. They copy it into a new JSONObject on the actor
     * queue and swap the reference. Because the copy goes through optString, a number stored by
     * one setter becomes a string after the next rewrite: for example, prop 7 becomes "7".
     */
    public JSONObject batchParams;
    public Properties config;
    /**
     * This is parsed once in the constructor from the config key appspid. It serves as the space
     * id for the overloads that take no spaceId, for telemetry events, and for location events.
     */
    public long appSpid;
    // A list of CompletionCallback to be invoked after force refresh async is completed
    public ArrayList<YI13N.CompletionCallback> pendingCompletionCallbacks;
    /**
     * The init runnable sets this to true when devmode is absent or empty, or equals
     * DevMode.PROD's string form. logInternal and logInternalEvent drop their calls while it is
     * false, which includes the time before the init runnable has run.
     */
    public boolean isProdDevMode = false;
    /**
     * Ensures the I13NAPPRES internal event is requested at most once per instance, whether the
     * trigger comes from logLifeCycleEvent or from a lifecycle resume seen in onReceived. Both
     * read and write it on the actor queue.
     */
    public boolean appActiveLogged = false;
    /**
     * When set, persistDeferredId writes this session's id at most once. It is set even if the
     * write threw.
     */
    public boolean deferredIdSaved = false;
    /**
     * This is static and only ever set to true, by the init runnable, when enable_console_logging
     * equals "true" ignoring case. Nothing in this class sets it back to false.
     */
    public static boolean sEnableConsoleLogging;

    /**
     * This is static and assigned by every constructor, so the last instance built decides the
     * prefs file names and the package name sent to jsBridge.setAppInfo.
     */
    public static String packageName;
    /**
     * Name of the prefs file that holds I13NINITNUM and the I13NDEFERQUEUE set, formed as
     * packageName followed by I13NINIT.
     */
    public static String sharedPrefsName = "";
    /**
     * A single editor shared by all writes to sharedPrefsName. It stays null if opening the prefs
     * threw, and every use sits inside a catch of Exception, so those writes are then skipped
     * without notice.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Wall-clock millis at construction. It is sent as the _yinit batch param and, as a decimal
     * string, serves as this session's id in the I13NDEFERQUEUE set.
     */
    public final long sessionStartMillis;

    /**
     * The constructor only does prefs bookkeeping, records the session start, creates the deferred
     * queue and parses appspid; all component creation happens later in the init runnable on the
     * actor queue. config must contain a numeric appspid, because Long.parseLong throws on a
     * missing or non-numeric value.
     */
    public YI13NImpl(QueueBase queue,
                        AppDataProvider appDataProvider,
                        DeviceDataProvider deviceDataProvider,
                        LocationDataProvider locationDataProvider,
                        ReachabilityDataProvider reachabilityDataProvider,
                        VNodeDataProvider vNodeDataProvider,
                        BCookieProvider telveVelProvider,
                        LifeCycleDataProvider lifeCycleDataProvider,
                        Properties config, final Application context) {
        super("YI13N", queue);
        this.appContext = context.getApplicationContext();
        this.packageName = Utils.getPackageName(this.appContext);
        this.sharedPrefsName = this.packageName + "I13NINIT";

        final long initCount;

        try {
            prefsEditor = appContext.getApplicationContext().getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit();
        } catch (Exception ignored) {}
        long init;

        // A missing key reads as 1, and a failed read also falls back to 1.
        try {
            init = appContext.getApplicationContext().getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).getLong("I13NINITNUM", 1);
        } catch (Exception ignored) {
            init = 1;
        }
        // Worked example: on first launch nothing is stored, so init is 1 and 2 is written. The
        // next launch reads 2 and writes 3. The init event reports the value read, not the value
        // written.
        initCount = 1 + init;
        try {
            prefsEditor.putLong("I13NINITNUM", initCount);
            prefsEditor.apply();
        } catch (Exception ignored) {}

        //create a variable to remember session start time
        sessionStartMillis = System.currentTimeMillis();
        if (batchParams == null) {
            batchParams = new JSONObject();
        }
        // This goes through runAsync, so _yinit lands in batchParams only when the actor queue
        // runs it. The value is stored as the decimal string of the millis.
        setBatchParam("_yinit", new Long(sessionStartMillis).toString());
        this.config = config;
        // deferredQueuePaused is set together with the queue, so that resumeDeferredQueue will
        // call resume on it once the required data has arrived.
        if (mDeferredQueue == null ) {
            mDeferredQueue = createDeferredQueue("Deferred queue for YI13N actor created");
            deferredQueuePaused = true;
        }
        // Save appspid so that we don't need to parse it from the config
        appSpid = Long.parseLong(this.config.getProperty("appspid"));

        // The stored count read before this init is reported with the init event
        final long previousInitCount = init;

        // Everything inside runs later on the actor queue, not on the calling thread. Until it
        // runs, jsBridge, memoryBuffer, logDirect, the providers and flushExecutor are still null,
        // and isProdDevMode is still false.
        runAsync(new Runnable() {
            @Override
            public void run() {
                // store Google Play Services version
                try {
                    // If the com.google.android.gms package is not installed, getPackageInfo
                    // throws. The error is logged and gps_version is never set. When the lookup
                    // works, the int versionCode is stored through the Integer overload of
                    // setBatchParam.
                    PackageManager pm = appContext.getPackageManager();
                    PackageInfo info = pm.getPackageInfo( "com.google.android.gms", 0 );
                    int gpsVersion = info.versionCode;
                    setBatchParam("gps_version", gpsVersion);
                } catch ( Exception ignored) {
                    Logger.e( TAG , "Can not retrieve gp version" );
                }

                Calendar c = Calendar.getInstance();
                c.set(1, 2018);
                c.set(2, 3);
                c.set(5, 20);
                c.getTime();

                // Check the devMode from the Configuration and set initial state
                String devMode = YI13NImpl.this.config.getProperty("devmode");
                isProdDevMode = Utils.isEmpty(devMode) || devMode.equals(DevMode.PROD.toString());
                String enableConsoleLogging = YI13NImpl.this.config.getProperty("enable_console_logging");

                if (!Utils.isEmpty(enableConsoleLogging) && (enableConsoleLogging.equalsIgnoreCase("true"))) {
                    sEnableConsoleLogging = true;
                }

                // Initialize data provides if not already initialized
                if (appDataProvider != null) {
                    YI13NImpl.this.appDataProvider = appDataProvider;
                } else {
                    YI13NImpl.this.appDataProvider = new AppDataProvider("AppDataProvider", queue, config, appContext);
                }
                YI13NImpl.this.appDataProvider.addObserver(YI13NImpl.this);

                if (deviceDataProvider != null) {
                    YI13NImpl.this.deviceDataProvider = deviceDataProvider;
                } else {
                    YI13NImpl.this.deviceDataProvider = new DeviceDataProvider("DeviceDataProvider", queue, config, appContext);
                }
                YI13NImpl.this.deviceDataProvider.addObserver(YI13NImpl.this);

                if (locationDataProvider != null) {
                    YI13NImpl.this.locationDataProvider = locationDataProvider;
                } else {
                    YI13NImpl.this.locationDataProvider = new LocationDataProvider("LocationDataProvider", queue, config, appContext);
                }
                YI13NImpl.this.locationDataProvider.addObserver(YI13NImpl.this);

                if (reachabilityDataProvider != null) {
                    YI13NImpl.this.reachabilityDataProvider = reachabilityDataProvider;
                } else {
                    YI13NImpl.this.reachabilityDataProvider = new ReachabilityDataProvider("ReachabilityDataProvider", queue, config, appContext);
                }
                YI13NImpl.this.reachabilityDataProvider.addObserver(YI13NImpl.this);

                // The vnode provider is not observed by this actor. Instead it is passed into the
                // serializer, transfer manager, uploader and log direct, and the transfer manager
                // observes it further down.
                if (vNodeDataProvider != null) {
                    YI13NImpl.this.vNodeDataProvider = vNodeDataProvider;
                } else {
                    YI13NImpl.this.vNodeDataProvider = new VNodeDataProvider("VNodeDataProvider", queue, config, appContext, null);
                }

                if (vNodeDataProvider != null) {
                    YI13NImpl.this.vNodeDataProvider = vNodeDataProvider;
                } else {
                    YI13NImpl.this.vNodeDataProvider = new VNodeDataProvider("VNodeDataProvider", queue, config, appContext, null /* ID Manager */);
                }

                if (lifeCycleDataProvider != null) {
                    YI13NImpl.this.lifeCycleDataProvider = lifeCycleDataProvider;
                } else {
                    // Unlike the other defaults, the lifecycle provider receives the Application
                    // object passed to the constructor rather than appContext.
                    YI13NImpl.this.lifeCycleDataProvider = new LifeCycleDataProvider("LifeCycleDataProvider", queue, config, context);
                }
                YI13NImpl.this.lifeCycleDataProvider.addObserver(YI13NImpl.this);
                // The location provider also observes lifecycle changes, so locationDataProvider
                // must already be assigned by the block above.
                YI13NImpl.this.lifeCycleDataProvider.addObserver(YI13NImpl.this.locationDataProvider);

                if (telveVelProvider != null) {
                    YI13NImpl.this.telveVelProvider = telveVelProvider;
                } else {
                    // With no injected cookie provider, the factory default for appContext is
                    // used; it becomes the telveVelProvider that every cookie-dependent component
                    // receives.
                    YI13NImpl.this.telveVelProvider = BCookieProviderFactory.getDefault(appContext);
                }

                // removeCookieChangeObserver and trackWebView use jsBridge without a null check,
                // so they need this line to have run.
                YI13NImpl.this.jsBridge = new I13NJSBridge(queue, "I13NJSBridge",
                        YI13NImpl.this.telveVelProvider);

                // Cookie changes go to jsBridge, to this actor, to networkSerializer, to the
                // uploader and to logDirect. This actor's onCookieChanged supplies cookieData,
                // which is one of the four values resumeDeferredQueue waits for.
                YI13NImpl.this.telveVelProvider.addCookieChangeObserver(YI13NImpl.this.jsBridge);
                YI13NImpl.this.telveVelProvider.addCookieChangeObserver(YI13NImpl.this);
                YI13NImpl.this.networkSerializer = new NetworkSerializer(queue, config, "",
                        YI13NImpl.this.appContext, YI13NImpl.this.vNodeDataProvider, YI13NImpl.this.telveVelProvider);
                YI13NImpl.this.telveVelProvider.addCookieChangeObserver(YI13NImpl.this.networkSerializer);

                // The memory buffer holds the events that enqueueEvent adds, and it hands them to
                // the network serializer built just above.
                YI13NImpl.this.memoryBuffer = new MemoryBuffer(queue, YI13NImpl.this.networkSerializer, config,
                        YI13NImpl.this.appContext);

                YI13NImpl.this.transferManager = new TransferManager("TransferManager", queue, config, YI13NImpl.this.appContext,
                        YI13NImpl.this.vNodeDataProvider, YI13NImpl.this.reachabilityDataProvider);
                YI13NImpl.this.uploader = new Uploader(queue, config, YI13NImpl.this.appContext,
                        YI13NImpl.this.vNodeDataProvider, YI13NImpl.this.telveVelProvider);

                YI13NImpl.this.telveVelProvider.addCookieChangeObserver(YI13NImpl.this.uploader);
                // The uploader and the transfer manager observe each other, and the transfer
                // manager also observes the vnode provider.
                YI13NImpl.this.uploader.addObserver(YI13NImpl.this.transferManager);
                YI13NImpl.this.transferManager.addObserver(YI13NImpl.this.uploader);
                YI13NImpl.this.vNodeDataProvider.addObserver(YI13NImpl.this.transferManager);

                YI13NImpl.this.logDirect = new LogDirect(queue, YI13NImpl.this.reachabilityDataProvider,
                        YI13NImpl.this.telveVelProvider, YI13NImpl.this.appDataProvider, YI13NImpl.this.deviceDataProvider,
                        YI13NImpl.this.vNodeDataProvider, YI13NImpl.this.config, YI13NImpl.this.appContext);

                YI13NImpl.this.telveVelProvider.addCookieChangeObserver(YI13NImpl.this.logDirect);
                final PageParams ipp = new PageParams();
                // The init event reports the count read before the increment: previousInitCount is
                // 1 on first launch.
                ipp.addPair("_yinitcnt", previousInitCount);

                // _deferred is flagged when the stored set holds an id other than this session's
                // own, meaning an earlier session's id was not cleared by resumeDeferredQueue.
                // With sessionStartMillis 1000: {"1000"} gives false, {"900","1000"} gives true,
                // {"900"} gives true, a missing set gives false, and a read error gives false.
                boolean yi13nDeferredQueueEmptyFlag = false;
                try {
                    Set<String> set = YI13NImpl.this.appContext.getApplicationContext().getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE)
                            .getStringSet("I13NDEFERQUEUE", null);
                    if (set != null && !set.isEmpty()) {
                        if ((set.size() == 1) && (set.contains(new Long(sessionStartMillis).toString()))) {
                            yi13nDeferredQueueEmptyFlag = false;
                            //this means queue is empty before the init event
                        } else {
                            yi13nDeferredQueueEmptyFlag = true;
                        }
                    }
                } catch(Exception e) {
                    yi13nDeferredQueueEmptyFlag = false;
                }
                if (yi13nDeferredQueueEmptyFlag) {
                    ipp.addPair("_deferred", 1);

                    // After flagging, the stored set is trimmed. If this session's id is present,
                    // the set becomes just that id; otherwise the key is removed. The earlier ids
                    // are therefore reported once only.
                    try {
                        Set<String> set = YI13NImpl.this.appContext.getApplicationContext().getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE)
                                .getStringSet("I13NDEFERQUEUE", null);
                        if (set != null && set.size() != 0) {
                            if (set.contains(String.valueOf(sessionStartMillis))) {
                                Set<String> set_clear = new HashSet<String>();
                                set_clear.add(String.valueOf(sessionStartMillis));
                                prefsEditor.putStringSet("I13NDEFERQUEUE", set_clear);
                            } else {
                                prefsEditor.remove("I13NDEFERQUEUE");
                            }
                            prefsEditor.apply();
                        }
                    } catch (Exception ignored) {}
                }
                // Any keys in the packageName+I13NEVENTAUDIT prefs file are sent as _memev, for
                // example "[a, b]", and that file is then cleared so they are not reported again.
                // An empty file or a read failure yields null and skips this step.
                if (!Utils.isEmpty(getEventAuditKeys(YI13NImpl.this))) {
                    ipp.addPair("_memev", getEventAuditKeys(YI13NImpl.this));
                    String auditSharedPrefsName = packageName + "I13NEVENTAUDIT";
                    try {
                        YI13NImpl.this.appContext.getApplicationContext().getSharedPreferences(auditSharedPrefsName, Context.MODE_PRIVATE)
                                .edit().clear().apply();
                    } catch (Exception ignored) {}
                }

                // This goes through logEvent, so the init event is built on the deferred queue. It
                // reaches the buffer only after the queue is resumed, and it carries the batch
                // params current at that time.
                YI13NImpl.this.logDiagnosticEvent("init", ipp);

                YI13NImpl.this.flushExecutor = Executors.newSingleThreadScheduledExecutor();

                try {
                    // flushfreq is in seconds. A missing key makes toString throw, and that, or an
                    // unparsable value, falls back to 27. The result is clamped to the range 20 to
                    // 45: 10 becomes 20, 60 becomes 45, and 30 stays 30.
                    YI13NImpl.this.mFlushInterval = Integer
                            .parseInt(YI13NImpl.this.config.get("flushfreq").toString());
                } catch (Exception ignored) {
                    YI13NImpl.this.mFlushInterval = 27;
                }
                if (YI13NImpl.this.mFlushInterval < 20) {
                    YI13NImpl.this.mFlushInterval = 20;
                } else if (YI13NImpl.this.mFlushInterval > 45) {
                    YI13NImpl.this.mFlushInterval = 45;
                }

                // FlushTask runs on the executor's own thread, first after one interval and then
                // once per interval, independent of both actor queues.
                YI13NImpl.this.flushExecutor.scheduleAtFixedRate(new FlushTask(YI13NImpl.this), YI13NImpl.this.mFlushInterval, YI13NImpl.this.mFlushInterval, TimeUnit.SECONDS);
            }
        });
    }

    /**
     * Returns null when the audit prefs file is empty or reading it throws. Otherwise it returns
     * Arrays.toString of its key set, whose order follows the set's iteration order. The file name
     * is built from the static packageName.
     */
    public static String getEventAuditKeys(YI13NImpl self) {
        String auditSharedPrefsName = packageName + "I13NEVENTAUDIT";
        Set<String> eventAuditKeys = null;
        String eventAuditKeysString = null;
        try {
            eventAuditKeys = self.appContext.getApplicationContext()
                    .getSharedPreferences(auditSharedPrefsName, Context.MODE_PRIVATE).getAll().keySet();
            if (eventAuditKeys != null && eventAuditKeys.size() != 0) {
                eventAuditKeysString = Arrays.toString(eventAuditKeys.toArray());
            }
        } catch(Exception ignored) {}
        return eventAuditKeysString;
    }

    /**
     * Called after every onReceived and onCookieChanged update. Location data and lifecycle data
     * are not required. Once the queue is resumed, the flag stops any second resume.
     */
    public static void resumeDeferredQueue(YI13NImpl self) {
        if (self.deferredQueuePaused &&
                self.appData != null && self.deviceData != null && self.reachabilityData != null && self.cookieData != null) {
            // When all required data is available the deferred queue can be resumed.
            Logger.d(TAG, "Deferred queue has been resumed");
            self.deferredQueuePaused = false;
            self.mDeferredQueue.resume();
            // Remove the deferred queue set from SharedPreferences when deferred queue is resumed
            try {
                // Removing the whole set means the next launch's init event will not report
                // _deferred because of this session or any earlier one.
                self.prefsEditor.remove("I13NDEFERQUEUE");
                self.prefsEditor.apply();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Get an instance of YI13N
     *
     * @return the published shared instance of YI13NImpl that is exposed outside Actor system.
     */
    public static YI13NImpl getInstance() {
        // Any failure returns null after logging, including a ClassCastException when the
        // factory's default instance is not a YI13NImpl.
        try {
            return (YI13NImpl)YI13NFactory.getDefault();
        } catch (Exception e) {
            Logger.e(TAG, "Not able to get YI13N instance");
            return null;
        }
    }

    public static void wipe() {
    }

    @Override
    public void addCookieChangeObserver(final YI13N.OnCookieChangeObserver observer) {
        // A null observer is ignored.
        if (observer == null) {
            return;
        }
        // Before the init runnable has created jsBridge, registration is queued behind it.
        if (this.jsBridge == null) {
            runAsync(new Runnable() {
                @Override
                public void run() {
                    YI13NImpl.this.jsBridge.addCookieChangeObserver(observer);
                }
            });
            return;
        }
        this.jsBridge.addCookieChangeObserver(observer);
    }

    /**
     * Builds an event from the current data and adds it to the memory buffer on the deferred queue.
     */
    public final void enqueueEvent(final String screenName, final Event.EventType eventType,
                              final long spaceId, final String eventName,
                              final PageParams pageParams, final LinkViews linkviews,
                              final ClickInfo clickInfo, final Telemetry telemetry,
                              final boolean isEnqueueLocationData) {
        // This runs before the null check, so this session's id is stored in the I13NDEFERQUEUE
        // set as soon as the first event is requested.
        persistDeferredId();
        if (this.mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
            return;
        }
        // The time is captured on the caller's thread, so an event held in the paused deferred
        // queue keeps its call time. For example, millis 5123 gives sec 5 and extraMillis 123.
        final long millis = System.currentTimeMillis();
        final int sec = (int) (millis / 1000);
        final int extraMillis = (int)(millis % 1000);
        // The data fields, batchParams and eventCounter are read when this runnable runs, not at
        // call time.
        this.mDeferredQueue.runAsync(new Runnable() {
            @Override
            public void run() {
                Event event = null;
                // Location data is attached in two cases. The first is a request with
                // isEnqueueLocationData, which only logLocation makes. The second is when location
                // logging is enabled and the event name equals APP_START or APP_ACTIVE ignoring
                // case, as logLifeCycleEvent produces. Every other event passes null for location.
                if (isEnqueueLocationData) {
                    event = new Event(eventType, spaceId, screenName, eventName, pageParams,
                            linkviews, clickInfo, YI13NImpl.this.batchParams, sec, extraMillis, YI13NImpl.this.locationData,
                            YI13NImpl.this.reachabilityData, YI13NImpl.this.deviceData,
                            YI13NImpl.this.cookieData, YI13NImpl.this.appData, telemetry, YI13NImpl.this.config, YI13NImpl.this.eventCounter);
                } else if (YI13NImpl.this.locationDataProvider.isLocationLoggingEnabled() && ((YI13N.LifeCycleEventType.APP_START.toString()).equalsIgnoreCase(eventName) || (YI13N.LifeCycleEventType.APP_ACTIVE.toString()).equalsIgnoreCase(eventName))) {
                    event = new Event(eventType, spaceId, screenName, eventName, pageParams,
                            linkviews, clickInfo, YI13NImpl.this.batchParams, sec, extraMillis, YI13NImpl.this.locationData,
                            YI13NImpl.this.reachabilityData, YI13NImpl.this.deviceData,
                            YI13NImpl.this.cookieData, YI13NImpl.this.appData, telemetry, YI13NImpl.this.config, YI13NImpl.this.eventCounter);
                } else {
                    event = new Event(eventType, spaceId, screenName, eventName, pageParams,
                            linkviews, clickInfo, YI13NImpl.this.batchParams, sec, extraMillis, null,
                            YI13NImpl.this.reachabilityData, YI13NImpl.this.deviceData,
                            YI13NImpl.this.cookieData, YI13NImpl.this.appData, telemetry, YI13NImpl.this.config, YI13NImpl.this.eventCounter);
                }
                // The counter is incremented after the Event has received the old value, so
                // numbering starts at 1.
                YI13NImpl.this.eventCounter++;
                YI13NImpl.this.memoryBuffer.addEvent(event);
            }
        });
    }

    /**
     * Adds this session's id to the stored set once per instance and keeps any ids already there.
     * For example, stored {"900"} with session 1000 becomes {"900","1000"}. A fresh HashSet is
     * written because the set returned by getStringSet must not be modified.
     */
    public final void persistDeferredId() {
        // if the session id hasn't been saved yet, add it to the deferred queue set in sharedpref
        if (!deferredIdSaved) {
            try {
                Set<String> set = this.appContext.getApplicationContext()
                        .getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).getStringSet("I13NDEFERQUEUE", null);
                if(set == null || set.size() == 0) {
                    Set<String> id_counter = new HashSet<String>();
                    id_counter.add(String.valueOf(sessionStartMillis));
                    prefsEditor.putStringSet("I13NDEFERQUEUE", id_counter);
                } else { //has other counter
                    Set<String> id_counter = new HashSet<String>();
                    id_counter.add(String.valueOf(sessionStartMillis));
                    id_counter.addAll(set);
                    prefsEditor.putStringSet("I13NDEFERQUEUE", id_counter);
                }
                prefsEditor.apply();
            } catch (Exception ignored) {}
            // The flag is set even when the write threw, so a failed write is not retried.
            deferredIdSaved = true;
        }
    }

    @Override
    public void enableLocationTracking(final boolean shouldFireEvent) {
        // Running on the actor queue puts this behind the init runnable. The null check covers a
        // provider that is still missing, in which case the request is logged and dropped.
        runAsync(new Runnable() {
            public void run() {
                if (YI13NImpl.this.locationDataProvider != null) {
                    YI13NImpl.this.locationDataProvider.enableLocationTracking(shouldFireEvent);
                } else {
                    Logger.e(TAG, "YI13N is not initialized yet, please try again later");
                }
            }
        });
    }

    @Override
    public void flush() {
        if (this.mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
            return;
        }
        // Because this is posted to the deferred queue, it runs after every event already queued
        // there, and while the queue is paused it waits along with them.
        this.mDeferredQueue.runAsync(new Runnable() {
            @Override
            public void run() {
                YI13NImpl.this.memoryBuffer.flushToDisk(null);
            }
        });
    }

    /**
     * Requests all the associated {@link Actor} for the library to refresh the
     * data. The callback is invoked when the refresh is completed and fresh data
     * is available for generating new event parameters.
     *
     * @param callback The callback to be invoked when the refresh is completed.
     */
    @Override
    public void forceRefreshAsync(final CompletionCallback callback) {
        // Every call creates its own counter and completion block, but only the ForceRefreshTask
        // that opens a round uses them. Example: call A opens a round; call B arrives before
        // completion and only joins the pending list. The tenth report of A's round runs this
        // block, which calls A and B with 0 and nulls the list, so the next call opens a new
        // round.
        final int[] counter = new int[] {0};
        final Runnable completionBlock = new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "All callbacks for YI13N forcerefresh async will be triggered");
                // The null check guards against the list already being cleared.
                if (YI13NImpl.this.pendingCompletionCallbacks != null) {
                    for (CompletionCallback c: YI13NImpl.this.pendingCompletionCallbacks) {
                        c.onCompleted(0);
                    }
                    YI13NImpl.this.pendingCompletionCallbacks = null;
                }
            }
        };
        runAsync(new ForceRefreshTask(this, callback, counter, this, completionBlock));
    }

    /**
     * Get the value for a batch parameter.
     *
     * @param key A String identifying the batch parameter.
     * @return The batch parameter value if it exists, otherwise null.
     */
    @Override
    public String getBatchParamValue(final String key){
        // runSync blocks the caller until the actor queue has run this, so every setter queued
        // earlier has been applied. optString returns an empty string, not null, for a missing
        // key.
        final String[] result = new String[1];
        runSync(new Runnable() {
            @Override
            public void run() {
                result[0] = YI13NImpl.this.batchParams.optString(key);
            }
        });
        return result[0];
    }

    @Override
    public YI13NCookieData getCookieData() {
        // jsBridge is created by the init runnable, so a call made before that runnable has run
        // gets null.
        if (this.jsBridge == null) {
            Logger.e(TAG, "YI13N is not initialized. Please wait till YI13N has been initialized");
            return null;
        }
        return this.jsBridge.getCookieData();
    }

    /**
     * Retrieves all the cookies deployed by YI13N for cookie management.
     *
     * @return the cookies managed by YI13N BCookieProvider
     */
    @Override
    public CookieStore getCookies() {
        // runSync blocks until the actor queue runs this. The result is null when the provider has
        // no cookie data yet.
        final CookieStore[] s = new CookieStore[1];
        runSync(new Runnable() {

            @Override
            public void run() {
                if (YI13NImpl.this.telveVelProvider.getCookieData() != null) {
                    s[0] = YI13NImpl.this.telveVelProvider.getCookieData().cookieStore;
                }
            }
        });
        return s[0];
    }

    @Override
    public int getFirstVisitTimestamp() {
        // This reads the int "fv" from the yi13n_ywa_session_data prefs directly on the caller's
        // thread. It returns -1 when there is no context, no prefs, or no stored value.
        if (appContext == null) {
            return -1;
        }

        SharedPreferences sp  = appContext.getSharedPreferences(
                "yi13n_ywa_session_data", Context.MODE_PRIVATE);

        int fv_time = -1;
        if (sp != null) {
            fv_time = sp.getInt( "fv", -1 );
        }

        return fv_time;
    }

    /**
     * Flush period in seconds, set and clamped to 20 to 45 by the init runnable. It stays 0 until
     * that runnable runs.
     */
    public int mFlushInterval;
    /**
     * A single-thread scheduler created by the init runnable to run FlushTask.
     */
    public ScheduledExecutorService flushExecutor;

    /**
     * For click metrics
     */
    @Override
    public void logClick(long spaceId, PageParams pageParams, ClickInfo clickInfo) {
        // A click event has no screen name and no event name; clickInfo is the payload.
        this.enqueueEvent(null, Event.EventType.CLICK, spaceId, null, pageParams, null, clickInfo, null, false);
    }

    /**
     * Logs a data quality diagnostic event, e.g. the initialization statistics.
     */
    public void logDiagnosticEvent(String eventName, PageParams pageParams) {
        // The three data-quality markers are added to the caller's PageParams object itself, or to
        // a new one when none is given. The event is then logged under appSpid through logEvent.
        if (pageParams == null) {
            pageParams = new PageParams();
            pageParams.addPair("etrg", "dataquality");
            pageParams.addPair("usergenf", Boolean.FALSE);
            pageParams.addPair("sdk_name", "yi13n");
            this.logEvent(eventName, pageParams);
        } else {
            pageParams.addPair("etrg", "dataquality");
            pageParams.addPair("usergenf", Boolean.FALSE);
            pageParams.addPair("sdk_name", "yi13n");
            this.logEvent(eventName, pageParams);
        }
    }

    @Override
    public void logDirectEvent(final String eventName, final PageParams pageParams, final int logType) {
        persistDeferredId();
        if (this.mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
        }
        // Capturing the time at the call means the direct log keeps its call time even when the
        // deferred queue holds it back.
        final long millis = System.currentTimeMillis();
        final int sec = (int) (millis / 1000);
        final int extraMilis = (int) (millis % 1000);
        this.mDeferredQueue.runAsync(new Runnable() {
            @Override
            public void run() {
                // logDirect reads batchParams when this runs on the deferred queue, so it sees
                // changes made after the call.
                YI13NImpl.this.logDirect.logDirectEvent(eventName, pageParams, YI13NImpl.this.batchParams, logType, sec, extraMilis);
            }
        });
    }

    @Override
    public void logEvent(long spaceId, String eventName, PageParams pageParams, LinkViews linkViews) {
        this.enqueueEvent(null, Event.EventType.EVENT, spaceId, eventName, pageParams, linkViews, null, null, false);
    }

    /**
     * A logging method for internal logging, with device level information.
     * Only logs in production dev mode.
     * */
    public void logInternal(final String eventName, final PageParams pageParams) {
        // Dropped unless isProdDevMode is true. Each entry uses log type 100 and is timed at the
        // call.
        if (this.isProdDevMode) {
            if (this.mDeferredQueue == null) {
                Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
            }
            final long millis = System.currentTimeMillis();
            final int sec = (int) (millis / 1000);
            final int extraMilis = (int) (millis % 1000);
            this.mDeferredQueue.runAsync(new Runnable() {
                @Override
                public void run() {
                    YI13NImpl.this.logDirect.logInternal(eventName, pageParams, YI13NImpl.this.batchParams, 100, sec, extraMilis);
                }
            });
        }
    }

    /**
     * A logging method for internal logging, with device level information.
     * Only logs in production dev mode.
     * */
    public void logInternalEvent(final String eventName, final PageParams pageParams) {
        // This has the same gating and timing as logInternal, but forwards to
        // logDirect.logInternalEvent.
        if (this.isProdDevMode) {
            if (this.mDeferredQueue == null) {
                Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
            }
            final long millis = System.currentTimeMillis();
            final int sec = (int) (millis / 1000);
            final int extraMilis = (int) (millis % 1000);
            this.mDeferredQueue.runAsync(new Runnable() {
                @Override
                public void run() {
                    YI13NImpl.this.logDirect.logInternalEvent(eventName, pageParams, YI13NImpl.this.batchParams, 100, sec, extraMilis);
                }
            });
        }
    }

    // For Internal logging with expiration date.
    public void logInternalEvent(final String eventName, final PageParams pageParams, final Date expirationDate) {
        // A null expiration drops the event. It is logged only while the expiration is strictly
        // later than now, and it then still passes the isProdDevMode gate.
        if (expirationDate == null) {
            return;
        }
        if (expirationDate.after(new Date())) {
            this.logInternalEvent(eventName, pageParams);
        }
    }

    @Override
    public void logLifeCycleEvent(final LifeCycleEventType type, PageParams pageParams) {
        // Normal logging
        this.logEvent(type.toString(), pageParams);
        // The event is queued on the deferred queue before flush queues flushToDisk on that same
        // queue, so APP_START and APP_ACTIVE are in the memory buffer when the flush runs.
        if (YI13N.LifeCycleEventType.APP_START.toString().equals(type.toString())) {
            // always flush after app_start
            this.flush();
        } else if (YI13N.LifeCycleEventType.APP_ACTIVE.toString().equals(type.toString())) {
            this.flush();
        }

        this.runAsync(new Runnable() {
            @Override
            public void run() {
                // Checked on the actor queue, where onReceived also reads and sets
                // appActiveLogged. The flag is set even when isProdDevMode makes logInternalEvent
                // drop I13NAPPRES.
                if (!YI13NImpl.this.appActiveLogged
                        && YI13N.LifeCycleEventType.APP_ACTIVE.toString()
                        .equals(type.toString())) {
                    YI13NImpl.this.logInternalEvent("I13NAPPRES", null);
                    YI13NImpl.this.appActiveLogged = true;
                }
            }
        });

    }

    @Override
    public void logLocation(final Location location, final Map<String, String> pageParamsMap) {
        // A null map yields empty params. The Map is copied into PageParams before delegating to
        // the PageParams overload.
        persistDeferredId();
        PageParams pageParams = new PageParams();
        if (pageParamsMap != null){
            for (String key : pageParamsMap.keySet()) {
                pageParams.addPair(key, pageParamsMap.get(key));
            }
        }
        this.logLocation(location, pageParams);
    }

    @Override
    public void logScreenview(String screenName, long spaceId, PageParams pageParams, LinkViews linkViews) {
        this.enqueueEvent(screenName, Event.EventType.PAGEVIEW, spaceId, null, pageParams, linkViews, null, null, false);
    }

    @Override
    public void logTelemetry(TelemetryEventType komodoEventType, String telemeteryDataJSONString) {
        // The string is parsed only to check that it is a JSON object. Invalid data is logged and
        // dropped. Valid data is sent unchanged inside a Telemetry object, as a TELEMETRY event
        // under appSpid.
        boolean validJSONString = true;
        try {
            JSONObject jsonObject = new JSONObject(telemeteryDataJSONString);
        } catch (JSONException ignored) {
            validJSONString = false;
            Logger.e(TAG, "Telemetry data is not valid");
        }
        if (validJSONString) {
            this.enqueueEvent(null, Event.EventType.TELEMETRY, this.appSpid, null, null, null, null,
                    new Telemetry(komodoEventType, telemeteryDataJSONString), false);
        }
    }

    @Override
    public void onCookieChanged(BCookieProvider provider, final CookieData cookieData) {
        // This runs on the actor queue, so cookieData and the batch params change on the same
        // thread that reads them.
        this.runAsync(new Runnable() {
            @Override
            public void run() {
                YI13NImpl.this.cookieData = cookieData;
                // TelveVel has been updated
                Logger.d(TAG, "Cookie data has been refreshed");
                if (YI13NImpl.this.cookieData.hashedAdvertiserId != null) {
                    Logger.d(TAG, "Hashed AdvertiserId" + YI13NImpl.this.cookieData.hashedAdvertiserId);
                }
                if (YI13NImpl.this.cookieData.deviceId != null) {
                    Logger.d(TAG, "Device id " + YI13NImpl.this.cookieData.deviceId);
                }
                if (YI13NImpl.this.cookieData.androidId != null) {
                    Logger.d(TAG, "Android Id" + YI13NImpl.this.cookieData.androidId);
                }
                if (YI13NImpl.this.cookieData.telveVel != null) {
                    Logger.d(TAG, "TelveVel " + YI13NImpl.this.cookieData.telveVel);
                }
                if (YI13NImpl.this.cookieData.aoCookie != null) {
                    Logger.d(TAG, "AO Cookie" + YI13NImpl.this.cookieData.aoCookie);
                }
                // All four id params are cleared first so that ids from an earlier cookie set do
                // not linger. These removals and the sets below are queued as their own runnables,
                // in call order.
                YI13NImpl.this.removeBatchParam("_eLSID");
                YI13NImpl.this.removeBatchParam("_eSID");
                YI13NImpl.this.removeBatchParam("_GUID");
                YI13NImpl.this.removeBatchParam("_lGUID");

                String guid = cookieData.guid;
                String lifeTimeSpaceID = cookieData.elsid;
                // elsid takes precedence over eSID, and guid is added only beside whichever id is
                // set. For example, elsid "x", eSID "y" and guid "g" give _eLSID=x and _lGUID=g
                // with no _eSID. When both ids are empty, nothing is set.
                if (!Utils.isEmpty(lifeTimeSpaceID)) {
                    YI13NImpl.this.setBatchParam("_eLSID", lifeTimeSpaceID);
                    if (!Utils.isEmpty(guid)) {
                        YI13NImpl.this.setBatchParam("_lGUID", guid);
                    }
                } else {
                    String spaceID = cookieData.eSID;
                    if (!Utils.isEmpty(spaceID)) {
                        YI13NImpl.this.setBatchParam("_eSID", spaceID);
                        if (!Utils.isEmpty(guid)) {
                            YI13NImpl.this.setBatchParam("_GUID", guid);
                        }
                    }
                }
                // Cookie data is one of the four values resumeDeferredQueue requires.
                YI13NImpl.resumeDeferredQueue(YI13NImpl.this);
            }
        });
    }

    /**
     * Callback when there is new or changed data been refreshed by one of its DataProviders.
     *
     * @param provider {@link ProviderBase} indicates which DataProvider has new data.
     * @param dataCapsule {@link DataCapsuleBase} that has the new data
     */
    @Override
    public void onReceived(final ProviderBase provider, final DataCapsuleBase dataCapsule) {
        // Data updates are handled on YI13N's own queue
        this.runAsync(new Runnable() {
            @Override
            public void run() {
                // Dispatch is by the provider's concrete type, and dataCapsule is cast to the
                // matching data class. A provider of any other type is only logged, but
                // resumeDeferredQueue is still attempted.
                if (provider instanceof AppDataProvider) {
                    YI13NImpl.this.appData = (AppData)dataCapsule;
                    // App info goes to the JS bridge as soon as app data arrives. It relies on
                    // jsBridge having been created by the init runnable, which also registered
                    // this observer.
                    if (YI13NImpl.this.appData != null) {
                        // Once app data been refreshed, set app info
                        YI13NImpl.this.jsBridge.setAppInfo(packageName, YI13NImpl.this.appData.mAppVersion, YI13NImpl.this.appSpid);
                    }
                    Logger.d(TAG, "App data has been refreshed ");
                } else if (provider instanceof DeviceDataProvider) {
                    YI13NImpl.this.deviceData = (DeviceData)dataCapsule;
                    Logger.d(TAG, "Device data has been refreshed ");
                } else if (provider instanceof LocationDataProvider) {
                    YI13NImpl.this.locationData = (LocationData)dataCapsule;
                    Logger.d(TAG, "Location data has been refreshed");
                    if (YI13NImpl.this.locationData != null) {
                        Logger.d(TAG, "Refreshed location data : " + YI13NImpl.this.locationData.mLatitude);
                    }
                } else if (provider instanceof ReachabilityDataProvider) {
                    YI13NImpl.this.reachabilityData = (ReachabilityData)dataCapsule;
                    Logger.d(TAG, "Reachability data has been refreshed ");
                } else if (provider instanceof LifeCycleDataProvider) {
                    YI13NImpl.this.lifeCycleData = (LifeCycleData)dataCapsule;
                    Logger.d(TAG, "Lifecycle data has been refreshed ");
                    // Lifecycle states drive flushing. A stop flushes. Pause, TRIM_MEMORY_MODERATE
                    // and TRIM_MEMORY_RUNNING_MODERATE flush and also reset the memory buffer's
                    // flush counter. The first resume requests I13NAPPRES.
                    if (YI13NImpl.this.lifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_STOPPED) {
                        YI13NImpl.this.flush();
                        Logger.d(TAG, "Triggered flush to disk");
                    }
                    if (YI13NImpl.this.lifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_RESUMED
                            && !YI13NImpl.this.appActiveLogged) {
                        YI13NImpl.this.logInternalEvent("I13NAPPRES", null);
                        YI13NImpl.this.appActiveLogged = true;
                    }
                    if (YI13NImpl.this.lifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_PAUSED) {
                        YI13NImpl.this.flush();
                        YI13NImpl.this.memoryBuffer.resetFlushCounter();
                    }
                    if (YI13NImpl.this.lifeCycleData.mState == LifeCycleData.ActivityState.TRIM_MEMORY_MODERATE) {
                        YI13NImpl.this.flush();
                        YI13NImpl.this.memoryBuffer.resetFlushCounter();
                    }
                    if (YI13NImpl.this.lifeCycleData.mState == LifeCycleData.ActivityState.TRIM_MEMORY_RUNNING_MODERATE) {
                        YI13NImpl.this.flush();
                        YI13NImpl.this.memoryBuffer.resetFlushCounter();
                    }
                } else {
                    Logger.e(TAG, "Unknown data has been refreshed "+provider);
                }
                YI13NImpl.resumeDeferredQueue(YI13NImpl.this);
            }
        });
    }

    /**
     * Remove a batch parama name. If the key doesn't exist,
     * there will be no impact to the batch param either.
     *
     * @param key the key whose mapping is to be removed from the mapping.
     */
    @Override
    public void removeBatchParam(final String key){

        // Rebuilds batchParams without the key, copying every other value as a string through
        // optString. An absent key leaves the content unchanged.
        this.runAsync(new Runnable() {
            @Override
            public void run() {
                JSONObject newBP = new JSONObject();
                if (YI13NImpl.this.batchParams != null) {
                    Iterator<String> iterator = YI13NImpl.this.batchParams.keys();
                    while(iterator.hasNext()){
                        String name = iterator.next();
                        if (name.equals(key)){
                            continue;
                        }
                        String value = YI13NImpl.this.batchParams.optString(name);
                        try {
                            newBP.put(name, value);
                        } catch (JSONException ex) {
                            Logger.e(TAG, "Error happened when iterating the old bp", ex);
                        }
                    }
                }
                YI13NImpl.this.batchParams = newBP;
            }
        });
    }

    @Override
    public void removeCookieChangeObserver(YI13N.OnCookieChangeObserver observer) {
        if (observer == null) {
            return;
        }
        // jsBridge is used here with no null check.
        this.jsBridge.removeCookieChangeObserver(observer);
    }

    /**
     * Set a batch parameter and its value. An existing parameters with same name will overwritten.
     *
     * @param key A String with name of the parameter.
     * @param value A String with value of the parameter.

     */
    @Override
    public void setBatchParam(final String key, final String value){
        // Rebuilds a copy and then puts the key. Under org.json, put with a null value removes the
        // key, so setBatchParam("a", null) deletes "a".
        this.runAsync(new Runnable() {
            @Override
            public void run() {
                JSONObject newBP = new JSONObject();
                if (YI13NImpl.this.batchParams != null) {
                    Iterator<String> iterator = YI13NImpl.this.batchParams.keys();
                    while (iterator.hasNext()) {
                        String name = iterator.next();
                        String bp_value = YI13NImpl.this.batchParams.optString(name);
                        try {
                            newBP.put(name, bp_value);
                        } catch (JSONException ex) {
                            Logger.e(TAG, "Error happened when iterating the old bp", ex);
                        }
                    }
                }
                try {
                    newBP.put(key, value);
                } catch (JSONException ex) {
                    Logger.e(TAG, "Error happened when setting the new bp", ex);
                }
                YI13NImpl.this.batchParams = newBP;
            }
        });
    }

    /**
     * This will override some cookie values managed by {@link BCookieProvider}
     */
    @Override
    public void setCookieValue(final String key, final String value) {
        // An empty key or value is rejected before anything is queued.
        if (Utils.isEmpty(key) || Utils.isEmpty(value)){
            Logger.e(TAG, "Cookie name and value cannot be empty");
            return;
        }
        this.runAsync(new Runnable() {
            @Override
            public void run() {
                ArrayList<HttpCookie> cookies = new ArrayList<HttpCookie>();
                // The cookie's lifetime is set to the one-year constant. A non-zero status from
                // setCookies is only logged.
                cookies.add(com.yahoo.data.bcookieprovider.util.Utils.generateHTTPCookieObject(key, value, Constants.ONE_YR_SECONDS));
                YI13NImpl.this.telveVelProvider.setCookies(cookies, new BCookieProvider.CompletionCallback() {
                    @Override
                    public void onCompleted(int i, BCookieProvider telveVelProvider) {
                        if (i != 0){
                            Logger.e(TAG, "Failed to set cookies in BCookieProvider");
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets a user ID for the current session. The userID and userIDType pair will be included in
     * event's batch parameters (bp). The caller needs to make sure the uniqueness of the userID and
     * consistency of the userIDType.
     *
     * @param userID A string uniquely identifies a registered user.
     * @param userIDType A string describes the userID type.
     */
    @Override
    public boolean setCustomUID(final String userID, final String userIDType) {
        // An empty userID clears both params and returns true. A non-empty userID with an empty
        // type returns false and changes nothing. Otherwise the type and then the id are queued as
        // batch params.
        if (Utils.isEmpty(userID)) {
            removeBatchParam("user_id");
            removeBatchParam("user_id_type");
            return true;
        } else if (Utils.isEmpty(userIDType)) {
            return false;
        } else {
            setBatchParam("user_id_type", userIDType);
            setBatchParam("user_id", userID);
            return true;
        }
    }

    @Override
    public void setDownloadDistributor(final String distributor) {
        // Stores the distributor under _dtr with the same copy-and-swap rebuild that setBatchParam
        // uses.
        this.runAsync(new Runnable() {

            @Override
            public void run() {
                JSONObject newBP = new JSONObject();
                if (YI13NImpl.this.batchParams != null) {
                    Iterator<String> iterator = YI13NImpl.this.batchParams.keys();
                    while(iterator.hasNext()){
                        String name = iterator.next();
                        String value = YI13NImpl.this.batchParams.optString(name);
                        try {
                            newBP.put(name, value);
                        } catch (JSONException ex) {
                            Logger.e(TAG, "Error happened when iterating the old bp", ex);
                        }
                    }
                }
                try {
                    newBP.put("_dtr", distributor);
                } catch (JSONException ex) {
                    Logger.e(TAG, "Error happened when setting the new bp", ex);
                }
                YI13NImpl.this.batchParams = newBP;
            }
        });
    }

    @Override
    public void setDownloadPartner(final String partner) {
        // Stores the partner under tsrc with the same copy-and-swap rebuild.
        this.runAsync(new Runnable() {

            @Override
            public void run() {
                JSONObject newBP = new JSONObject();
                if (YI13NImpl.this.batchParams != null) {
                    Iterator<String> iterator = YI13NImpl.this.batchParams.keys();
                    while(iterator.hasNext()){
                        String name = iterator.next();
                        String value = YI13NImpl.this.batchParams.optString(name);
                        try {
                            newBP.put(name, value);
                        } catch (JSONException ex) {
                            Logger.e(TAG, "Error happened when iterating the old bp", ex);
                        }
                    }
                }
                try {
                    newBP.put("tsrc", partner);
                } catch (JSONException ex) {
                    Logger.e(TAG, "Error happened when setting the new bp", ex);
                }
                YI13NImpl.this.batchParams = newBP;
            }
        });
    }

    @Override
    public void setDownloadReferrer(final String referrer) {
        // Stores the referrer under _pnr with the same copy-and-swap rebuild.
        this.runAsync(new Runnable() {

            @Override
            public void run() {
                JSONObject newBP = new JSONObject();
                if (YI13NImpl.this.batchParams != null) {
                    Iterator<String> iterator = YI13NImpl.this.batchParams.keys();
                    while(iterator.hasNext()){
                        String name = iterator.next();
                        String value = YI13NImpl.this.batchParams.optString(name);
                        try {
                            newBP.put(name, value);
                        } catch (JSONException ex) {
                            Logger.e(TAG, "Error happened when iterating the old bp", ex);
                        }
                    }
                }
                try {
                    newBP.put("_pnr", referrer);
                } catch (JSONException ex) {
                    Logger.e(TAG, "Error happened when setting the new bp", ex);
                }
                YI13NImpl.this.batchParams = newBP;
            }
        });
    }

    @Override
    public void setOneTrackProperty(final int propertyId) {
        // Stored as a number under prop, but the next batch-param rebuild turns it into a string.
        this.runAsync(new Runnable() {
            @Override
            public void run() {
                JSONObject newBP = new JSONObject();
                if (YI13NImpl.this.batchParams != null) {
                    Iterator<String> iterator = YI13NImpl.this.batchParams.keys();
                    while(iterator.hasNext()){
                        String name = iterator.next();
                        String value = YI13NImpl.this.batchParams.optString(name);
                        try {
                            newBP.put(name, value);
                        } catch (JSONException ex) {
                            Logger.e(TAG, "Error happened when iterating the old bp", ex);
                        }
                    }
                }
                try {
                    newBP.put("prop", propertyId);
                } catch (JSONException ex) {
                    Logger.e(TAG, "Error happened when setting the new bp", ex);
                }
                YI13NImpl.this.batchParams = newBP;
            }
        });
    }

    @Override
    public void trackWebView(final WebView webView, final CompletionCallback callback) {
        // mDeferredQueue is set by the constructor, so this check only matters for an incomplete
        // instance. A null WebView reports -1 to the callback right away.
        if (this.mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
            return;
        }
        // Setup WebView once it is available
        if (webView == null) {
            Logger.e(TAG, "WebView cannot be null. Please setup WebView");
            if (callback != null) callback.onCompleted(-1);;
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // WebView settings are changed on the main looper because WebView methods must run on the
        // UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.getSettings().setJavaScriptEnabled(true);
                String userAgent = webView.getSettings().getUserAgentString();
                // The " [vmgApp]" suffix is added at most once. "Foo" becomes "Foo [vmgApp]", an
                // agent already ending with "[vmgApp]" is left as is, and an empty agent becomes "
                // [vmgApp]".
                if (Utils.isEmpty(userAgent) || (!userAgent.endsWith("[vmgApp]"))) {
                    userAgent = Utils.isEmpty(userAgent) ?  " [vmgApp]" : userAgent + " [vmgApp]";
                    webView.getSettings().setUserAgentString(userAgent);
                }

                // Accept third party cookies
                CookieManager cm = null;
                try {
                    cm = CookieManager.getInstance();
                } catch (Exception ignored){
                    Logger.d(TAG, "Failed to get an instance of CookieManager");
                }

                // If CookieManager could not be obtained, cookie settings are skipped, but the
                // bridge still tracks the WebView.
                if (cm != null) {
                    cm.setAcceptCookie(true);
                    cm.setAcceptThirdPartyCookies(webView, true);
                }
                YI13NImpl.this.jsBridge.trackWebView(callback);
            }
        });
    }

    /**
     * For metrics that cannot be assigned to a YDOT or YOT_PT
     *  Versatile logEvent will send addition params from the client directly to our backend
     * @param spaceId The spaceid for to which this event should be logged
     * @param eventName It could be used for grouping together categories of metrics. EventNames are case sensitive.
     * @param pageParams will be direct sent
     */
    @Override
    public void logEvent(long spaceId, String eventName, PageParams pageParams) {
        // This overload carries no link views.
        this.enqueueEvent(null, Event.EventType.EVENT, spaceId, eventName, pageParams, null, null, null, false);
    }

    @Override
    public void logScreenview(String screenName, long spaceId, PageParams pageParams) {
        this.enqueueEvent(screenName, Event.EventType.PAGEVIEW, spaceId, null, pageParams, null, null, null, false);
    }

    /**
     * Set a batch parameter and its value. An existing parameters with same name will overwritten.
     *
     * @param key A String with name of the parameter.
     * @param value An Integer with value of the parameter.
     */
    @Override
    public void setBatchParam(final String key, final Integer value) {
        // Same rebuild as the String overload. The value stays a number only until the next
        // rebuild converts it to a string.
        this.runAsync(new Runnable() {
            public void run() {
                JSONObject newBP = new JSONObject();
                if (YI13NImpl.this.batchParams != null) {
                    Iterator<String> iterator = YI13NImpl.this.batchParams.keys();
                    while (iterator.hasNext()) {
                        String name = iterator.next();
                        String bp_value = YI13NImpl.this.batchParams.optString(name);
                        try {
                            newBP.put(name, bp_value);
                        } catch (JSONException ex) {
                            Logger.e(TAG, "Error happened when iterating the old bp", ex);
                        }
                    }
                }
                try {
                    newBP.put(key, value);
                } catch (JSONException ex) {
                    Logger.e(TAG, "Error happened when setting the new bp", ex);
                }
                YI13NImpl.this.batchParams = newBP;
            }
        });
    }

    /**
     * For metrics that cannot be assigned to a YDOT or YOT_PT
     *  Versatile logEvent will send addition params from the client directly to our backend
     * @param eventName It could be used for grouping together categories of metrics.
     * @param pageParams will be direct sent
     */
    @Override
    public void logEvent(String eventName, PageParams pageParams) {
        // The space id comes from appSpid instead of a parameter.
        this.enqueueEvent(null, Event.EventType.EVENT, this.appSpid, eventName, pageParams, null, null, null, false);
    }

    @Override
    public void logScreenview(String screenName, PageParams pageParams) {
        // This is a pageview logged under appSpid with no link views.
        this.enqueueEvent(screenName, Event.EventType.PAGEVIEW, this.appSpid, null, pageParams, null, null, null, false);
    }

    @Override
    public void logLocation(final Location location, final PageParams pageParams) {
        persistDeferredId();
        final YI13NImpl owner = this;
        // The location provider overrides its data asynchronously. Its callback hops back onto
        // this actor's queue to store the returned data, then queues a locationData event with
        // isEnqueueLocationData set, so the event carries that overridden location.
        this.runAsync(new Runnable() {
            @Override
            public void run() {
                YI13NImpl.this.locationDataProvider.forceOverride(location, pageParams, new Callback.LocationDataForceOverrideCallback() {
                    @Override
                    public void onCompleted(int status, final LocationData data) {
                        owner.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                YI13NImpl.this.locationData = data;
                                YI13NImpl.this.enqueueEvent(null, Event.EventType.EVENT, YI13NImpl.this.appSpid, "locationData", null,
                                        null, null, null, true);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void logDirectEvent(final String eventName, final PageParams pageParams, final int logType, final String url) {
        persistDeferredId();
        if (this.mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
        }
        // The url is passed on to logDirect with the same call-time stamp and deferred-queue
        // ordering as the other logDirectEvent overload.
        final long millis = System.currentTimeMillis();
        final int sec = (int) (millis / 1000);
        final int extraMilis = (int) (millis % 1000);
        this.mDeferredQueue.runAsync(new Runnable() {
            @Override
            public void run() {
                YI13NImpl.this.logDirect.logDirectEvent(eventName, pageParams, YI13NImpl.this.batchParams, logType, sec, extraMilis, url);
            }
        });
    }

}
