/*
 * Stores crash and exception reports as files in the report directory and uploads them one at a
 * time, with backoff and daily limits. enqueueException builds each report through
 * ReportQueueThread: on the calling thread for fatal severities, and on a single-thread executor
 * otherwise. storeReportLocked then writes it as a length-prefixed temp file and renames it to a
 * timestamp-and-level name. SendThread runs on a single-thread scheduler; it takes the next
 * approved report under the daily limit and waits out retryDelay since the last send, which is
 * kept in SharedPreferences. It then posts the report, adjusts retryDelay and throttleCount from
 * the status code and reschedules itself. sendLock guards sendFuture, saveLock guards writes, and
 * a file's executable bit marks approval.
 */
package com.yahoo.mobile.client.share.crashmanager;

import app.strings.UriBuilders;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.crashmanager.collectors.ConfigurationCollector;
import com.yahoo.mobile.client.crashmanager.collectors.DeviceFeaturesCollector;
import com.yahoo.mobile.client.crashmanager.collectors.DisplayManagerCollector;
import com.yahoo.mobile.client.crashmanager.collectors.GooglePlayServicesCollector;
import com.yahoo.mobile.client.crashmanager.collectors.LogFileCollector;
import com.yahoo.mobile.client.crashmanager.collectors.PackageManagerCollector;
import com.yahoo.mobile.client.crashmanager.collectors.ReflectionCollector;
import com.yahoo.mobile.client.crashmanager.collectors.SettingsCollector;
import com.yahoo.mobile.client.crashmanager.collectors.ThreadCollector;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.MultipartForm;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

class YCrashReportSender {
    /**
     * Set on the send thread through TrafficStats so its upload traffic is attributed under this
     * tag; the constructor logs it in hex.
     */
    private static final int THREAD_STATS_TAG = 0x59434D;
    
    /**
     * Marks a failure reading the report body, as opposed to OutputStreamException for writing to
     * the connection; postData lets this one escape while handling the other itself.
     */
    public static class InputStreamException extends IOException {
        public InputStreamException(@NonNull IOException e) {
            super(e);
        }
    }
    
    public static class OutputStreamException extends IOException {
        public OutputStreamException(@NonNull IOException e) {
            super(e);
        }
    }
    
    /**
     * Result of one upload attempt. A fresh instance, with statusCode -1 and a null body, is what
     * postData returns for any connection, write or response-read failure.
     */
    public static class Response {
        // -1 when no HTTP response was received
        public int statusCode = -1;
        @Nullable public String body = null;
        
        /**
         * Reads the status code first, then the body from the input stream or, when getInputStream
         * throws, from the error stream. At most MAX_HTTP_RESPONSE_BYTES are kept, and the stream
         * is closed in finally.
         */
        @NonNull
        public static Response fromConnection(@NonNull HttpURLConnection uploadConnection) throws IOException {
            Response response = new Response();
            // Read the response
            response.statusCode = uploadConnection.getResponseCode();
            InputStream responseStream = null;
            try {
                try {
                    responseStream = uploadConnection.getInputStream();
                } catch (IOException e) {
                    responseStream = uploadConnection.getErrorStream();
                }
                
                response.body = Util.readStream(responseStream, MAX_HTTP_RESPONSE_BYTES);
            } finally {
                Util.safeClose(responseStream);
            }
            return response;
        }
    }
    
    /**
     * Daily cap on sent reports, applied per severity class (fatal or non-fatal) both when queuing
     * in shouldQueueReport and when picking in nextReportToSend.
     */
    private static final int MAX_FINISHED_SIZE = 100;
    /**
     * The single thread that runs every SendThread, since scheduleSend is the only place sends are
     * scheduled; two uploads therefore never run at once.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Guards sendFuture in scheduleSend and enqueueException.
     */
    public Object sendLock = new Object();
    /**
     * Builds non-fatal reports one at a time, off the caller's thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    
    @NonNull public final Application application;
    @NonNull public final YCrashReportBuilder reportBuilder;
    
    @NonNull public final File reportDir;
    @NonNull public final URL crashUrl;
    @NonNull public final URL exceptionUrl;
    /**
     * When true, new report files are written non-executable and only executable ones are sent;
     * the executable bit is the approval mark.
     */
    public final boolean requireApproval;
    
    /**
     * Most recently scheduled send; read and replaced only under sendLock.
     */
    public Future sendFuture;
    
    // Backoff attempt interval if a send fails.
    // Starts at 10s, and gets up to a max of 1 hour after multiple failed attempts
    private static final long DEFAULT_BACKOFF_DELAY = 10000L;
    /**
     * 3,600,000 ms; a 429 sets retryDelay to a sixtieth of this, 60,000 ms.
     */
    private static final long MAX_BACKOFF_DELAY = 60L * 60 * 1000;  // 1 hour
    /**
     * Changed only by SendThread on the scheduler thread: reset to 10,000 ms on progress, set to
     * 60,000 on a 429, and otherwise multiplied by 1.5 up to the hour.
     */
    public long retryDelay = DEFAULT_BACKOFF_DELAY;
    
