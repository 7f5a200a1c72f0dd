/*
 * Holds the crash reporter's mutable settings and their snapshot for one run. Callers set the
 * public fields or chain the setters, then freeze copies every setting into a FrozenConfig, along
 * with the app id and a report directory under filesDir; later edits to the config leave that
 * snapshot unchanged. The snapshot builds the two post URLs from reportHost. Its string form
 * leaves out the app id and directory, and it is what isSameConfig compares and what the config's
 * own toString prints.
 */
package com.yahoo.mobile.client.share.crashmanager;

import com.yahoo.mobile.client.crashmanager.utils.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.EnumSet;

/**
 * What the crash reporter collects and where it posts reports. {@link #freeze} fixes the values
 * for one run.
 */
public class YCrashManagerConfig {

    /** The groups of system settings that fatal reports may include. */
    public enum SystemSettings { SYSTEM, SECURE, GLOBAL }

    /** Reports are posted to {reportHost}/crashes (fatal) and {reportHost}/exceptions (others). */
    public String reportHost = "http://localhost:8080";
    public boolean enableNative = false;
    public boolean requireReportApproval = false;
    public boolean registerPrivacyClient = false;
    public YCrashSeverity minimumReportingSeverity = YCrashSeverity.INFO;
    public boolean includeLogCat = true;
    public boolean includeCarrierName = true;
    public boolean includeLocaleName = true;
    public boolean includeDisplayDetails = false;
    public boolean includeEnvironmentDetails = false;
    public boolean includeSystemFeatureDetails = false;
    public boolean includeWebViewPackageInfo = false;
    /**
     * Must not be null, since freeze clones it.
     */
    public String[] includeBuildConfigDetails = new String[0];
    /**
     * Must not be null, since freeze copies it.
     */
    public EnumSet<SystemSettings> includeSystemSettings = EnumSet.noneOf(SystemSettings.class);

    public static YCrashManagerConfig defaultConfig() {
        return new YCrashManagerConfig();
    }

    /**
     * Setters return this so calls chain, as in
     * defaultConfig().setReportHost(h).setNativeReportingEnabled(true).
     */
    public YCrashManagerConfig setNativeReportingEnabled(boolean enabled) {
        this.enableNative = enabled;
        return this;
    }

    public YCrashManagerConfig setReportHost(String reportHost) {
        this.reportHost = reportHost;
        return this;
    }

    /** The values of this config for the app appId, with reports kept under filesDir. */
    public FrozenConfig freeze(String appId, File filesDir) {
        return new FrozenConfig(this, appId, filesDir);
    }

    @Override
    public String toString() {
        // Passes no app id or files dir, so no report directory is made just to print the
        // settings.
        return new FrozenConfig(this, null, null).toString();
    }

    public static final class FrozenConfig {
        public final String appId;
        public final File reportDir;
        public final String reportHost;
        public final boolean enableNative;
        public final boolean requireReportApproval;
        public final boolean registerPrivacyClient;
        public final YCrashSeverity minimumReportingSeverity;
        public final boolean includeLogCat;
        public final boolean includeCarrierName;
        public final boolean includeLocaleName;
        public final boolean includeDisplayDetails;
        public final boolean includeEnvironmentDetails;
        public final boolean includeSystemFeatureDetails;
        public final boolean includeWebViewPackageInfo;
        public final String[] includeBuildConfigDetails;
        public final EnumSet<SystemSettings> includeSystemSettings;

        FrozenConfig(YCrashManagerConfig c, String appId, File filesDir) {
            this.appId = appId;
            // With filesDir "/data/files" the reports go under "/data/files/ycrashmanager"; a null
            // filesDir leaves reportDir null.
            this.reportDir = filesDir != null ? new File(filesDir, "ycrashmanager") : null;
            // A directory that can't be made is only logged; reportDir keeps its value and the
            // snapshot is still built.
            if (reportDir != null && !reportDir.isDirectory() && !reportDir.mkdirs()) {
                Log.warn("Creating %s failed", reportDir);
            }
            this.reportHost = c.reportHost;
            this.enableNative = c.enableNative;
            this.requireReportApproval = c.requireReportApproval;
            this.registerPrivacyClient = c.registerPrivacyClient;
            this.minimumReportingSeverity = c.minimumReportingSeverity;
            this.includeLogCat = c.includeLogCat;
            this.includeCarrierName = c.includeCarrierName;
            this.includeLocaleName = c.includeLocaleName;
            this.includeDisplayDetails = c.includeDisplayDetails;
            this.includeEnvironmentDetails = c.includeEnvironmentDetails;
            this.includeSystemFeatureDetails = c.includeSystemFeatureDetails;
            this.includeWebViewPackageInfo = c.includeWebViewPackageInfo;
            // The array and the set are copied, so later changes to the config's mutable fields
            // don't reach the snapshot.
            this.includeBuildConfigDetails = c.includeBuildConfigDetails.clone();
            this.includeSystemSettings = EnumSet.copyOf(c.includeSystemSettings.isEmpty()
                    ? EnumSet.noneOf(SystemSettings.class) : c.includeSystemSettings);
        }

        public URL crashesURL() {
            return url("/crashes");
        }

        public URL exceptionsURL() {
            return url("/exceptions");
        }

        private URL url(String path) {
            try {
                return new URL(reportHost + path);
            } catch (MalformedURLException e) {
                Log.exception(e, "in YCrashManagerConfig: invalid reportHost %s", reportHost);
                return null;
            }
        }

        /** Whether config holds the same settings as this one (the app id aside). */
        public boolean isSameConfig(YCrashManagerConfig config) {
            // Compares string forms, so the report directory is ignored as well, and a setting
            // left out of toString would not count as a difference.
            return toString().equals(config.toString());
        }

        @Override
        public String toString() {
            // Every setting that should make two configs differ for isSameConfig has to appear in
            // this string.
            return "{reportHost=" + reportHost + ", enableNative=" + enableNative
                    + ", requireReportApproval=" + requireReportApproval
                    + ", registerPrivacyClient=" + registerPrivacyClient
                    + ", minimumReportingSeverity=" + minimumReportingSeverity
                    + ", includeLogCat=" + includeLogCat + ", includeCarrierName=" + includeCarrierName
                    + ", includeLocaleName=" + includeLocaleName + ", includeDisplayDetails=" + includeDisplayDetails
                    + ", includeEnvironmentDetails=" + includeEnvironmentDetails
                    + ", includeSystemFeatureDetails=" + includeSystemFeatureDetails
                    + ", includeWebViewPackageInfo=" + includeWebViewPackageInfo
                    + ", includeBuildConfigDetails=" + Arrays.toString(includeBuildConfigDetails)
                    + ", includeSystemSettings=" + includeSystemSettings + "}";
        }
    }
}
