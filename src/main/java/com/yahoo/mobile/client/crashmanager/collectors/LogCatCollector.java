package com.yahoo.mobile.client.crashmanager.collectors;

import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.IOException;
import java.io.InputStream;

/**
 * The tail of the device log for one process, read with the logcat command.
 */
public final class LogCatCollector {

    private static final int MAX_BYTES = 64 * 1024;

    private LogCatCollector() {}

    public static String collectLogCatForPid(int pid) {
        return tail(runLogCat("logcat", "-d", "-v", "threadtime", "-t", "500", "--pid=" + pid));
    }

    /**
     * After a native crash the process is gone, so the log is read whole and its lines of that
     * pid are kept.
     */
    public static String collectLogCatAfterNativeCrashForPid(int pid) {
        String all = runLogCat("logcat", "-d", "-v", "threadtime", "-t", "2000");
        if (all == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String pidField = " " + pid + " ";
        for (String line : all.split("\n")) {
            if (line.contains(pidField)) {
                sb.append(line).append('\n');
            }
        }
        return tail(sb.toString());
    }

    private static String runLogCat(String... command) {
        InputStream in = null;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            in = process.getInputStream();
            return Util.readStream(in, Integer.MAX_VALUE);
        } catch (IOException e) {
            Log.warn("%s in LogCatCollector", e);
            return null;
        } finally {
            Util.safeClose(in);
        }
    }

    /** The last MAX_BYTES characters of the log, which hold the lines nearest the crash. */
    private static String tail(String log) {
        return log == null || log.length() <= MAX_BYTES ? log : log.substring(log.length() - MAX_BYTES);
    }
}
