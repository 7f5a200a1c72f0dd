/*
 * Runs submitted work on one named worker thread and keeps only the latest submission: every
 * submit or execute first cancels the task still pending or running from the previous call, then
 * stores the new Future in currentTask. The synchronized submit and execute methods are the only
 * writers of currentTask, and cancelCurrentTask reads it. Lifecycle calls pass straight to the
 * wrapped executor, and stop combines shutdownNow with a bounded wait.
 */
package com.yahoo.mobile.client.share.util;

import com.yahoo.mobile.client.share.logging.Log;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 *  This class manages threading and will cancel the current task
 *  if another task is submitted
 *  This is different from ThreadPoolExecutorSingleton which makes
 *  all synchronous tasks asynchronous instead of serializing them
 */
public class SerializedSingleTaskExecutor implements ExecutorService {
    /**
     * Serves as the log tag in stop and as the suffix of every worker thread name built in the
     * constructor.
     */
    public static final String className 
            = SerializedSingleTaskExecutor.class.getName();
    public static final String threadPoolName = className + "_ThreadPool";
    public ExecutorService executor;
    /**
     * Future of the most recent submission; null until the first submit or execute, then replaced
     * on each one.
     */
    public Future<?> currentTask;

    public SerializedSingleTaskExecutor(String name) {
        // A single worker thread; submitting a new task cancels the running one

        executor = Executors.newSingleThreadExecutor(
                new NamedThreadFactory(name+"_"+threadPoolName));
    }

    /**
     * Returns true only when the latest task was still pending or running and cancel succeeded.
     * cancel(true) interrupts the worker if the task has started, so a running task stops early
     * only if it reacts to interruption.
     */
    public boolean cancelCurrentTask() {
        if (currentTask != null && !currentTask.isDone()) {
            return currentTask.cancel(true);
        } 
        return false;
    }

    @Override
    public synchronized void execute(Runnable command) {
        // Cancelling must come before currentTask is overwritten, otherwise the previous Future
        // would be lost and could not be cancelled later.
        cancelCurrentTask();
        // Uses submit instead of executor.execute so a Future exists for the next call to cancel.
        currentTask = executor.submit(command);
    }

    @Override
    public boolean awaitTermination(long timeoutMillis, 
            TimeUnit unit) throws InterruptedException {
        return executor.awaitTermination(timeoutMillis, unit);
    }

    // Not supported, always returns null
    @Override
    public <T> List<Future<T>> invokeAll(
            Collection<? extends Callable<T>> t) 
                    throws InterruptedException {
        return null;
    }

    // Not supported, always returns null
    @Override
    public <T> List<Future<T>> invokeAll(
            Collection<? extends Callable<T>> t, long timeout, 
            TimeUnit unit)
            throws InterruptedException {
        return null;
    }

    // Not supported, always returns null
    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> t)
            throws InterruptedException, ExecutionException {
        return null;
    }

    // Not supported, always returns null
    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> t, 
            long timeout, TimeUnit unit) 
                    throws InterruptedException, ExecutionException, TimeoutException {
        return null;
    }

    @Override
    public boolean isShutdown() {
        return executor.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return executor.isTerminated();
    }

    @Override
    public void shutdown() {
        executor.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return executor.shutdownNow();
    }

    public void stop() {
        executor.shutdownNow();
        try {
            // The boolean result of awaitTermination is not checked, so stop can return after 500
            // ms while the worker thread is still running.
            executor.awaitTermination(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            if (Log.sLogLevel <= 6) {
                Log.e(className, "Error while stopping the thread pool", e);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> Future<T> submit(Callable<T> task) {
        cancelCurrentTask();
        currentTask = executor.submit(task);
        // The unchecked cast holds because executor.submit(Callable<T>) returns a Future<T>;
        // storing it in currentTask only drops the type parameter.
        return (Future<T>)currentTask;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> Future<T> submit(Runnable task, T result) {
        cancelCurrentTask();
        // Same cast reasoning as the Callable overload: submit(task, result) yields a Future<T>
        // whose value is result once the task completes.
        currentTask = executor.submit(task, result);
        return (Future<T>)currentTask;
    }

    @Override
    public synchronized Future<?> submit(Runnable task) {
        cancelCurrentTask();
        currentTask = executor.submit(task);
        return currentTask; 
    }
}