    // Consecutive throttled uploads, capped at 3;
    // once 3 is reached, a throttled fatal report is deleted as well
    public int throttleCount = 0;
    
    /**
     * Set by StartupCleanupThread from the marker file and the dump count.
     */
    public boolean hasPending = false;
    
    /**
     * Has a count of one, released by StartupCleanupThread once native dump reports are stored.
     */
    public final CountDownLatch startupLatch = new CountDownLatch(1);
    public boolean stopped = false;

    /** Claimed by the first uncaught exception, so only one fatal report is queued per crash. */
    public final Object uncaughtExceptionLock = new Object();
    public boolean uncaughtExceptionQueued = false;
    
    /**
     * Cap on the response body bytes read by Response.fromConnection.
     */
    static final int MAX_HTTP_RESPONSE_BYTES = 500;
    
    // Marker file for an uncaught exception
    private final static String HAD_UNCAUGHT_EXCEPTION_FILE = "HadUncaughtException";


    /**
     * Builds and stores one report. The fatal path fills many optional fields, each collector
     * wrapped so a failure only leaves its field null. The non-fatal path records just the
     * throwable, severity, context, breadcrumbs and package info.
     */
    private final class ReportQueueThread implements Runnable {
        
        @NonNull
        private final Throwable exception;
        @NonNull
        private final YCrashSeverity severity;
        @Nullable
        private final Thread thread;
        
        protected ReportQueueThread(@NonNull Throwable exception,
                                    @NonNull YCrashSeverity severity,
                                    @Nullable Thread thread) {
            this.exception = exception;
            this.severity = severity;
            this.thread = thread;
        }
        
