/*
 * Manages crash report files in a directory. Their names carry a number and a severity level, such
 * as "17-50.ycmreport". listReports renames legacy ".ycrashreport" files into that form, then
 * lists the reports and sorts them with ReportNameComparator. pruneReports splits that sorted list
 * into fatal and other reports and deletes the lowest-numbered ones beyond the given limits. Other
 * helpers cache PackageInfo, read per-day sent counters from shared preferences and flip the
 * executable bit used as an approval marker. The shared static state, packageInfo and
 * migrationDone, is guarded by the class lock.
 */
package com.yahoo.mobile.client.share.crashmanager;

import app.strings.StringHelper;
import app.strings.UriBuilders;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.yahoo.mobile.client.crashmanager.collectors.PackageManagerCollector;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class YCrashReportUtil {

    public static final String[] auxiliaryFileExtensions;
    public static final Pattern reportPattern;
    public static final Pattern legacyReportPattern;
    public static final String filePrefix;
    public static final Pattern tempFilePattern;

    public static boolean packageInfoLoaded = false;
    public static PackageInfo packageInfo;
    public static boolean migrationDone = false;

    static {
        auxiliaryFileExtensions = new String[]{".ycmb", ".yctx"};
        // Group 1 is the report number and group 2 the severity level, for example
        // "17-50.ycmreport" gives 17 and 50.
        reportPattern = Pattern.compile(StringHelper.newBuilder("^(\\d+)-(\\d+)").append(Pattern.quote(".ycmreport")).append("$").toString());
        // Matches legacy names such as "17.ycrashreport" or "17-hx.ycrashreport". Group 2 is
        // non-null only for the "-hx" form.
        legacyReportPattern = Pattern.compile(StringHelper.newBuilder("^(\\d+)(-hx)?").append(Pattern.quote(".ycrashreport")).append("$").toString());
        // This is fixed at class load with the current process id, for example pid 1234 gives
        // "ycm-1234-".
        filePrefix = StringHelper.newBuilder("ycm-").append(android.os.Process.myPid()).append("-").toString();
        // This matches any "ycm-" name ending in ".ytmp", whatever process id follows the prefix.
        tempFilePattern = Pattern.compile(StringHelper.newBuilder("^ycm-.*").append(Pattern.quote(".ytmp")).append("$").toString());
    }

    public YCrashReportUtil() {}

    public static boolean deleteFile(final File file) {
        Log.debug("Deleting %s", file);
        if (file.delete()) {
            return true;
        }
        Log.warn("Deleting %s failed", file);
        return false;
    }

    /**
     * Deletes the first size - n entries, so the list must already be ordered oldest first. For
     * example, 5 names with n = 3 delete entries 0 and 1. When n is at least the size, nothing is
     * deleted.
     */
    public static void deleteOldest(final File file, final List<String> list, final int n) {
        for (int i = 0, size = list.size(); i < size - n; ++i) {
            deleteFile(new File(file, list.get(i)));
        }
    }

    public static synchronized PackageInfo getCachedPackageInfo(Context context) {
        // The flag, rather than a null check, makes a null result from the collector get cached
        // too, so it is not looked up again.
        if (!packageInfoLoaded) {
            packageInfo = PackageManagerCollector.getPackageInfo(context);
            packageInfoLoaded = true;
        }

        return packageInfo;
    }

    /**
     * fatal chooses the fatal or non-fatal counter. The count is returned only when its stored day
     * equals today's day number. For example, 172800000 ms is day 2. Any other day gives 0.
     */
    public static int getSentReportCount(final Context context, final boolean fatal) {
        final String countKey = fatal ? "FatalReportSentCount" : "NonFatalReportSentCount";
        final String epochKey = fatal ? "FatalReportSentEpoch" : "NonFatalReportSentEpoch";
        final SharedPreferences sharedPreferences = context.getSharedPreferences("YCrashManagerPrefs", 0);

        // The count only applies to the current day (days since the epoch).
        if (sharedPreferences.getLong(epochKey, 0L) == System.currentTimeMillis() / 86400000L) {
            return sharedPreferences.getInt(countKey, 0);
        }

        return 0;
    }

    public static String[] listReports(final File file, final boolean highestSeverityFirst) {
        synchronized (YCrashReportUtil.class) {
            // migrationDone is set before each pass and cleared whenever a rename succeeds, so the
            // next call runs another pass. Once a pass renames nothing, migration is skipped for
            // the rest of the process.
            if (!YCrashReportUtil.migrationDone) {
                YCrashReportUtil.migrationDone = true;

                for (final String next : Util.listDir(file, ".ycrashreport")) {
                    final String migrateReportName = migrateReportName(next);
                    if (migrateReportName == null) {
                        Log.warn("migrateOldReportNames - invalid old name name: %s", next);
                    } else if (new File(file, next).renameTo(new File(file, migrateReportName))) {
                        Log.verbose("migrateOldReportNames: %s -> %s", next, migrateReportName);
                        YCrashReportUtil.migrationDone = false;
                    } else {
                        Log.warn("migrateOldReportNames failed to rename %s to %s", next, migrateReportName);
                    }
                }
            }
        }

        // Listing and sorting happen outside the lock. Only the migration step is serialized.
        final String[] listDir = Util.listDir(file, ".ycmreport");
        Arrays.sort(listDir, new ReportNameComparator(highestSeverityFirst));
        return listDir;
    }

    /**
     * Keeps the newest maxFatal fatal and maxNonFatal other reports. Names with no parseable
     * severity count as non-fatal. In the non-fatal list, lower levels sort first and are deleted
     * first.
     */
    public static void pruneReports(final File file, final int maxFatal, final int maxNonFatal) {
        // With ascending order, each list is sorted by level and then by number, lowest first. So
        // 4 fatal reports numbered 1 to 4 with maxFatal 2 lose 1 and 2.
        final String[] listReports = listReports(file, false);
        final ArrayList<String> fatalReports = new ArrayList<>(listReports.length);
        final ArrayList<String> nonFatalReports = new ArrayList<>(listReports.length);

        for (final String s : listReports) {
            if (parseReportSeverity(s) == YCrashSeverity.FATAL) {
                fatalReports.add(s);
            } else {
                nonFatalReports.add(s);
            }
        }

        deleteOldest(file, fatalReports, maxFatal);
        deleteOldest(file, nonFatalReports, maxNonFatal);
    }

    /**
     * Builds the number, a dash, the level and ".ycmreport". For example "17-hx.ycrashreport" maps
     * to level 20 (INFO) and "17.ycrashreport" to level 50 (FATAL). Names that do not match return
     * null.
     */
    public static String migrateReportName(final String s) {
        final Matcher matcher = legacyReportPattern.matcher(s);
        if (!matcher.matches()) {
            return null;
        }

        final String group = matcher.group(1);
        YCrashSeverity severity;
        if (matcher.group(2) != null) {
            severity = YCrashSeverity.INFO;
        } else {
            severity = YCrashSeverity.FATAL;
        }

        return UriBuilders.concatWithSeparator(group, "-").append(severity.level()).append(".ycmreport").toString();
    }

    public static YCrashSeverity parseReportSeverity(final String s) {
        final Matcher matcher = reportPattern.matcher(s);
        if (matcher.matches()) {
            // NumberFormatException is a subclass of IllegalArgumentException, so an unknown level
            // such as 25 and a level too large for int both end up returning null.
            try {
                return YCrashSeverity.fromLevel(Integer.parseInt(matcher.group(2)));
            } catch (IllegalArgumentException ex) {
                Log.exception(ex, "in reportSeverity");
            }
        }
        return null;
    }

    // The executable bit of a report file marks its approval.
    public static boolean setExecutableFlag(final File file, final boolean executable) {
        Log.debug("Setting %s approval to %s", file, executable);
        if (file.setExecutable(executable)) {
            return true;
        }
        Log.warn("Setting %s approval to %s failed", file, executable);
        return false;
    }

    /**
     * Orders by level, descending when mHighestSeverityFirst is set and ascending otherwise, and
     * breaks ties by number ascending. If either name fails to match or parse, it falls back to
     * plain string order.
     */
    public static class ReportNameComparator implements Comparator<String>, Serializable {

        public final boolean mHighestSeverityFirst;

        public ReportNameComparator(final boolean mHighestSeverityFirst) {
            this.mHighestSeverityFirst = mHighestSeverityFirst;
        }

        public static int compareLongs(final long n, final long n2) {
            if (n < n2) {
                return -1;
            }
            if (n == n2) {
                return 0;
            }

            return 1;
        }

        public final int compareResults(final MatchResult matchResult, final MatchResult matchResult2) {
            // Numbers are parsed as long, and a value beyond long range throws
            // NumberFormatException, which compare catches.
            final long number1 = Long.parseLong(matchResult.group(1));
            final long number2 = Long.parseLong(matchResult2.group(1));
            final int level1 = Integer.parseInt(matchResult.group(2));
            final int level2 = Integer.parseInt(matchResult2.group(2));
            if (level1 == level2) {
                return compareLongs(number1, number2);
            }

            if (this.mHighestSeverityFirst) {
                return -compareLongs(level1, level2);
            }

            return compareLongs(level1, level2);
        }

        @Override
        public int compare(final String s, final String s2) {
            final Matcher matcher = YCrashReportUtil.reportPattern.matcher(s);
            final Matcher matcher2 = YCrashReportUtil.reportPattern.matcher(s2);

            try {
                if (matcher.matches() && matcher2.matches()) {
                    return compareResults(matcher.toMatchResult(), matcher2.toMatchResult());
                }
            } catch (IllegalStateException | NumberFormatException ex) {
                Log.exception(ex, "in reportNameComparator (%s, %s)", s, s2);
            }

            return s.compareTo(s2);
        }
    }
}
