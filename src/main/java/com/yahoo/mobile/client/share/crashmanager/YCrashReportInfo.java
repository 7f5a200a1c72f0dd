/*
 * Holds the data for one crash report as public, mutable strings and JSON values, filled in
 * through a Builder. fromThrowable creates a builder for report type "java_stacktrace_v2", records
 * device data and the current time, then fills exceptionInfo and stackTraceDigest. For each of
 * those two values it asks the registered callback first and falls back to ExceptionCollector when
 * there is no callback, the callback throws a RuntimeException or it returns null. Every Builder
 * method writes into the one report the builder owns and returns the same builder, so calls chain.
 * Collector failures are logged and leave the field null rather than abort the report.
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.yahoo.mobile.client.crashmanager.collectors.ExceptionCollector;
import com.yahoo.mobile.client.crashmanager.collectors.InstallationCollector;
import com.yahoo.mobile.client.crashmanager.collectors.LogCatCollector;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * reportType and uuid are fixed at construction. Every other field starts null and stays null
 * until a builder method or a caller sets it, so readers must treat each one as optional.
 */
class YCrashReportInfo {

    public final String reportType;
    public String severityName;
    public final String uuid;

    public String timestamp;
    public String appStartTime;
    public String carrier;
    public String diskBytesFree;
    public String diskBytesTotal;
    public String memoryBytesTotal;
    public String memoryBytesUsed;
    public String memoryBytesVmPeak;
    public String memoryBytesVmRSS;
    public String memoryBytesVmSize;
    public String networkType;
    public String osName;
    public String screenSize;
    public String uptime;
    public String versionCode;
    public String versionName;

    public String bootTime;
    public String locationInfo;

    public String stackTraceDigest;

    public String processId;
    public String userId;
    public String sessionId;
    public JSONArray extraArray;

    public String installationId;
    public String timeZone;
    public String language;
    public String locale;
    public JSONObject exceptionInfo;
    public String logCat;
    public String memoryClass;
    public String deviceBrand;
    public String cpuAbi;
    public String deviceModel;
    public String deviceProduct;
    public String osVersion;
    public String packageName;

    public String uncaught;
    public String caught;
    public String breadcrumbs;
    public String threadDetails;
    public String logFile;
    public String configurationDetails;
    public String googlePlayServicesAvailability;
    public String osBuildDetails;
    public String buildConfigDetails;
    public String displayDetails;
    public String environmentDetails;
    public JSONArray webViewPackageInfo;
    public String systemFeatureDetails;
    public String systemSettingDetails;

    /**
     * The uuid comes from Util here, so it is already set before any builder method runs.
     */
    private YCrashReportInfo(String reportType) {
        this.reportType = reportType;
        this.uuid = Util.getRandomUuidString();
    }

    public static Builder fromThrowable(Context context, Throwable t) {
        Builder builder = new Builder(context, "java_stacktrace_v2");
        builder.collectDeviceInfo();
        // The timestamp is taken when the report is built, not when the throwable was created.
        builder.report.timestamp = Util.toIso8601String(new Date());
        YCrashReportInfo yCrashReportInfo = builder.report;
        JSONObject exceptionInfo = null;
        // The callback may be absent. Any RuntimeException it throws is logged and treated the
        // same as a null result.
        YCrashManagerCallback yCrashManagerCallback = YCrashManager.getCallback();
        if (yCrashManagerCallback != null) {
            try {
                exceptionInfo = yCrashManagerCallback.getExceptionInfo(t);
            } catch (RuntimeException e) {
                Log.exception(e, "in YCrashManagerCallback.getExceptionInfo");
            }
        }
        // A null here, whether the callback returned it or threw, sends control to the default
        // collector. If that also throws, exceptionInfo is stored as null.
        if (exceptionInfo == null) {
            try {
                exceptionInfo = ExceptionCollector.collectExceptionInfo(t);
            } catch (RuntimeException e) {
                Log.exception(e, "in ExceptionCollector.collectExceptionInfo");
            }
        }
        yCrashReportInfo.exceptionInfo = exceptionInfo;
        String stackTraceDigest = null;
        // The digest uses the same callback-then-collector order as exceptionInfo. The callback is
        // looked up again, so it is whatever is registered at this point.
        YCrashManagerCallback digestCallback = YCrashManager.getCallback();
        if (digestCallback != null) {
            try {
                stackTraceDigest = digestCallback.getStackTraceDigest(t);
            } catch (RuntimeException e) {
                Log.exception(e, "in YCrashManager.getStackTraceDigest()");
            }
        }
        if (stackTraceDigest == null) {
            try {
                stackTraceDigest = ExceptionCollector.collectStackTraceDigest(t);
            } catch (RuntimeException e) {
                Log.exception(e, "in ExceptionCollector.collectStackTraceDigest()");
            }
        }
        yCrashReportInfo.stackTraceDigest = stackTraceDigest;
        return builder;
    }