        @Override
        public void run() {
            // The redundancy callback and the daily limit are checked before any collection work
            // is done.
            if (shouldQueueReport(exception, severity)) {
                // Context and breadcrumbs are captured before the slower collectors run.
                YCrashContext.ContextInfo contextInfo = reportBuilder.crashContext.snapshot();
                String breadcrumbs = reportBuilder.breadcrumbs.toString();
                YCrashReportInfo report;
                if (severity == YCrashSeverity.FATAL) {
                    YCrashReportInfo.Builder builder = YCrashReportInfo.fromThrowable(reportBuilder.application, exception);
                    boolean uncaught;
                    // Any non-null thread makes the report uncaught. Otherwise a missing callback,
                    // a null exception or a callback that throws leaves it false.
                    if (thread != null) {
                        uncaught = true;
                    } else {
                        // Without a thread, let the callback decide whether the exception was uncaught
                        YCrashManagerCallback callback = YCrashManager.getCallback();
                        uncaught = false;
                        if (exception != null && callback != null) {
                            try {
                                uncaught = callback.isUncaughtException(exception);
                            } catch (RuntimeException e) {
                                Log.exception(e, "in YCrashManagerCallback.isUncaughtException");
                                uncaught = false;
                            }
                        }
                    }
                    // Stored as the string "true" or left null, never as "false".
                    builder.report.uncaught = uncaught ? "true" : null;
                    builder.report.severityName = severity.levelName();
                    builder.report.breadcrumbs = breadcrumbs;
                    builder.setAppContext(contextInfo);
                    builder.setPackageInfo(reportBuilder.packageInfo);
                    
                    String threadDetails;
                    try {
                        // The thread may be null here; ThreadCollector receives it as given.
                        threadDetails = ThreadCollector.collect(thread);
                    } catch (RuntimeException e) {
                        Log.exception(e, "in YCrashReportInfo.getThreadDetails");
                        threadDetails = null;
                    }
                    builder.report.threadDetails = threadDetails;
                    
                    String logFile;
                    try {
                        logFile = LogFileCollector.collectLogFile(builder.context, null, 100);
                    } catch (RuntimeException e) {
                        Log.exception(e, "in YCrashReportInfo.getLogFile");
                        logFile = null;
                    }
                    builder.report.logFile = logFile;
                    
                    builder.attachLogCat(reportBuilder.config.includeLogCat ? contextInfo.appProcessId : -1);
                    
                    boolean includeLocaleName = reportBuilder.config.includeLocaleName;
                    String configurationDetails;
                    try {
                        configurationDetails = ConfigurationCollector.collectConfiguration(builder.context, includeLocaleName);
                    } catch (RuntimeException e) {
                        Log.exception(e, "in YCrashReportInfo.getConfigurationDetails");
                        configurationDetails = null;
                    }
                    builder.report.configurationDetails = configurationDetails;
                    
                    String playServicesAvailability;
                    try {
                        playServicesAvailability = GooglePlayServicesCollector.collectAvailability(builder.context);
                    } catch (RuntimeException e) {
                        Log.exception(e, "in YCrashReportInfo.getGooglePlayServicesAvailability");
                        playServicesAvailability = null;
                    }
                    builder.report.googlePlayServicesAvailability = playServicesAvailability;
                    
                    String osBuildDetails = null;
                    try {
                        // Build and Build.VERSION constants are joined; if either call throws, the
                        // field stays null rather than keeping half.
                        osBuildDetails = ReflectionCollector.collectConstants(Build.class)
                                + ReflectionCollector.collectConstants(Build.VERSION.class, "VERSION");
                    } catch (RuntimeException e) {
                        Log.exception(e, "in YCrashReportInfo.getOsBuildDetails");
                    }
                    builder.report.osBuildDetails = osBuildDetails;
                    
                    YCrashManagerConfig.FrozenConfig config = reportBuilder.config;
                    String[] buildConfigPackages = config.includeBuildConfigDetails;
                    // Each package adds a block headed by its name and a colon, and a newline is
                    // inserted before every block after the first. When a BuildConfig class cannot
                    // be loaded, the exception text in parentheses follows that package's header,
                    // so one bad entry does not drop the others.
                    if (buildConfigPackages.length > 0) {
                        StringBuilder details = new StringBuilder();
                        for (String packageName : buildConfigPackages) {
                            String className = UriBuilders.concat(packageName, ".BuildConfig");
                            try {
                                if (details.length() > 0) {
                                    details.append('\n');
                                }
                                details.append(packageName);
                                details.append(":\n");
                                details.append(ReflectionCollector.collectConstants(Class.forName(className)));
                            } catch (ClassNotFoundException | RuntimeException e) {
                                details.append('(');
                                details.append(e);
                                details.append(")\n");
                                Log.exception(e, "in YCrashReportInfo.getBuildConfigDetails collecting %s ", className);
                            }
                        }
                        builder.report.buildConfigDetails = details.toString();
                    }
                    
                    // This and the following optional blocks run only when their config switch is
                    // on; a switched-off field is left unset rather than set to null.
                    if (config.includeDisplayDetails) {
                        String displayDetails;
                        try {
                            displayDetails = DisplayManagerCollector.collectDisplays(builder.context);
                        } catch (RuntimeException e) {
                            Log.exception(e, "in YCrashReportInfo.getDisplayDetails");
                            displayDetails = null;
                        }
                        builder.report.displayDetails = displayDetails;
                    }
                    
                    if (config.includeEnvironmentDetails) {
                        String environmentDetails;
                        try {
                            environmentDetails = ReflectionCollector.collectStaticGetters(Environment.class);
                        } catch (RuntimeException e) {
                            Log.exception(e, "in YCrashReportInfo.getEnvironmentDetails");
                            environmentDetails = null;
                        }
                        builder.report.environmentDetails = environmentDetails;
                    }
                    
                    if (config.includeWebViewPackageInfo) {
                        JSONArray webViewPackageJson;
                        try {
                            webViewPackageJson = PackageManagerCollector.getWebViewPackageJson(builder.context);
                        } catch (JSONException | RuntimeException e) {
                            Log.exception(e, "in YCrashReportInfo.getWebViewPackageInfo");
                            webViewPackageJson = null;
                        }
                        builder.report.webViewPackageInfo = webViewPackageJson;
                    }
                    
                    if (config.includeSystemFeatureDetails) {
                        String features;
                        try {
                            features = DeviceFeaturesCollector.getFeatures(builder.context);
                        } catch (RuntimeException e) {
                            Log.exception(e, "in YCrashReportInfo.getSystemFeatureDetails");
                            features = null;
                        }
                        builder.report.systemFeatureDetails = features;
                    }
                    
                    // Sections go in System, Secure, Global order, each followed by two newlines
                    // that trim strips from the end; Secure asks only for the ANDROID_ID name. A
                    // failure in any one collector nulls the whole block, including sections
                    // already built.
                    if (!config.includeSystemSettings.isEmpty()) {
                        EnumSet<YCrashManagerConfig.SystemSettings> includeSystemSettings = config.includeSystemSettings;
                        String systemSettingDetails;
                        try {
                            StringBuilder details = new StringBuilder();
                            if (includeSystemSettings.contains(YCrashManagerConfig.SystemSettings.SYSTEM)) {
                                details.append("System:\n");
                                details.append(SettingsCollector.collectSystemSettings(builder.context, null));
                                details.append("\n\n");
                            }
                            if (includeSystemSettings.contains(YCrashManagerConfig.SystemSettings.SECURE)) {
                                String[] secureNames = {"ANDROID_ID"};
                                details.append("Secure:\n");
                                details.append(SettingsCollector.collectSecureSettings(builder.context, secureNames));
                                details.append("\n\n");
                            }
                            if (includeSystemSettings.contains(YCrashManagerConfig.SystemSettings.GLOBAL)) {
                                details.append("Global:\n");
                                details.append(SettingsCollector.collectGlobalSettings(builder.context, null));
                                details.append("\n\n");
                            }
                            systemSettingDetails = details.toString().trim();
                        } catch (RuntimeException e) {
                            Log.exception(e, "in YCrashReportInfo.getSystemSettingDetails");
                            systemSettingDetails = null;
                        }
                        builder.report.systemSettingDetails = systemSettingDetails;
                    }
                    report = builder.report;
                } else {
                    // Non-fatal reports are marked caught and skip the optional collectors.
                    YCrashReportInfo.Builder builder = YCrashReportInfo.fromThrowable(reportBuilder.application, exception);
                    builder.report.caught = "true";
                    builder.report.severityName = severity.levelName();
                    builder.report.breadcrumbs = breadcrumbs;
                    builder.setAppContext(contextInfo);
                    builder.setPackageInfo(reportBuilder.packageInfo);
                    report = builder.report;
                }
                
                MultipartForm form = null;
                try {
                    // Java exception reports pass no dump file to buildForm.
                    form = reportBuilder.buildForm(report, contextInfo, null);
                } catch (RuntimeException e) {
                    Log.exception(e, "in YCrashReportBuilder._buildForm");
                }
                if (form != null) {
                    storeReportLocked(form, severity);
                    // Fatal reports are only stored here, since enqueueException cancelled the
                    // pending send. Non-fatal ones ask for an immediate send, which scheduleSend
                    // ignores if one is still pending.
                    if (!severity.isFatal()) {
                        scheduleSend(0L);
                    }
                }
            }
        }
    }

