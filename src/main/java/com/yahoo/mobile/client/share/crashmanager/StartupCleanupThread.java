/*
 * Turns native dump files left by an earlier run into queued fatal reports, then tidies the report
 * directory and starts sending. A .dmp file becomes a report only if its sibling context file
 * loads and records the installed version code. Breadcrumbs are added when present, and the dump
 * and its auxiliary files are deleted whether or not a report was queued. The sender's hasPending
 * flag is then set and startupLatch released before the slower orphan and temp-file sweeps, and
 * scheduleSend(0) runs last.
 */
package com.yahoo.mobile.client.share.crashmanager;

import app.strings.StringHelper;

import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.crashmanager.collectors.DumpFileCollector;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.MultipartForm;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Queues reports for native dump files of previous runs, removes stale files
 * and then starts sending.
 */
class StartupCleanupThread extends Thread {

    /**
     * Shared with the caller; run reads its directory, builder and config, and updates hasPending
     * and the latch.
     */
    @NonNull
    public final YCrashReportSender sender;

    public StartupCleanupThread(@NonNull YCrashReportSender sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        // Cleanup and startup
        boolean hadUncaughtException = sender.checkAndSetHadUncaughtException(false);

        // Process native dumps
        String[] dumpFileNames = Util.listDir(sender.reportDir, ".dmp");
        // The call above passes false, so the previous run's uncaught-exception marker is read and
        // deleted before any dump is handled.
        for (String nameOnly : dumpFileNames) {
            File dumpFile = new File(sender.reportDir, nameOnly);

            // Check that the report can be queued, before processing the dump file
            if (sender.shouldQueueReport(null, YCrashSeverity.FATAL)) {
                // Reached only while today's fatal-send count is under the limit; the null
                // exception skips the redundancy callback. Dumps that fail this check are still
                // deleted below.
                YCrashReportBuilder reportBuilder = sender.reportBuilder;
                File contextFile = new File(StringHelper.appendFilePath(dumpFile, new StringBuilder(), ".yctx"));
                YCrashContext crashContext = null;
                // A missing, unreadable or malformed context file leaves crashContext null, which
                // drops this dump's report instead of ending the loop.
                if (contextFile.exists()) {
                    try {
                        crashContext = new YCrashContext(contextFile);
                    } catch (FileNotFoundException e) {
                        crashContext = null;
                    } catch (RuntimeException e) {
                        Log.exception(e, "while loading %s", contextFile);
                        crashContext = null;
                    }
                }
                YCrashContext.ContextInfo contextInfo = crashContext != null ? crashContext.snapshot() : null;

                MultipartForm form;
                if (contextInfo == null) {
                    Log.info("Not queuing native crash (missing context): %s", dumpFile);
                    form = null;
                } else {
                    // A missing PackageInfo gives -1, so only a context that also recorded -1
                    // matches; e.g. context 41 against installed 42 drops the dump.
                    PackageInfo packageInfo = reportBuilder.packageInfo;
                    int versionCode = packageInfo != null ? packageInfo.versionCode : -1;
                    if (contextInfo.appVersionCode != versionCode) {
                        Log.info("Not queuing native crash (mismatched versionCode): %s", dumpFile);
                        form = null;
                    } else {
                        // Breadcrumbs are optional: a missing or failing file only leaves
                        // breadcrumbsText null, and the report is still built.
                        File breadcrumbsFile = new File(StringHelper.appendFilePath(dumpFile, new StringBuilder(), ".ycmb"));
                        YCrashBreadcrumbs breadcrumbs = null;
                        if (breadcrumbsFile.exists()) {
                            try {
                                breadcrumbs = new YCrashBreadcrumbs(breadcrumbsFile);
                            } catch (FileNotFoundException e) {
                                breadcrumbs = null;
                            } catch (RuntimeException e) {
                                Log.exception(e, "while loading %s", breadcrumbsFile);
                                breadcrumbs = null;
                            }
                        }
                        String breadcrumbsText = breadcrumbs != null ? breadcrumbs.toString() : null;

                        Application application = reportBuilder.application;
                        DumpFileCollector.DumpFileType dumpFileType;
                        try {
                            dumpFileType = DumpFileCollector.getDumpFileType(dumpFile);
                        } catch (RuntimeException e) {
                            Log.exception(e, "in YCrashReportInfo.getDumpFileType");
                            dumpFileType = DumpFileCollector.DumpFileType.UNKNOWN;
                        }

                        YCrashReportInfo.Builder builder;
                        // Only a recognised minidump skips the stack-trace digest. Every other
                        // type, including the UNKNOWN fallback, is labelled microdump and gets a
                        // digest, null on failure. Both branches take their timestamp from the
                        // dump's modification time.
                        if (dumpFileType == DumpFileCollector.DumpFileType.MINIDUMP) {
                            builder = new YCrashReportInfo.Builder(application, "minidump");
                            builder.collectDeviceInfo();
                            builder.report.timestamp = Util.toIso8601String(dumpFile.lastModified());
                        } else {
                            builder = new YCrashReportInfo.Builder(application, "microdump");
                            builder.collectDeviceInfo();
                            builder.report.timestamp = Util.toIso8601String(dumpFile.lastModified());
                            String stackTraceDigest;
                            try {
                                stackTraceDigest = DumpFileCollector.collectStackTraceDigest(dumpFile);
                            } catch (RuntimeException e) {
                                Log.exception(e, "in YCrashReportInfo.getStackTraceDigest(File)");
                                stackTraceDigest = null;
                            }
                            builder.report.stackTraceDigest = stackTraceDigest;
                        }
                        builder.report.uncaught = "true";
                        builder.setSeverity(YCrashSeverity.FATAL);
                        builder.report.breadcrumbs = breadcrumbsText;
                        builder.setAppContext(contextInfo);
                        builder.setPackageInfo(reportBuilder.packageInfo);
                        // The crashed run's process id comes from the stored context; -1 is passed
                        // when logcat is off.
                        builder.attachLogCat(reportBuilder.config.includeLogCat ? contextInfo.appProcessId : -1);

                        try {
                            form = reportBuilder.buildForm(builder.report, contextInfo, dumpFile);
                        } catch (RuntimeException e) {
                            Log.exception(e, "in YCrashReportBuilder._buildForm");
                            form = null;
                        }
                    }
                }
                if (form != null) {
                    sender.storeReportLocked(form, YCrashSeverity.FATAL);
                }
            }

            // Delete dump file and all related crash intermediate files
            YCrashReportUtil.deleteFile(dumpFile);
            // Because deletion happens here whether or not a report was queued, each dump is
            // processed at most once.
            for (String extraExtension : YCrashReportUtil.auxiliaryFileExtensions) {
                File crashExtraFile = new File(StringHelper.appendFilePath(dumpFile, new StringBuilder(), extraExtension));
                YCrashReportUtil.deleteFile(crashExtraFile);
            }
        }

        // Remember whether the previous run crashed
        boolean anyDumpsFound = dumpFileNames.length > 0;
        // True when the previous run left the marker or any dump existed, even if none of those
        // dumps was queued.
        sender.hasPending = hadUncaughtException || anyDumpsFound;
    
        // Released after native reports are stored but before the sweeps below, so waiters do not
        // wait on the sweeps.
        sender.startupLatch.countDown();

        // Clean bad files and delete old temp files from previous runs
        File reportDir = sender.reportDir;

        // Delete related files whose base file no longer exists
        for (String extension : YCrashReportUtil.auxiliaryFileExtensions) {
            // The name with its extension split off, split[0], is taken as the base file; if that
            // file no longer exists, the auxiliary file is deleted.
            for (String name : Util.listDir(reportDir, extension)) {
                String[] split = Util.splitExt(name);
                if (!new File(reportDir, split[0]).exists()) {
                    YCrashReportUtil.deleteFile(new File(reportDir, name));
                }
            }
        }

        // Delete all temp files over one hour old
        final long oneHourInMillis = 60L * 60 * 1000;
        // Age counts from last modification: a temp file last written 61 minutes ago (3,660,000
        // ms) is deleted, while one at 59 minutes is kept.
        long now = System.currentTimeMillis();
        for (String name : Util.listDir(reportDir, YCrashReportUtil.tempFilePattern)) {
            File tempFile = new File(reportDir, name);
            long fileAge = now - tempFile.lastModified();
            if (fileAge > oneHourInMillis) {
                YCrashReportUtil.deleteFile(tempFile);
            }
        }

        // Start sending queued reports
        sender.scheduleSend(0L);
    }
}
