/*
 * Lazily created, process-wide executor that runs privacy work off the calling thread. The first
 * execute call builds the pool under the class lock, and every later call reuses it.
 */
package com.quatador.mobile.privacy;

import androidx.annotation.NonNull;

import app.strings.StringHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class PrivacyThreadPool {
    public static PrivacyThreadPool instance;
    public final ExecutorService executor;
    /**
     * Suffix for the next thread name, so threads are named PrivacyThreadPoolUtil-0, -1 and so on.
     * The synchronized factory method keeps the increment from racing.
     */
    public int threadCount;

    public PrivacyThreadPool() {
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public synchronized Thread newThread(@NonNull Runnable runnable) {
                return new Thread(runnable, StringHelper.newBuilder("PrivacyThreadPoolUtil-")
                        .append(threadCount++).toString());
            }
        };
        // Core size is the processor count plus one, so a 4-core device gets 5 threads, created as
        // tasks arrive.
        executor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() + 1, factory);
    }

    /**
     * Use for executing privacy util asynchronous operation in a background thread.
     *
     * @param runnable the runnable to be executed
     */
    public static void execute(@NonNull Runnable runnable) {
        try {
            if (instance == null) {
                synchronized (PrivacyThreadPool.class) {
                    if (instance == null) {
                        instance = new PrivacyThreadPool();
                    }
                }
            }
            // If the executor rejects the runnable, the exception is swallowed below and the task
            // never runs.
            instance.executor.execute(runnable);
        } catch (RejectedExecutionException ignored) {

        }
    }
}