    /**
     * One send attempt on the scheduler thread. It picks the next eligible report, waits out
     * retryDelay since the last send, uploads, and updates backoff and throttle state. It then
     * deletes the file when appropriate and reschedules while eligible reports remain.
     */
    private final class SendThread implements Runnable {
        @NonNull
        private final YCrashReportSender sender;
        
        private SendThread(@NonNull YCrashReportSender sender) {
            this.sender = sender;
        }
        
        @Override
        public void run() {
            TrafficStats.setThreadStatsTag(YCrashReportSender.THREAD_STATS_TAG);
            
            // Get the next report that may be sent
            String report = YCrashReportSender.nextReportToSend(sender);
            // When nothing is eligible the chain ends; a later scheduleSend call starts it again.
            if (report == null) {
                return;
            }
            
            // Let's send the crash report
            
            long minDelay = 0;
            
            // Example: retryDelay 10,000 ms and a last send 4,000 ms ago give minDelay 6,000, so
            // this run only reschedules. A stored 0 (never sent) makes the gap huge and sends at
            // once.
            long timeSinceLastSend = System.currentTimeMillis() - sender.getLastSendTimestamp();
            if (timeSinceLastSend < sender.retryDelay) {
                minDelay = sender.retryDelay - timeSinceLastSend;
            }
            if (minDelay == 0) {

                // Set report-send timestamp for possible delay in the future
                sender.setLastSendTimestamp(System.currentTimeMillis());

                // A null response means the file could not be opened or failed to read; in the
                // read case sendReport has already deleted it. Backoff stays unchanged.
                final Response response = sender.sendReport(report);

                if (response != null) {
                    int code = response.statusCode;
                    boolean throttled = (code == 429);
                    // Progress is a 2xx, or a 4xx other than 429, which the code treats as final;
                    // either way the file is deleted. A -1 (no response), 1xx, 3xx or 5xx is a
                    // failure that keeps the file.
                    boolean madeProgress = (code >= 200 && code < 300)
                            || (code >= 400 && code < 500 && !throttled);
                    if (throttled) {
                        // A 429 fixes the delay at 60,000 ms and counts consecutive throttles up
                        // to 3; the count resets only on progress.
                        sender.retryDelay = YCrashReportSender.MAX_BACKOFF_DELAY / 60;
                        if (++sender.throttleCount >= 3) {
                            sender.throttleCount = 3;
                        }
                    } else if (madeProgress) {
                        sender.retryDelay = YCrashReportSender.DEFAULT_BACKOFF_DELAY;
                        sender.throttleCount = 0;
                    } else {
                        // Other failures grow the delay by half, truncated to a long and capped at
                        // an hour: 10,000, 15,000, 22,500, 33,750 ms and so on.
                        sender.retryDelay *= 1.5;
                        if (sender.retryDelay > YCrashReportSender.MAX_BACKOFF_DELAY) {
                            sender.retryDelay = YCrashReportSender.MAX_BACKOFF_DELAY;
                        }
                    }
                    
                    if (madeProgress) {
                        // recordReportSent parses severity from the name only, so it still works
                        // after the file is gone.
                        sender.deleteReport(report);
                        sender.recordReportSent(report);
                    } else if (throttled) {
                        // On a 429, a non-fatal report is dropped at once; a fatal one is kept for
                        // retry until the third consecutive 429.
                        boolean fatal = YCrashReportUtil.parseReportSeverity(report) == YCrashSeverity.FATAL;
                        if (!fatal || sender.throttleCount >= 3) {
                            Log.debug("Deleting report due to throttling");
                            sender.deleteReport(report);
                        }
                    }
                }
                
                // If more reports are eligible, the next run is scheduled after the updated
                // retryDelay; with none left, the chain ends.
                if (YCrashReportSender.nextReportToSend(sender) != null) {
                    minDelay = sender.retryDelay;
                }
            }
            
            // Schedule next send
            
            if (minDelay > 0) {
                Log.debug("Next send attempt in %s seconds", minDelay / 1000);
                // A positive delay makes scheduleSend replace sendFuture even though this run's
                // future is not yet done.
                sender.scheduleSend(minDelay);
            }
        }
    }

    
    /**
     * Copies the directory, URLs and approval mode from the frozen config; a null crashes or
     * exceptions URL throws NullPointerException here.
     */
    public YCrashReportSender(@NonNull Application application,
                              @NonNull YCrashManagerConfig.FrozenConfig config,
                              @NonNull YCrashReportBuilder reportBuilder) {
        this.application = application;
        this.reportDir = config.reportDir;
        this.crashUrl = config.crashesURL();
        this.exceptionUrl = config.exceptionsURL();
        Objects.requireNonNull(this.crashUrl, "crashesURL is null");
        Objects.requireNonNull(this.exceptionUrl, "exceptionsURL is null");
        this.requireApproval = config.requireReportApproval;
        this.reportBuilder = reportBuilder;
        
        Log.info("THREAD_STATS_TAG %x", YCrashReportSender.THREAD_STATS_TAG);
    }
    
