/*
 * Gathers log text for a crash report, either from a named file or, when no name is given, from a
 * logging buffer reached by reflection. collectLogFile picks the source and falls back to an empty
 * reader when that source cannot be opened. It then joins the lines it has added to a
 * BoundedLinkedList sized by the caller. fetchLoggingBuffer runs its reflective lookup on a
 * one-thread executor, so a slow or blocked buffer holds the caller for at most three seconds.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;

import com.yahoo.mobile.client.crashmanager.utils.BoundedLinkedList;
import com.yahoo.mobile.client.crashmanager.utils.Util;
import com.yahoo.mobile.client.share.logging.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Retrieve the last N lines of a log file. */
public final class LogFileCollector {

    public static String fetchLoggingBuffer() throws FileNotFoundException {
        // Fetch the buffer reflectively, with a timeout.
        Callable<String> task = new Callable<String>() {
            @Override
            public String call() throws Exception {
                try {
                    // Touch the logging class so it is loaded and initialized.
                    String prefsId = Log.PREFS_ID_DEBUG_LOGS;
                    // getLogBuffer is static, so it is invoked with a null receiver. A null result
                    // makes the next line throw NullPointerException, which the catch below turns
                    // into FileNotFoundException.
                    Object bufferRef = Log.class.getMethod("getLogBuffer").invoke(null);
                    Object buffer = bufferRef.getClass().getMethod("readLogs").invoke(bufferRef);
                    // A non-String result throws ClassCastException, which is not caught here and
                    // reaches the waiting caller wrapped in an ExecutionException.
                    return (String) buffer;
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | NullPointerException e) {
                    throw new FileNotFoundException("LoggingFIFOBuffer not available");
                }
            }
        };

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> future = executor.submit(task);

        try {
            // Blocks at most 3000 ms. Any exception thrown by the task, including the
            // FileNotFoundException above, arrives wrapped in ExecutionException. So a missing
            // buffer ends in the same "timed out" FileNotFoundException as a real timeout.
            String result = future.get(3000, TimeUnit.MILLISECONDS);
            // Lets the single worker thread end once the result is in, so a successful call leaves
            // no running executor behind.
            executor.shutdown();
            return result;
        } catch (CancellationException | ExecutionException | TimeoutException e) {
            // Handled below.
        } catch (InterruptedException e) {
            // Cancel the future and re-set the interruption flag.
            com.yahoo.mobile.client.crashmanager.utils.Log.warn("Interrupted while waiting on LoggingFIFOBuffer");
            future.cancel(true);
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }

        // Reached after a timeout, a task failure or an interruption. cancel(true) interrupts a
        // worker still stuck in the reflective call, and shutdownNow stops the executor.
        future.cancel(true);
        executor.shutdownNow();
        com.yahoo.mobile.client.crashmanager.utils.Log.warn("LoggingFIFOBuffer timed out");
        throw new FileNotFoundException("LoggingFIFOBuffer timed out");
    }

    public static String collectLogFile(Context context, String logFile, int length) {
        final BoundedLinkedList<String> lines = new BoundedLinkedList<>(length);
        BufferedReader reader;

        // Open the log: a path containing '/' is read directly, any other name
        // is opened from this app's internal storage.
        try {
            // An empty name reads the logging buffer. If that buffer is unavailable or times out,
            // its FileNotFoundException is caught below just like a missing file.
            if (Util.isEmpty(logFile)) {
                // By default, return the LoggingBuffer output.
                String buffer = fetchLoggingBuffer();
                reader = new BufferedReader(new StringReader(buffer));
            } else if (logFile.contains("/")) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile)));
            } else {
                reader = new BufferedReader(new InputStreamReader(context.openFileInput(logFile)));
            }
        } catch (FileNotFoundException e) {
            com.yahoo.mobile.client.crashmanager.utils.Log.warn("log file not found: '%s'", logFile);
            // Fail gracefully with an empty log.
            reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(new byte[0])));
        }

        // Each line gets its newline back, since readLine strips it. On an IOException part way
        // through, the lines already added are still returned.
        try {
            String line = reader.readLine();
            while (line != null) {
                lines.add(line + '\n');
                line = reader.readLine();
            }
        } catch (IOException e) {
            com.yahoo.mobile.client.crashmanager.utils.Log.exception(e, "in LogFileCollector.collectLogFile");
        } finally {
            Util.safeClose(reader);
        }
        return lines.toString();
    }
}
