package com.yahoo.mobile.client.share.crashmanager;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.PackageInfo;

import com.quatador.mobile.privacy.PrivacyManager;
import com.yahoo.mobile.client.crashmanager.collectors.InstallationCollector;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * This class allows developers to initialize the YCrashManager crash reporting library to collect
 * crash reports from their app with methods like
 * {@link #init(Application, String, YCrashManagerConfig)}. Developers can leave their own
 * breadcrumbs. {@link #addTags(Map)} and {@link #setUsername(String)} may provide further context
 * to crash reports. Exceptions can be manually reported through
 * {@link #logException(Throwable, YCrashSeverity)}. Uncaught exceptions and native crashes
 * will also be reported, as configured in the {@link YCrashManagerConfig}.
 */
public class YCrashManager {

    public static final String SDK_VERSION_NUMBER = "4.7.1";

    /**
     * Captured once, when the class is first initialised, and passed to YCrashContext as the app
     * start time. Loading the class later makes this value later too.
     */
    public static final long appStartTime = System.currentTimeMillis();

    /**
     * The singleton instance
     */
    public static YCrashManager getInstance() {
        // The instance is built by the holder's class initialiser on first call, which the JVM
        // runs once under its class-init lock. Every static entry point shares this instance.
        return YCrashManagerHolder.instance;
    }

    /**
     * An application context
     */
    public Application application = null;

    /**
     * Holds the breadcrumbs
     */
    public YCrashBreadcrumbs breadcrumbs = null;

    /**
     * Holds runtime context tags for crash reports
     */
    public YCrashContext context = null;

    /**
     * Holds an optional callback for other integrations to receive events.
     */
    public YCrashManagerCallback callback = null;

    /**
     * Holds the startup configuration
     */
    public YCrashManagerConfig.FrozenConfig config = null;

    /**
     * Saves crash reports to disk and sends them later
     */
    public YCrashReportSender reportSender = null;

    //
    // Synchronized - These should all be accessed through methods synchronized on `this`.
    //

    /**
     * True once YCrashManager has been initialized and is ready to use
     */
    public boolean started = false;

    /**
     * True if we're started in "Embrace wrapper" mode
     */
    public boolean startedAsEmbraceWrapper = false;

    /**
     * Instances made with this constructor share no state with getInstance(). The static API
     * always uses the holder's instance.
     */
    public YCrashManager() {}

    //
    // Public API
    //

    /**
     * Whether this class is initialized with {@link #init}.
     */
    public final synchronized boolean isStartedInternal() {
        return this.started;
    }

    /**
     * Whether this class is initialized as a wrapper around Embrace.
     */
    public final synchronized boolean isEmbraceWrapperStarted() {
        return this.startedAsEmbraceWrapper;
    }

    /**
     * Add a breadcrumb, a small bit of context for crash reports explaining what was happening in
     * the app up to the crash. When started as an Embrace wrapper, breadcrumbs are passed to
     * Embrace.
     *
     * @param text Short string to provide context for crash logs
     */
    public final synchronized void addBreadcrumb(String text, boolean toLeaveBreadcrumb2) {
        // Wrapper mode is checked before the started check and the empty-text filter. In that mode
        // every breadcrumb, including an empty one, goes to Embrace.
        if (this.isEmbraceWrapperStarted()) {
            YCrashEmbraceWrapper.InstanceHolder.instance.logBreadcrumb(text);
            return;
        }

        if (!this.isStartedInternal()) {
            Log.warn("leaveBreadcrumb: YCrashManager not started");
            return;
        }

        if (Util.isEmpty(text)) {
            Log.info("leaveBreadcrumb: ignoring empty breadcrumb");
            return;
        }

        try {
            if (toLeaveBreadcrumb2) {
                // Both buffers append through the shared `buffer`, so each append locks the
                // YCrashBreadcrumbs object itself. This keeps writers to the two buffers apart.
                final YCrashBreadcrumbs crumbs = this.breadcrumbs;
                synchronized (crumbs) {
                    YCrashBreadcrumbs.Breadcrumbs.writeCrumb(crumbs.crumbs2, crumbs.buffer, text);
                }
            } else {
                final YCrashBreadcrumbs crumbs = this.breadcrumbs;
                synchronized (crumbs) {
                    YCrashBreadcrumbs.Breadcrumbs.writeCrumb(crumbs.crumbs1, crumbs.buffer, text);
                }
            }
        } catch (RuntimeException x) {
            Log.exception(x, "in YCrashManager.leaveBreadcrumbImpl");
        }
    }

    /**
     * Record an exception for later reporting, along with a {@link YCrashSeverity}.
     *
     * @param exception The exception to be recorded
     * @param severity The severity of the exception
     */
    public final synchronized void recordException(Throwable exception, YCrashSeverity severity) {
        // In wrapper mode minimumReportingSeverity is not applied, and the severity travels as the
        // "ycm_severity" property. `severity` must not be null here, because levelName() is called
        // on it.
        if (this.isEmbraceWrapperStarted()) {
            Map<String, Object> properties = new HashMap<>(1);
            properties.put("ycm_severity", severity.levelName());
            YCrashEmbraceWrapper.InstanceHolder.instance.logError(exception, properties, false);
            return;
        }

        if (!this.isStartedInternal()) {
            Log.warn("logException(%s): YCrashManager not started", severity);
            return;
        }

        // Reports below the configured floor are dropped. For example, if the minimum is FATAL, an
        // INFO exception is only logged locally.
        if (severity.level() < this.config.minimumReportingSeverity.level()) {
            Log.info(
                "logException(%s): ignoring due to minimumReportingSeverity=%s",
                severity,
                this.config.minimumReportingSeverity
            );
            return;
        }

        try {
            this.reportSender.enqueueException(exception, severity, null);
        } catch (RuntimeException x) {
            Log.exception(x, "in YCrashManager.logExceptionImpl");
        }
    }

    /**
     * Apply runtime environment tags, either merging them into the current tags or replacing
     * them entirely.
     *
     * @param tags Tags to apply, may be `null`
     * @param replace Whether the existing tags are replaced instead of merged
     */
    public final synchronized void applyTags(Map<String, String> tags, boolean replace) {
        if (this.isEmbraceWrapperStarted()) {
            final YCrashEmbraceWrapper wrapper = YCrashEmbraceWrapper.InstanceHolder.instance;
            // Replacing first removes every existing session property. Only the entries in `tags`
            // survive.
            if (replace) {
                for (String key : wrapper.getSessionProperties().keySet()) {
                    wrapper.removeSessionProperty(key);
                }
            }
            // A null map after a replace clears everything; clearTags() relies on this. A null map
            // when merging changes nothing.
            if (tags == null) {
                return;
            }
            for (Map.Entry<String, String> entry : tags.entrySet()) {
                final String key = entry.getKey();
                final String value = entry.getValue();
                // Entries with an empty key are skipped. An empty value removes the key when
                // merging. When replacing, the key was already removed above, so it simply stays
                // absent.
                if (!Util.isEmpty(key)) {
                    if (!Util.isEmpty(value)) {
                        wrapper.addSessionProperty(key, value, true);
                        continue;
                    }
                    // An empty value removes the tag when merging
                    if (!replace) {
                        wrapper.removeSessionProperty(key);
                    }
                }
            }
            return;
        }

        if (!this.isStartedInternal()) {
            Log.warn("setTags: YCrashManager not started");
            return;
        }

        try {
            // Merging writes the new entries over the current ones, so shared keys take the new
            // value. For example, {a=1,b=2} merged with {b=3} gives {a=1,b=3}.
            if (!replace) {
                final Map<String, String> current = this.context.getTags();
                ((HashMap<String, String>) current).putAll(tags);
                tags = current;
            }
            this.context.setTags(tags);
        } catch (RuntimeException x) {
            Log.exception(x, "in YCrashManager.setTagsImpl");
        }
    }

    /**
     * Add a breadcrumb to provide context for crash reports.
     *
     * @param text Short string to provide context for crash logs
     */
    public static void leaveBreadcrumb(String text) {
        getInstance().addBreadcrumb(text, false);
    }

    /**
     * Add a breadcrumb to the second breadcrumb buffer.
     *
     * @param text Short string to provide context for crash logs
     */
    public static void leaveBreadcrumb2(String text) {
        getInstance().addBreadcrumb(text, true);
    }

    /**
     * Record an exception for later reporting, along with a {@link YCrashSeverity}.
     */
    public static void logException(Throwable exception, YCrashSeverity severity) {
        getInstance().recordException(exception, severity);
    }

    /**
     * Record an exception with {@link YCrashSeverity#FATAL} severity.
     */
    public static void logFatalException(Throwable exception) {
        getInstance().recordException(exception, YCrashSeverity.FATAL);
    }

    /**
     * Record an exception with {@link YCrashSeverity#INFO} severity.
     */
    public static void logHandledException(Throwable exception) {
        getInstance().recordException(exception, YCrashSeverity.INFO);
    }

    /**
     * Set runtime environment tags to provide more context to crash reports, like a
     * user type or A/B test bucket. If using Embrace, these will result in session properties.
     *
     * @param key Entry in a dictionary of strings shown in crash reports
     * @param value Value to be set to `key`
     */
    public static void setTag(String key, String value) {
        // A one-entry merge. In wrapper mode an empty `value` removes the session property instead
        // of setting it.
        final HashMap<String, String> tags = new HashMap<>(1);
        tags.put(key, value);
        getInstance().applyTags(tags, false);
    }

    /**
     * Add key-value pairs to the set of runtime environment tags providing crash report context.
     *
     * @param tags Tags to add to crash reports
     */
    public static void addTags(Map<String, String> tags) {
        getInstance().applyTags(tags, false);
    }

    /**
     * Set the entire set of runtime environment tags providing crash report context.
     *
     * @param tags Tags to add to crash reports
     */
    public static void setTags(Map<String, String> tags) {
        getInstance().applyTags(tags, true);
    }

    /**
     * Remove all runtime environment tags.
     */
    public static void clearTags() {
        getInstance().applyTags(null, true);
    }

    /**
     * Get tags providing crash report context. Returns `null` if they could not be read.
     */
    public static Map<String, String> getTags() {
        final YCrashManager yCrashManager = getInstance();
        // The mode check and the read happen under the same lock, so the mode cannot change
        // between them.
        synchronized (yCrashManager) {
            if (yCrashManager.isEmbraceWrapperStarted()) {
                return YCrashEmbraceWrapper.InstanceHolder.instance.getSessionProperties();
            } else if (yCrashManager.isStartedInternal()) {
                try {
                    return yCrashManager.context.getTags();
                } catch (RuntimeException x) {
                    Log.exception(x, "in YCrashManager.getTagsImpl");
                }
            } else {
                Log.warn("getTags: YCrashManager not started");
            }
        }
        return null;
    }

    /**
     * Sets a string identifying the user in crash reports. If the SDK is started in Embrace
     * wrapper mode, the username is passed to Embrace, or cleared there if it is empty.
     */
    public static void setUsername(String username) {
        final YCrashManager yCrashManager = getInstance();
        synchronized (yCrashManager) {
            if (yCrashManager.isEmbraceWrapperStarted()) {
                if (Util.isEmpty(username)) {
                    final YCrashEmbraceWrapper wrapper = YCrashEmbraceWrapper.InstanceHolder.instance;
                    // Looked up by reflection. If the method is not found, the username is left as
                    // it is and nothing is logged.
                    final Method method = wrapper.getEmbraceMethod("clearUsername");
                    if (method != null) {
                        try {
                            method.invoke(wrapper.embraceInstance);
                        } catch (IllegalAccessException | InvocationTargetException x) {
                            Log.warn("%s in clearUsername", x);
                        } catch (RuntimeException x) {
                            Log.exception(x, "in clearUsername");
                        }
                    }
                } else {
                    YCrashEmbraceWrapper.InstanceHolder.instance.setUsername(username);
                }
            } else if (yCrashManager.isStartedInternal()) {
                try {
                    yCrashManager.context.setUsername(username);
                } catch (RuntimeException x) {
                    Log.exception(x, "in YCrashManager.setUsernameImpl");
                }
            } else {
                Log.warn("setUsername: YCrashManager not started");
            }
        }
    }

    /**
     * Fetches the username string set by {@link #setUsername}. If the SDK is started in Embrace
     * wrapper mode, this method always returns `null`.
     * @return The username string, if the setting was read successfully
     */
    public static String getUsername() {
        final YCrashManager yCrashManager = getInstance();
        synchronized (yCrashManager) {
            if (yCrashManager.isEmbraceWrapperStarted()) {
                return null;
            } else if (yCrashManager.isStartedInternal()) {
                try {
                    // The context is also locked here, in addition to the manager lock, while its
                    // username slot is read.
                    synchronized (yCrashManager.context) {
                        return yCrashManager.context.readString(YCrashContext.usernameOffset);
                    }
                } catch (RuntimeException x) {
                    Log.exception(x, "in YCrashManager.getUsernameImpl");
                }
            } else {
                Log.warn("getUsername: YCrashManager not started");
            }
        }
        return null;
    }

    /**
     * Gets the installation ID for the app. If the SDK is started in Embrace wrapper mode, the
     * Embrace device ID is returned instead.
     * @return ID string, or `null` if it could not be read
     */
    public static String getInstallationId() {
        final YCrashManager yCrashManager = getInstance();
        synchronized (yCrashManager) {
            if (yCrashManager.isEmbraceWrapperStarted()) {
                final YCrashEmbraceWrapper wrapper = YCrashEmbraceWrapper.InstanceHolder.instance;
                // Reflective lookup. If the method is absent or the call fails, the method falls
                // through and returns null.
                final Method method = wrapper.getEmbraceMethod("getDeviceId");
                if (method != null) {
                    try {
                        return (String) method.invoke(wrapper.embraceInstance);
                    } catch (IllegalAccessException | InvocationTargetException x) {
                        Log.warn("%s in getDeviceId", x);
                    } catch (RuntimeException x) {
                        Log.exception(x, "in getDeviceId");
                    }
                }
            } else if (yCrashManager.isStartedInternal()) {
                try {
                    return InstallationCollector.installationId(yCrashManager.application);
                } catch (RuntimeException x) {
                    Log.exception(x, "in YCrashManager.getInstallationIdImpl");
                }
            } else {
                Log.warn("getInstallationId: YCrashManager not started");
            }
        }
        return null;
    }

    /**
     * Deletes the installation ID returned by {@link #getInstallationId}.
     * If the SDK is started in Embrace wrapper mode, this method always returns `false`.
     * @return Whether the installation ID was deleted
     */
    public static boolean deleteInstallationId() {
        final YCrashManager yCrashManager = getInstance();
        synchronized (yCrashManager) {
            if (yCrashManager.isEmbraceWrapperStarted()) {
                // Nothing to do here.
            } else if (yCrashManager.isStartedInternal()) {
                try {
                    return InstallationCollector.deleteInstallationId(yCrashManager.application);
                } catch (RuntimeException x) {
                    Log.exception(x, "in YCrashManager.deleteInstallationIdImpl");
                }
            } else {
                Log.warn("deleteInstallationId: YCrashManager not started");
            }
        }
        // False covers wrapper mode, not-started, and any exception from the collector.
        return false;
    }

    /**
     * Gets the current breadcrumbs as a string. If the SDK is started in Embrace wrapper mode,
     * this method always returns `null`.
     * @return The current breadcrumbs, or `null` if they could not be read
     */
    public static String getBreadcrumbs() {
        final YCrashManager yCrashManager = getInstance();
        synchronized (yCrashManager) {
            if (yCrashManager.isEmbraceWrapperStarted()) {
                return null;
            } else if (yCrashManager.isStartedInternal()) {
                try {
                    return yCrashManager.breadcrumbs.toString();
                } catch (RuntimeException x) {
                    Log.exception(x, "in YCrashManager.getBreadcrumbsImpl");
                }
            } else {
                Log.warn("getInstallationId: YCrashManager not started");
            }
        }
        return null;
    }

//
// Report management API
//

    /**
     * Lists the filenames of unapproved reports.
     * If the SDK is started in Embrace wrapper mode, this method always returns an empty array.
     * @return The filenames of unapproved reports
     */
    public static String[] unapprovedReportNames() {
        final YCrashManager yCrashManager = getInstance();
        // These report-management methods check state without the manager lock.
        if (yCrashManager.isEmbraceWrapperStarted()) {
            return new String[0];
        } else if (yCrashManager.isStartedInternal()) {
            try {
                return yCrashManager.reportSender.listUnapprovedReports();
            } catch (RuntimeException x) {
                Log.exception(x, "in YCrashManager.unapprovedReportNamesImpl");
            }
        } else {
            Log.warn("unapprovedReportNames: YCrashManager not started");
        }
        return new String[0];
    }

    /**
     * Use this method to approve an unapproved crash report. Once approved, sending of reports is
     * scheduled right away. If the SDK is started in Embrace wrapper mode, this method always
     * returns `false`.
     * @return Whether approving the report was successful
     */
    public static boolean approveReportWithName(String reportName) {
        // A null name returns false at once, with no warning, whatever the state.
        if (reportName == null)
            return false;
        final YCrashManager yCrashManager = getInstance();
        if (yCrashManager.isEmbraceWrapperStarted()) {
            // Nothing to do here.
            return false;
        } else if (!yCrashManager.isStartedInternal()) {
            Log.warn("approveReportWithName: YCrashManager not started");
            return false;
        }

        try {
            final YCrashReportSender sender = yCrashManager.reportSender;
            // A send is scheduled with no delay, but only when the file was actually approved. A
            // failed approval leaves the queue alone.
            if (YCrashReportUtil.setExecutableFlag(new File(sender.reportDir, reportName), true)) {
                sender.scheduleSend(0L);
                return true;
            }
        } catch (RuntimeException x) {
            Log.exception(x, "in YCrashManager.approveReportWithNameImpl");
        }
        return false;
    }

    /**
     * Deletes a crash report file. If the SDK is started in Embrace wrapper mode, this method
     * always returns `false`.
     * @return Whether deletion was successful
     */
    public static boolean deleteReportWithName(String reportName) {
        if (reportName == null)
            return false;
        final YCrashManager yCrashManager = getInstance();
        if (yCrashManager.isEmbraceWrapperStarted()) {
            // Nothing to do here.
            return false;
        } else if (!yCrashManager.isStartedInternal()) {
            Log.warn("deleteReportWithName: YCrashManager not started");
            return false;
        }

        try {
            return yCrashManager.reportSender.deleteReport(reportName);
        } catch (RuntimeException x) {
            Log.exception(x, "in YCrashManager.deleteReportWithNameImpl");
        }
        return false;
    }

    /**
     * Get a crash report file pretty printed in memory. If the SDK is started in Embrace wrapper
     * mode, this method always returns `null`.
     * @return Text of the crash report
     */
    public static String prettyPrintedReportWithName(String reportName) {
        if (reportName == null)
            return null;
        final YCrashManager yCrashManager = getInstance();
        if (yCrashManager.isEmbraceWrapperStarted()) {
            // Nothing to do here.
            return null;
        } else if (!yCrashManager.isStartedInternal()) {
            Log.warn("prettyPrintedReportWithName: YCrashManager not started");
            return null;
        }

        try {
            return yCrashManager.reportSender.prettyReport(reportName);
        } catch (RuntimeException x) {
            Log.exception(x, "in YCrashManager.prettyPrintedReportWithNameImpl");
        }
        return null;
    }

    /**
     * Get the {@link YCrashSeverity} for a crash report
     *
     * @return The severity, if it can be read
     */
    public static YCrashSeverity severityForReportWithName(String reportName) {
        if (reportName == null)
            return null;
        final YCrashManager yCrashManager = getInstance();
        if (yCrashManager.isEmbraceWrapperStarted()) {
            // Nothing to do here.
            return null;
        } else if (!yCrashManager.isStartedInternal()) {
            Log.warn("prettyPrintedReportWithName: YCrashManager not started");
            return null;
        }

        try {
            // The severity is taken from the report name passed in.
            return YCrashReportUtil.parseReportSeverity(reportName);
        } catch (RuntimeException x) {
            Log.exception(x, "in YCrashManager.severityForReportWithNameImpl");
        }
        return null;
    }

    /**
     * Gets the config passed to {@link #init}, or `null` if none was applied.
     * @return The active config object
     */
    public static YCrashManagerConfig.FrozenConfig getConfig() {
        final YCrashManager yCrashManager = getInstance();
        synchronized (yCrashManager) {
            return yCrashManager.config;
        }
    }

    /**
     * Deliberately causes a native crash. This method is for testing purposes only.
     */
    public static void induceNativeCrashForTesting() {
        YNativeCrashManager.induceNativeCrashForTesting();
    }

    /**
     * The callback which clients can set to be notified of significant events in this library.
     * @return The active callback object, or `null` if none was set
     */
    public static YCrashManagerCallback getCallback() {
        final YCrashManager yCrashManager = getInstance();
        synchronized (yCrashManager) {
            return yCrashManager.callback;
        }
    }

    /**
     * Set the callback which clients can set to be notified of significant events in this library.
     * @param callback The active callback object
     */
    public static void setCallback(final YCrashManagerCallback callback) {
        YCrashManager yCrashManager = getInstance();
        synchronized (yCrashManager) {
            yCrashManager.callback = callback;
            Log.debug("Callback set to %s", callback);
        }
    }

    /**
     * Blocks until startup processing of crash reports has finished, and returns whether the
     * app crashed on its last load.
     *
     * @return Whether the app crashed on its last load
     *
     * @throws InterruptedException If waiting was interrupted
     */
    public static boolean didCrashOnLastLoad() throws InterruptedException {
        final YCrashManager yCrashManager = getInstance();
        if (!yCrashManager.isStartedInternal()) {
            Log.warn("didCrashOnLastLoad: YCrashManager not started");
            return false;
        }

        // This blocks the calling thread until the sender's startup latch is released. Only then
        // is `hasPending` read, so it reflects the finished startup pass.
        if (yCrashManager.reportSender != null) {
            yCrashManager.reportSender.startupLatch.await();
            return yCrashManager.reportSender.hasPending;
        }

        return false;
    }

    /**
     * Sets the release name stored in crash reports.
     * @param releaseName The release name for crash reports
     */
    public static void setReleaseName(String releaseName) {
        final YCrashManager yCrashManager = getInstance();
        synchronized (yCrashManager) {
            if (yCrashManager.isEmbraceWrapperStarted()) {
                // Nothing to do here.
            } else if (yCrashManager.isStartedInternal()) {
                try {
                    yCrashManager.context.setReleaseName(releaseName);
                } catch (RuntimeException x) {
                    Log.exception(x, "in YCrashManager.setReleaseNameImpl");
                }
            } else {
                Log.warn("setReleaseName: YCrashManager not started");
            }
        }
    }

    //
    // Initialization/Shutdown
    //

    /**
     * Perform actual init operation, for all configurations. If the SDK is started in
     * Embrace wrapper mode this method checks that Embrace has already been started.
     *
     * @param app: An application context
     * @param appId: AppId string
     * @param config: The startup configuration
     */
    public final synchronized void startWithConfig(
            Application app, String appId, YCrashManagerConfig config
    ) {
        // Wrapper mode is checked first, so once it is active, later init calls with a real app
        // never fall into regular setup.
        if (this.isEmbraceWrapperStarted()) {
            Log.warn("YCrashManager already initialized as Embrace wrapper");
            return;
        }
        // The Embrace wrapper mode is initialized without an application
        if (app == null && appId != "INIT_AS_EMBRACE_WRAPPER") {
            Log.error("init: app is null");
            return;
        }
        if (Util.isEmpty(appId)) {
            Log.error("init: appId is null or empty");
            return;
        }
        // A null config is replaced with the default.
        if (config == null) {
            config = YCrashManagerConfig.defaultConfig();
        }
        // A second init changes nothing. A different appId or config only produces warnings, and
        // the first frozen config stays active.
        if (this.isStartedInternal()) {
            Log.warn("init: called more than once (YCrashManager already started)");
            if (!this.config.appId.equals(appId)) {
                Log.warn("init: with different appId: %s != %s", this.config.appId, appId);
            }
            if (!this.config.isSameConfig(config)) {
                Log.warn(
                    "init: with different YCrashManagerConfig: %s != %s",
                    this.config.toString(),
                    config.toString()
                );
            }
            return;
        }

        // Embrace's state decides the mode. If Embrace is already running, even a normal init with
        // an app and appId starts in wrapper mode, and local reporting is not set up.
        boolean embraceStarted = YCrashEmbraceWrapper.InstanceHolder.instance.isStarted();
        if (appId != "INIT_AS_EMBRACE_WRAPPER" && !embraceStarted) {
            this.application = app;
            // The config must be frozen and stored before setUpReporting(), because setup reads
            // this.config and this.application.
            this.config = config.freeze(appId, app.getFilesDir());
            try {
                this.setUpReporting();
            } catch (RuntimeException x) {
                Log.exception(x, "in initImpl");
                return;
            }
            // `started` is set only after setup succeeds. If setup throws, init can be called
            // again, and the components already created are reused.
            this.started = true;
            if (this.config.registerPrivacyClient) {
                Log.debug("Registering YCrashPrivacyClient");
                try {
                    // A failed privacy registration is logged but does not undo the start.
                    PrivacyManager.registerClient(new YCrashPrivacyClient(app));
                } catch (RuntimeException x) {
                    Log.exception(x, "in PrivacyManager.registerClient");
                }
            }
        } else if (embraceStarted) {
            this.started = true;
            this.startedAsEmbraceWrapper = true;
            Log.info("YCrashManager initialized as Embrace wrapper");
        } else {
            // The wrapper marker was passed but Embrace is not running. Neither flag is set, so a
            // later init can still succeed.
            Log.error("init: Embrace SDK must be started before initializing YCrashManager as "
                + "Embrace wrapper");
        }
    }

    /**
     * Entry point with the default configuration
     *
     * @param app: Current Application context
     * @param appId: AppId string
     */
    public static void initialize(Application app, String appId) {
        // This goes through startWithDefaultConfig, which passes a new YCrashManagerConfig rather
        // than defaultConfig().
        getInstance().startWithDefaultConfig(app, appId);
    }

    /**
     * Another entry point, with a more complex configuration
     *
     * @param app: Current application context
     * @param appId: AppId string
     * @param config: A {@link YCrashManagerConfig} configuring the library
     */
    public static void initialize(Application app, String appId, YCrashManagerConfig config) {
        getInstance().startWithConfig(app, appId, config);
    }

    /**
     * Initializes the SDK in Embrace wrapper mode.
     */
    public static void initializeAsEmbraceWrapper() {
        // A null app is accepted only together with this marker. Embrace must already be started,
        // or the call only logs an error.
        getInstance().startWithDefaultConfig(null, "INIT_AS_EMBRACE_WRAPPER");
    }

    /**
     * Simple entry point
     */
    public static void initialize(Application app, String appId, boolean enableNativeReporting) {
        initialize(app, appId, new YCrashManagerConfig().setNativeReportingEnabled(enableNativeReporting));
    }

    /**
     * Whether the SDK has been initialized.
     */
    public static boolean isStarted() {
        return getInstance().isStartedInternal();
    }

    /**
     * Whether the SDK was started in Embrace wrapper mode.
     */
    public static boolean isStartedAsEmbraceWrapper() {
        return getInstance().isEmbraceWrapperStarted();
    }

    /**
     * Builds the reporting components and installs the handlers. It may run again after a failed
     * init, so each component is created only if it is still null.
     */
    public final synchronized void setUpReporting() {
        // Reuse the components that were already created.
        if (this.breadcrumbs == null) {
            this.breadcrumbs = new YCrashBreadcrumbs();
        }
        if (this.context == null) {
            final PackageInfo packageInfo = YCrashReportUtil.getCachedPackageInfo(this.application);
            // A versionCode of -1 stands for package info that could not be read.
            this.context = new YCrashContext(
                this.application,
                this.config,
                appStartTime,
                packageInfo != null ? packageInfo.versionCode : -1
            );
        }
        if (this.reportSender == null) {
            this.reportSender = new YCrashReportSender(
                this.application,
                this.config,
                new YCrashReportBuilder(application, this.config, this.breadcrumbs, this.context)
            );
        }
        final YCrashExceptionHandler handler = new YCrashExceptionHandler(this.reportSender);
        // Don't install a second handler on top of an existing one
        if (!(handler.defaultHandler instanceof YCrashExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        Log.info("Crash reporting enabled");
        // Native setup runs only when enabled, and only after the breadcrumbs and context exist,
        // because their buffers are handed to the native side.
        if (this.config.enableNative && YNativeCrashManager.init(
            this.application,
            this.config,
            this.breadcrumbs.buffer,
            this.context.buffer
        )) {
            Log.info("Native crash reporting enabled");
        }
        // Saved reports are sent last, after the uncaught-exception handler is installed.
        this.reportSender.sendSavedReports();
    }

    /**
     * Holder class which implements the thread-safe singleton pattern
     */
    @SuppressLint("StaticFieldLeak")
    public static class YCrashManagerHolder {

        public static final YCrashManager instance = new YCrashManager();
    }

    //
    // Instance API
    //

    /** Records an exception with {@link YCrashSeverity#INFO} severity. */
    public void handleSilentException(Throwable t) {
        // Goes through the same severity filter and wrapper routing as logHandledException().
        recordException(t, YCrashSeverity.INFO);
    }

    public void init(Application app, String appId) {
        startWithDefaultConfig(app, appId);
    }

    public void init(Application app, String appId, YCrashManagerConfig config) {
        startWithConfig(app, appId, config);
    }

    public void init(Application app, String appId, boolean enableNativeReporting) {
        startWithConfig(app, appId, new YCrashManagerConfig().setNativeReportingEnabled(enableNativeReporting));
    }

    /** Starts with a default {@link YCrashManagerConfig}. */
    public final void startWithDefaultConfig(Application app, String appId) {
        startWithConfig(app, appId, new YCrashManagerConfig());
    }

    public boolean isCrashManagerStarted()
    {
        return isStartedInternal();
    }

    public void trackBreadcrumb(String text)
    {
        addBreadcrumb(text, false);
    }
}