    /** Turns the previous run's native dumps into reports and sends the stored ones. */
    public final void sendSavedReports() {
        // Returns immediately; dump processing, cleanup and the first send happen on the new
        // thread.
        new StartupCleanupThread(this).start();
    }

    // Queued Exceptions Manager
    
    /** Builds and stores a report for {@code e} for later sending. */
    public final void enqueueException(@NonNull Throwable e,
                                       @NonNull YCrashSeverity severity,
                                       @Nullable Thread t) {
        // Fatal reports cancel the pending send without interrupting one already running and are
        // built on the caller's thread. Other reports go to the executor, and this method returns
        // at once.
        boolean urgent = severity.isFatal();
        Runnable reportQueueThread = new ReportQueueThread(e, severity, t);
        if (urgent) {
            // Cancel pending send, and do report build and queueing on this thread
            synchronized (sendLock) {
                if (sendFuture != null) {
                    sendFuture.cancel(false);
                }
            }
            
            // Run synchronously on this thread, to ensure the report is written at time of crash.
            reportQueueThread.run();
        } else {
            // Queue exception in separate thread, but don't interfere with uploading.
            executor.submit(reportQueueThread);
        }
    }
    
    /**
     * Keeps the listed reports whose executable bit is unset, the mark createReportTempFile leaves
     * on files awaiting approval.
     */
    @NonNull
    public String[] listUnapprovedReports() {
        @NonNull File dir = reportDir;
        ArrayList<String> keptNames = new ArrayList<>();
        for (String nameOnly : YCrashReportUtil.listReports(dir, true)) {
            File file = new File(dir, nameOnly);
            if (!file.canExecute()) {
                keptNames.add(nameOnly);
            }
        }
        return keptNames.toArray(new String[keptNames.size()]);
    }
    
    /**
     * Reads the layout createReportTempFile writes (int length, UTF content type, body) and hands
     * the rest to YCrashReportParser. Returns null if the file is missing or any read fails.
     */
    @Nullable
    public String prettyReport(String nameOnly) {
        FileInputStream inStream = null;
        {
            try {
                inStream = new FileInputStream(new File(reportDir, nameOnly));
            } catch (FileNotFoundException e) {
                // nop
            }
            if (inStream == null) return null;
        }
        try (DataInputStream binary = new DataInputStream(inStream)) {
            // Skip the payload length
            binary.readInt();
            String contentType = binary.readUTF();
            YCrashReportParser reportParser = new YCrashReportParser(binary, contentType);
            return reportParser.prettyString();
        } catch (IOException e) {
            Log.exception(e, "in YCrashReportSender.prettyReport(\"%s\")", nameOnly);
            return null;
        } finally {
            Util.safeClose(inStream);
        }
    }
    
    /**
     * Returns deleteFile's result; used for successful, throttled and unreadable reports.
     */
    public boolean deleteReport(String nameOnly) {
        Log.info("Deleting %s", nameOnly);
        File file = new File(reportDir, nameOnly);
        return YCrashReportUtil.deleteFile(file);
    }
    