    /**
     * Owns one report and the Context used for device and package lookups. Methods change that
     * report in place, so everyone holding the builder sees the same object through report.
     */
    public static final class Builder {

        public final Context context;
        public final YCrashReportInfo report;

        Builder(Context context, String reportType) {
            this.context = context;
            this.report = new YCrashReportInfo(reportType);
        }

        /**
         * A failed installation id lookup is logged and stored as null, and the Build values and
         * package name below are still recorded. Calling this again overwrites all of these
         * fields.
         */
        public Builder collectDeviceInfo() {
            YCrashReportInfo reportInfo = this.report;
            Context context = this.context;
            String installationId = null;
            try {
                installationId = InstallationCollector.installationId(context);
            } catch (RuntimeException e) {
                Log.exception(e, "in YCrashReportInfo.getInstallationId");
            }
            reportInfo.installationId = installationId;
            this.report.deviceBrand = Build.BRAND;
            this.report.cpuAbi = Build.CPU_ABI;
            this.report.deviceModel = Build.MODEL;
            this.report.deviceProduct = Build.PRODUCT;
            this.report.osVersion = Build.VERSION.RELEASE;
            this.report.packageName = this.context.getPackageName();
            return this;
        }

        public Builder setAppContext(YCrashContext.ContextInfo contextInfo) {
            // Numeric process, disk and memory figures are stored as decimal strings, for example
            // diskBytesFree 1048576 becomes "1048576". contextInfo must not be null, because its
            // fields are read directly.
            this.report.appStartTime = Util.toIso8601String(contextInfo.appStartTime);
            this.report.processId = Integer.toString(contextInfo.appProcessId);
            this.report.diskBytesFree = Long.toString(contextInfo.diskBytesFree);
            this.report.diskBytesTotal = Long.toString(contextInfo.diskBytesTotal);
            this.report.memoryBytesTotal = Long.toString(contextInfo.memoryBytesTotal);
            this.report.memoryBytesUsed = Long.toString(contextInfo.memoryBytesUsed);
            this.report.memoryBytesVmPeak = Long.toString(contextInfo.memoryBytesVmPeak);
            this.report.memoryBytesVmRSS = Long.toString(contextInfo.memoryBytesVmRSS);
            this.report.memoryBytesVmSize = Long.toString(contextInfo.memoryBytesVmSize);
            return this;
        }

        /**
         * pid is the process id. A negative value skips collection and leaves logCat unchanged.
         */
        public Builder attachLogCat(int pid) {
            if (pid >= 0) {
                YCrashReportInfo reportInfo = this.report;
                String logCat = null;
                final boolean isNativeCrash;
                // Only the types "minidump" and "microdump" use the after-native-crash collector.
                // Every other type, including "java_stacktrace_v2", uses the plain per-pid
                // collector.
                if ("minidump".equals(reportInfo.reportType) || "microdump".equals(reportInfo.reportType)) {
                    isNativeCrash = true;
                } else {
                    isNativeCrash = false;
                }
                try {
                    if (isNativeCrash) {
                        logCat = LogCatCollector.collectLogCatAfterNativeCrashForPid(pid);
                    } else {
                        logCat = LogCatCollector.collectLogCatForPid(pid);
                    }
                } catch (RuntimeException e) {
                    Log.exception(e, "in YCrashReportInfo.getLogCat");
                }
                // This is assigned even when collection threw, so a failed attempt replaces any
                // earlier logCat with null.
                reportInfo.logCat = logCat;
            }
            return this;
        }

        public Builder setSeverity(YCrashSeverity yCrashSeverity) {
            // Only the name is stored, for example FATAL gives "fatal". A null severity throws
            // NullPointerException.
            this.report.severityName = yCrashSeverity.levelName();
            return this;
        }

        public Builder setPackageInfo(PackageInfo packageInfo) {
            // A null packageInfo leaves versionCode and versionName as they were. The version code
            // is stored as a decimal string.
            if (packageInfo != null) {
                this.report.versionCode = Integer.toString(packageInfo.versionCode);
                this.report.versionName = packageInfo.versionName;
            }
            return this;
        }
    }
}
