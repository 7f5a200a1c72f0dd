/*
 * Reads the current process's /proc status file and pulls VmPeak, VmRSS and VmSize out of it as
 * byte counts. collectStatus returns the raw text. collectVmStatus opens the file as UTF-8 and
 * hands a reader to parseVmStatus, which tests every line against vmLinePattern. Failures are
 * logged rather than thrown, giving empty text or an all-zero VmStatus.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProcFileCollector {
    /**
     * Matches whole lines such as "VmRSS:   1234 kB", capturing the name suffix "RSS" and the
     * digits "1234". Lines with any other name, unit or trailing text are ignored.
     */
    public static final Pattern vmLinePattern =
            Pattern.compile("^Vm(Peak|RSS|Size):[\t ]*([0-9]+) kB$");

    public static class VmStatus {
        public final long bytesVmPeak;
        public final long bytesVmRSS;
        public final long bytesVmSize;

        public VmStatus(long bytesVmPeak, long bytesVmRSS, long bytesVmSize) {
            this.bytesVmPeak = bytesVmPeak;
            this.bytesVmRSS = bytesVmRSS;
            this.bytesVmSize = bytesVmSize;
        }
    }

    public static VmStatus parseVmStatus(BufferedReader r) throws IOException {
        // Fields missing from the input stay 0, and if a field appears twice the later line wins.
        long bytesVmPeak = 0;
        long bytesVmRSS = 0;
        long bytesVmSize = 0;

        String line;
        while ((line = r.readLine()) != null) {
            Matcher m = vmLinePattern.matcher(line);
            if (m.matches()) {
                String name = m.group(1);
                // For 1234 kB this gives 1234 * 1024 = 1263616 bytes. Digits beyond the range of
                // long make parseLong throw NumberFormatException, which is not an IOException.
                long bytes = Long.parseLong(m.group(2)) * 1024; // kB to bytes
                switch (name) {
                    case "Peak":
                        bytesVmPeak = bytes;
                        break;
                    case "RSS":
                        bytesVmRSS = bytes;
                        break;
                    case "Size":
                        bytesVmSize = bytes;
                        break;
                    default:
                        Log.warn("ProcFileCollector.parseVmStatus: unexpected name '%s'", name);
                }
            }
        }

        return new VmStatus(bytesVmPeak, bytesVmRSS, bytesVmSize);
    }

    public static File getStatusFile() {
        final int myPid = android.os.Process.myPid();
        // Uses this process's own id, so the path is /proc/<pid>/status for the calling process.
        File statusDir = new File("/proc/" + Integer.toString(myPid));
        return new File(statusDir, "status");
    }

    public static String collectStatus() {
        File statusFile = getStatusFile();
        ByteArrayOutputStream raw = new ByteArrayOutputStream(1024);
        try {
            Util.copyStreamsClosing(new FileInputStream(statusFile), raw);
        } catch (IOException e) {
            Log.exception(e, "in ProcFileCollector.collectStatus");
        }
        // After an IOException this holds whatever bytes were copied before the failure, possibly
        // none. toString decodes with the platform default charset.
        return raw.toString();
    }

    public static VmStatus collectVmStatus() {
        return collectVmStatus(getStatusFile());
    }

    public static VmStatus collectVmStatus(File statusFile) {
        VmStatus status = null;
        FileInputStream input = null;
        BufferedReader inputReader = null;
        try {
            input = new FileInputStream(statusFile);
            inputReader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            status = parseVmStatus(inputReader);
        } catch (IOException e) {
            Log.exception(e, "in ProcFileCollector.collectStatusParsed");
        } finally {
            Util.safeClose(inputReader);
            Util.safeClose(input);
        }
        // Callers never get null: a file that cannot be opened or read yields VmStatus(0, 0, 0).
        if (status != null) {
            return status;
        } else {
            return new VmStatus(0, 0, 0);
        }
    }
}
