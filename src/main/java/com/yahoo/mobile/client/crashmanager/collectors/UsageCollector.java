/*
 * Reports this process's Java heap in use and its limit, taken from Runtime, and the usable and
 * total space of the data partition, all in bytes.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.os.Environment;

/**
 * Memory of this process and space of the data partition.
 */
public final class UsageCollector {

    private UsageCollector() {}

    public static long getMemoryBytesUsed() {
        Runtime runtime = Runtime.getRuntime();
        // Heap in use is the allocated heap minus its free part: 48 MB allocated with 16 MB free
        // gives 32 MB.
        return runtime.totalMemory() - runtime.freeMemory();
    }

    public static long getMemoryBytesTotal() {
        return Runtime.getRuntime().maxMemory();
    }

    public static long getDiskBytesFree() {
        return Environment.getDataDirectory().getUsableSpace();
    }

    public static long getDiskBytesTotal() {
        return Environment.getDataDirectory().getTotalSpace();
    }
}