    /** Returns whether the HadUncaughtException marker file existed; creates it when
     * {@code reportHappening} is true and deletes it otherwise.
     */
    public final boolean checkAndSetHadUncaughtException(boolean reportHappening) {
        //noinspection UnnecessaryLocalVariable
        @SuppressWarnings("UnnecessaryLocalVariable") @NonNull File dir = reportDir;
        // At startup it is called with false: an existing marker returns true and is deleted, so
        // the next startup sees false unless a report sets it again. With true, it creates the
        // marker if absent; failures are only logged.
        File fatalUsageFile = new File(dir, HAD_UNCAUGHT_EXCEPTION_FILE);
        
        boolean hadUncaughtException = fatalUsageFile.exists();
        if (reportHappening && !hadUncaughtException) {
            try {
                if (!fatalUsageFile.createNewFile()) {
                    Log.warn("Creating %s failed", fatalUsageFile);
                }
            } catch (IOException e) {
                Log.exception(e, "in YCrashReportUtil.checkAndSetHadUncaughtException");
            }
        } else if (hadUncaughtException && !reportHappening) {
            if (!fatalUsageFile.delete()) {
                Log.warn("Deleting %s failed", fatalUsageFile);
            }
        }
        
        return hadUncaughtException;
    }
    
    private void setLastSendTimestamp(long timestamp) {
        final @NonNull String PREF_NAME = "YCrashManagerPrefs";
        final @NonNull String PREF_LAST_REPORT_SENT_TIME = "LastReportSentTime";
        
        // Private preferences keep the last-send time across restarts; commit writes it
        // synchronously before the upload starts.
        SharedPreferences prefs = application.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREF_LAST_REPORT_SENT_TIME, timestamp);
        editor.commit();
    }
    
    private long getLastSendTimestamp() {
        final @NonNull String PREF_NAME = "YCrashManagerPrefs";
        final @NonNull String PREF_LAST_REPORT_SENT_TIME = "LastReportSentTime";
        
        SharedPreferences prefs = application.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns 0 when nothing was ever sent, which makes the first send immediate.
        return prefs.getLong(PREF_LAST_REPORT_SENT_TIME, 0);
    }
    
    public final void recordReportSent(String reportName) {
        final @NonNull String PREF_NAME = "YCrashManagerPrefs";
        final @NonNull String PREF_FATAL_COUNT = "FatalReportSentCount";
        final @NonNull String PREF_FATAL_EPOCH = "FatalReportSentEpoch";
        final @NonNull String PREF_NON_FATAL_COUNT = "NonFatalReportSentCount";
        final @NonNull String PREF_NON_FATAL_EPOCH = "NonFatalReportSentEpoch";
        
        // Fatal and non-fatal sends are counted under separate keys.
        boolean fatal = YCrashReportUtil.parseReportSeverity(reportName) == YCrashSeverity.FATAL;
        @NonNull String countKey = fatal ? PREF_FATAL_COUNT : PREF_NON_FATAL_COUNT;
        @NonNull String epochKey = fatal ? PREF_FATAL_EPOCH : PREF_NON_FATAL_EPOCH;
        
        SharedPreferences prefs = application.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long oldEpoch = prefs.getLong(epochKey, 0);
        // Day index in whole UTC days since the epoch. If the stored day equals today the count is
        // incremented; otherwise it resets to 1, e.g. a count of 5 stored for yesterday becomes 1.
        long todayEpoch = System.currentTimeMillis() / 86400000;
        int newCount = 1;
        if (oldEpoch == todayEpoch) {
            newCount += prefs.getInt(countKey, 0);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(countKey, newCount);
        editor.putLong(epochKey, todayEpoch);
        editor.commit();
    }
    
    // Send Thread Manager
    
    @Nullable public static String nextReportToSend(@NonNull YCrashReportSender sender) {
        // Returns the first report, in listReports order, whose severity class is still under
        // MAX_FINISHED_SIZE sends today. Non-executable files are skipped when approval is
        // required, and null means nothing may be sent now.
        File dir = sender.reportDir;
        boolean checkApproval = sender.requireApproval;
        String[] reports = YCrashReportUtil.listReports(dir, true);
        if (checkApproval) {
            ArrayList<String> approvedReports = new ArrayList<>(reports.length);
            for (String reportName : reports) {
                if (new File(dir, reportName).canExecute()) {
                    approvedReports.add(reportName);
                }
            }
            reports = approvedReports.toArray(new String[approvedReports.size()]);
        }
        for (String name : reports) {
            YCrashSeverity severity = YCrashReportUtil.parseReportSeverity(name);
            boolean fatal = severity == YCrashSeverity.FATAL;
            int sentCount = YCrashReportUtil.getSentReportCount(sender.application, fatal);
            if (sentCount < MAX_FINISHED_SIZE) {
                return name;
            }
        }
        return null;
    }
    
    /** Uploads a report; returns null if the report could not be read. */
    @Nullable
    private Response sendReport(@NonNull String nameOnly) {
        //noinspection UnnecessaryLocalVariable
        @SuppressWarnings("UnnecessaryLocalVariable") @NonNull File dir = reportDir;
        // Reads the same layout as prettyReport; fatal reports go to crashUrl and all others to
        // exceptionUrl.
        Log.info("Uploading %s", nameOnly);
        
        // Read report info - length, content type, body
        // Note: the body is streamed straight into the upload
        FileInputStream inStream = null;
        {
            try {
                inStream = new FileInputStream(new File(dir, nameOnly));
            } catch (FileNotFoundException e) {
                // nop
            }
            if (inStream == null) return null;
        }
        try (DataInputStream binary = new DataInputStream(inStream)) {
            
            // The stored length becomes the fixed streaming length, so it must equal the number of
            // body bytes that follow.
            int contentLength = binary.readInt();
            String contentType = binary.readUTF();
            boolean fatal = YCrashReportUtil.parseReportSeverity(nameOnly) == YCrashSeverity.FATAL;
            @NonNull URL url = fatal ? crashUrl : exceptionUrl;
            
            Log.debug("ReportURL is %s", url);
            
            // Upload the report
            Response response = postData(url, contentLength, contentType, binary);
            Log.info("Upload %s code=%s response=%s", nameOnly, response.statusCode, response.body);
            return response;
        } catch (IOException e) {
            Log.exception(e, "in YCrashReportSender.sendReport(\"%s\")", nameOnly);
            // Any IOException deletes the report, so a broken file is not retried. This includes
            // an InputStreamException thrown by postData while reading the body.
            deleteReport(nameOnly);
            return null;
        } finally {
            Util.safeClose(inStream);
        }
    }
    
    /**
     * Each stage returns an empty Response (statusCode -1) on a network-side failure, so only
     * input-stream read errors escape. The connection is disconnected in finally.
     */
    @NonNull
    public final Response postData(
            @NonNull URL url, int contentLength, @NonNull String contentType, @NonNull InputStream inputStream
    ) throws InputStreamException {
        HttpURLConnection uploadConnection = null;
        OutputStream outputStream = null;
        try {
            // Establish connection
            
            try {
                uploadConnection = (HttpURLConnection) url.openConnection();
                
                // Only a 20-second connect timeout is set; fixed-length streaming sends the body
                // without buffering it whole.
                uploadConnection.setConnectTimeout(20000);
                uploadConnection.setRequestProperty("Content-type", contentType);
                uploadConnection.setRequestProperty("User-Agent", "YCrashManager-Android/4.7.1");
                uploadConnection.setRequestProperty("connection", "close");
                uploadConnection.setDoOutput(true);
                uploadConnection.setFixedLengthStreamingMode(contentLength);
                
                outputStream = uploadConnection.getOutputStream();
            } catch (IOException e) {
                Log.exception(e, "establishing connection in YCrashReportSender.postData");
                return new Response();
            }
            
            // Write report body
            try {
                copyPostData(inputStream, outputStream);
            } catch (OutputStreamException e) {
                Log.exception(e, "in YCrashReportSender.copyPostData");
                return new Response();
            }
            // Closing here finishes the request body before the response is read; the close in
            // finally covers the early returns.
            Util.safeClose(outputStream);
            
            // Read the response
            try {
                return Response.fromConnection(uploadConnection);
            } catch (IOException e) {
                Log.exception(e, "in Response.fromConnection");
                return new Response();
            }
        } finally {
            Util.safeClose(outputStream);
            if (uploadConnection != null) {
                uploadConnection.disconnect();
            }
        }
    }
    
    public final void copyPostData(@NonNull InputStream bodyStream, @NonNull OutputStream outputStream)
            throws InputStreamException, OutputStreamException {
        // Copies in 4,096-byte chunks and wraps each IOException by side, so callers know whether
        // the file or the connection failed.
        byte[] buffer = new byte[4096];
        while (true) {
            int len;
            try {
                len = bodyStream.read(buffer);
            } catch (IOException e) {
                throw new InputStreamException(e);
            }
            // A read of 0 stops the copy, as does -1 at end of stream.
            if (len <= 0) break;
            try {
                outputStream.write(buffer, 0, len);
            } catch (IOException e) {
                throw new OutputStreamException(e);
            }
        }
    }
    
    /**
     * Pruning runs only after a successful save, under the same lock as the write.
     */
    public final void storeReportLocked(@Nullable MultipartForm form, @NonNull YCrashSeverity severity) {
        synchronized (saveLock) {
            if (saveReport(form, severity)) {
                YCrashReportUtil.pruneReports(reportDir, 3, 2);
            }
        }
    }
    
    /**
     * Returns false for a null form or any IO failure. The delete in finally cleans up a temp file
     * left by a failed rename; after a successful rename, the temp path no longer exists.
     */
    public final boolean saveReport(MultipartForm form, @NonNull YCrashSeverity severity) {
        if (form == null) {
            return false;
        }
        File tempFile = null;
        try {
            tempFile = createReportTempFile(form);
            
            File renamedFile = renameWithTimestamp(tempFile, severity);
            Log.info("Wrote %s (%s bytes)", renamedFile, renamedFile.length());
            return true;
        } catch (IOException e) {
            Log.exception(e, "in YCrashReportSender.saveReport");
            return false;
        } finally {
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }
    
    @NonNull
    public final File createReportTempFile(@NonNull MultipartForm form) throws IOException {
        File dir = reportDir;
        File tempFile;
        try {
            // createTempFile picks a unique .ytmp name in reportDir, so concurrent writes do not
            // collide before the rename.
            tempFile = File.createTempFile(YCrashReportUtil.filePrefix, ".ytmp", dir);
        } catch (IOException e) {
            Log.exception(e, "in YCrashReportUtil.createReportTempFile");
            tempFile = null;
        }
        if (tempFile == null) {
            throw new IOException("Creating temp file in " + dir + " failed");
        }
        
        try (
                FileOutputStream fileOut = new FileOutputStream(tempFile);
                DataOutputStream binary = new DataOutputStream(fileOut)
        ) {
            // Layout: a 4-byte length, a modified-UTF-8 content type, then the body; sendReport
            // and prettyReport read it back in this order.
            binary.writeInt(form.contentLength());
            binary.writeUTF(form.contentType());
            form.writeTo(binary);
        } catch (IOException e) {
            tempFile.delete();
            throw e;
        }
    
        // The executable bit is the approval mark. It is cleared when approval is required, and a
        // failure to clear it aborts the save; otherwise it is set and the result ignored.
        if (requireApproval) {
            // Files are not approved until explicitly approved for send.
            if (!YCrashReportUtil.setExecutableFlag(tempFile, false)) {
                tempFile.delete();
                throw new IOException("Setting " + tempFile + " to not approved failed");
            }
        } else {
            // Approve file immediately
            YCrashReportUtil.setExecutableFlag(tempFile, true);
        }
        
        return tempFile;
    }
    
    /** Renames to {timestamp}-{severity level}.ycmreport */
    @NonNull
    public final File renameWithTimestamp(@NonNull File tempFile, @NonNull YCrashSeverity severity) throws IOException {
        File dir = reportDir;
        String extension = ".ycmreport";
        String timestampPart = Long.toString(new GregorianCalendar().getTimeInMillis());
        // Example: millis 1000 and a severity whose level() is 3 give 1000-3.ycmreport; severity
        // is later parsed from this name, not from the content.
        String finalName = timestampPart + "-" + severity.level() + extension;
        File finalFile = new File(dir, finalName);
        // A failed rename throws, and saveReport's finally then deletes the temp file.
        if (!tempFile.renameTo(finalFile)) {
            throw new IOException("Renaming " + tempFile + " to " + finalFile + " failed");
        }
        return finalFile;
    }
    
    // Report filter and queue
    
    public Object prefsLock = new Object();
    /**
     * Serialises saveReport and pruning in storeReportLocked across the crashing thread, the
     * executor and the startup thread.
     */
    public Object saveLock = new Object();
    
    /**
     * A callback that throws is logged and ignored, so the report still proceeds. Only a true
     * result, or today's count for that severity class reaching MAX_FINISHED_SIZE, blocks it.
     */
    public final boolean shouldQueueReport(Throwable exception, @NonNull YCrashSeverity severity) {
        YCrashManagerCallback callback = YCrashManager.getCallback();
        if (exception != null && callback != null) {
            try {
                if (callback.isRedundantException(exception, severity)) {
                    Log.info("Not queueing %s report - YCrashManagerCallback.isRedundantException returned true", severity.levelName());
                    return false;
                }
            } catch (RuntimeException e) {
                Log.exception(e, "in YCrashManagerCallback.isRedundantException");
            }
        }
        
        boolean fatal = severity == YCrashSeverity.FATAL;
        int sentCount = YCrashReportUtil.getSentReportCount(application, fatal);
        if (sentCount >= MAX_FINISHED_SIZE) {
            Log.info("Not queueing %s report - maximum per day reached", severity.levelName());
            return false;
        }
        return true;
    }
    
    // A positive delay always reschedules; otherwise a send is only scheduled when none is pending
    public final void scheduleSend(final long initialDelay) {
        final @NonNull YCrashReportSender sender = this;
        final long minDelay = initialDelay;
        
        Runnable sendThread = new SendThread(sender);
        
        synchronized (sendLock) {
            // With delay 0, an unfinished send is kept and none is added; a positive delay
            // schedules a new one without cancelling the previous future.
            if ((sendFuture == null) || sendFuture.isDone() || (minDelay > 0)) {
                sendFuture = scheduler.schedule(sendThread, minDelay, TimeUnit.MILLISECONDS);
            }
        }
    }
}
