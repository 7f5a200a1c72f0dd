/*
 * Inspects a native crash dump file. getDumpFileType reads the first four bytes to tell a binary
 * minidump from a text microdump, and collectStackTraceDigest hashes a microdump's text into a hex
 * string. Both methods open and close their own stream and log an IOException instead of throwing
 * it.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reads the native crash dumps left by the previous run: a binary minidump ("MDMP") or a text
 * microdump.
 */
public final class DumpFileCollector {

    public enum DumpFileType { MINIDUMP, MICRODUMP, UNKNOWN }

    private DumpFileCollector() {}

    public static DumpFileType getDumpFileType(File dumpFile) {
        byte[] head = new byte[4];
        FileInputStream in = null;
        try {
            in = new FileInputStream(dumpFile);
            // If the first read returns fewer than four bytes, as with a shorter file, the file is
            // not taken as a minidump and falls through to the length check.
            if (in.read(head) == 4 && "MDMP".equals(new String(head, StandardCharsets.US_ASCII))) {
                return DumpFileType.MINIDUMP;
            }
        } catch (IOException e) {
            Log.exception(e, "in DumpFileCollector.getDumpFileType");
            return DumpFileType.UNKNOWN;
        } finally {
            Util.safeClose(in);
        }
        // Any other non-empty file counts as a microdump; an empty file is UNKNOWN, and so is one
        // that can't be opened or read.
        return dumpFile.length() > 0 ? DumpFileType.MICRODUMP : DumpFileType.UNKNOWN;
    }

    /**
     * SHA-1 of the microdump's lines, leaving out the stack memory lines ("S ..."), which differ
     * between two runs of one crash.
     */
    public static String collectStackTraceDigest(File dumpFile) {
        BufferedReader reader = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            reader = new BufferedReader(new FileReader(dumpFile));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("S ")) {
                    // Each kept line is fed as UTF-8 without its line break.
                    digest.update(Util.toUtf8(line));
                }
            }
            return Util.toHexString(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.exception(e, "in DumpFileCollector.collectStackTraceDigest");
            // Null means no digest could be made, because the file could not be read or SHA-1 was
            // not available.
            return null;
        } finally {
            Util.safeClose(reader);
        }
    }
}
