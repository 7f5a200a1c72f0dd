/*
 * Provides one process-wide scheduled thread pool behind a lazily created shared instance. Every
 * task handed to it is wrapped so that an exception it throws is caught on the worker and posted
 * through UiThreadUtils.runOnUiThread to be thrown there, instead of being kept only in the
 * Future. Runnable wrappers also report each successful run's elapsed time to optional duration
 * statistics. stop shuts the pool down and clears the instance, so the next getInstance builds a
 * new pool.
 */
package com.yahoo.mobile.client.share.util;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThreadPoolExecutorSingleton implements ScheduledExecutorService {
    /**
     * Processor count plus one, e.g. 5 threads on a 4-core device; a ScheduledThreadPoolExecutor
     * keeps a fixed pool of this many core threads.
     */
    public static final int corePoolSize =  Runtime.getRuntime().availableProcessors() + 1;

    public ScheduledThreadPoolExecutor executor;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    public volatile static ThreadPoolExecutorSingleton instance = null;
    /**
     * Null disables timing; ThrowingRunnable reads it once into a local so a concurrent disable
     * cannot cause a NullPointerException mid-run.
     */
    public NamedDurationSummaryStats durationStats;

    public class ThrowingRunnable implements Runnable {

        public Runnable delegate;

        public ThrowingRunnable(@NonNull Runnable delegate) {
            this.delegate = delegate;
        }

        @Override
        public void run() {
            try {
                // Only runs that finish normally are timed; a throwing run skips the stats.
                final long start = SystemClock.elapsedRealtime();
                delegate.run();
                NamedDurationSummaryStats stats = durationStats;
                if (stats != null) {
                    final long end = SystemClock.elapsedRealtime();
                    long durationMillis = end - start;
                    stats.accept(delegate, durationMillis);
                }
            } catch (final Exception e) {
                UiThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The throw keyword only satisfies the compiler; rethrow itself always
                        // throws the original exception.
                        throw this.<RuntimeException>rethrow(e);
                    }

                    // Rethrows the original exception unwrapped, even if it is checked
                    @SuppressWarnings("unchecked")
                    private <X extends Throwable> RuntimeException rethrow(Throwable thrown) throws X {
                        throw (X) thrown;
                    }
                });
            }
        }
    }

    /**
     * On failure the wrapped exception is posted for throwing and call returns null, so the Future
     * yields null instead of an ExecutionException; no timing is recorded for callables.
     */
    public class ThrowingCallable<T> implements Callable<T> {

        public Callable<T> delegate;

        public ThrowingCallable(@NonNull Callable<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public T call() throws Exception {
            try {
                return delegate.call();
            } catch (final Exception e) {
                UiThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        throw new RuntimeException(e);
                    }
                });
            }
            return null;
        }
    }

    @NonNull
    public final <T> List<Callable<T>> wrapCallables(@Nullable Collection<? extends Callable<T>> callables) {
        if (callables == null) {
            return new ArrayList<>(0);
        }

        ArrayList<Callable<T>> r = new ArrayList<>(callables.size());
        for (Callable<T> callable : callables) {
            r.add(new ThrowingCallable<T>(Objects.requireNonNull(callable, "Callable null")));
        }
        return r;
    }

    public ThreadPoolExecutorSingleton() {
        executor = new ScheduledThreadPoolExecutor(
                corePoolSize, new NamedThreadFactory("ThreadPoolExecutorSingleton-ThreadPool"));
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists.
     */
    public static ThreadPoolExecutorSingleton getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolExecutorSingleton.class) {
                if (instance == null) {
                    instance = new ThreadPoolExecutorSingleton();
                }
            }
        }
        return instance;
    }

    /**
     * Enabling keeps existing stats instead of replacing them; context is used only when they are
     * first created.
     */
    public void enableDurationStats(Context context, boolean enable) {
        if (durationStats == null && enable) {
            durationStats = new NamedDurationSummaryStats(context, "Stats-ThreadPool");
        } else if (!enable) {
            durationStats = null;
        }
    }

    public void execute(Runnable command) {
        // The null check runs on the caller's thread, so a null command fails at submission, not
        // on the worker.
        executor.execute(new ThrowingRunnable(Objects.requireNonNull(command, "Runnable null")));
    }

    public boolean awaitTermination(long timeoutMillis,
            TimeUnit unit) throws InterruptedException {
        return executor.awaitTermination(timeoutMillis, unit);
    }

    public <T> List<Future<T>> invokeAll(
            Collection<? extends Callable<T>> t)
                    throws InterruptedException {
        return executor.invokeAll(wrapCallables(t));
    }

    public <T> List<Future<T>> invokeAll(
            Collection<? extends Callable<T>> t, long timeout, TimeUnit unit)
                    throws InterruptedException {

        ArrayList<Callable<T>> runnables = new ArrayList<>(t.size());
        for (Callable<T> runnable : t) {
            runnables.add(new ThrowingCallable<T>(Objects.requireNonNull(runnable, "Callable null")));
        }

        return executor.invokeAll(runnables, timeout, unit);
    }

    public <T> T invokeAny(Collection<? extends Callable<T>> t)
            throws InterruptedException, ExecutionException {
        // A failing callable returns null instead of throwing, so invokeAny can accept it as the
        // successful result null.
        return executor.invokeAny(wrapCallables(t));
    }

    public <T> T invokeAny(Collection<? extends Callable<T>> t,
            long timeout, TimeUnit unit)
                    throws InterruptedException, ExecutionException, TimeoutException {
        return executor.invokeAny(wrapCallables(t), timeout, unit);
    }

    public boolean isShutdown() {
        return executor.isShutdown();
    }

    public boolean isTerminated() {
        return executor.isTerminated();
    }

    public void shutdown() {
        executor.shutdown();
    }

    public List<Runnable> shutdownNow() {
        return executor.shutdownNow();
    }

    /**
     * Clearing instance makes getInstance build a new pool; callers still holding this object keep
     * a pool that has been shut down.
     */
    public void stop() {
        synchronized (ThreadPoolExecutorSingleton.class) {
            if (instance != null) {
                executor.shutdownNow();
                try {
                    executor.awaitTermination(500, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    if (Log.sLogLevel < 6) {
                        Log.e("ThreadPoolExecutorSingleton", "Error while stopping the thread pool", e);
                    }
                }
                instance = null;
            }
        }
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(new ThrowingCallable<T>(Objects.requireNonNull(task, "Callable null")));
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return executor.submit(new ThrowingRunnable(Objects.requireNonNull(task, "Runnable null")), result);
    }

    @Override
    public Future<?> submit(Runnable task) {
        return executor.submit(new ThrowingRunnable(Objects.requireNonNull(task, "Runnable null")));
    }

    public NamedDurationSummaryStats getDurationStats() {
        return durationStats;
    }

    /**
     * Tasks given straight to this pool bypass the wrappers, so their exceptions are not posted
     * and their durations are not recorded.
     */
    public ThreadPoolExecutor getThreadPoolExecutor() {
        return executor;
    }

    @Override
    @NonNull
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        return executor.schedule(
                new ThrowingRunnable(
                        Objects.requireNonNull(command, "Runnable null")), delay, unit);
    }

    @NonNull
    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        return executor.schedule(
                new ThrowingCallable<>(
                        Objects.requireNonNull(callable, "Callable null")), delay, unit);
    }

    @NonNull
    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        // Since the wrapper catches exceptions, one failing run does not stop later periodic runs,
        // as a thrown exception otherwise would.
        return executor.scheduleAtFixedRate(
                new ThrowingRunnable(
                        Objects.requireNonNull(command, "Runnable null")), initialDelay, period, unit);
    }

    @NonNull
    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return executor.scheduleWithFixedDelay(
                new ThrowingRunnable(
                        Objects.requireNonNull(command, "Runnable null")), initialDelay, delay, unit);
    }
}
