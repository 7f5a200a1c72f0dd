package com.yahoo.actorkit;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Root of the queue hierarchy: a named queue that may route its work through a target queue.
 */
public abstract class QueueBase {
    /** Marker run by runSync: once it has run, everything queued before it has been handled. */
    public static final Runnable SYNC_RUNNABLE = new Runnable() {
        @Override
        public void run() {
        }
    };

    public final String name;
    public QueueBase target;
    public final boolean concurrent;
    /** When set, runSync runs its marker on the calling thread through every target (see flush). */
    public boolean syncFlush;

    public QueueBase(String name, QueueBase target, boolean concurrent) {
        this.name = name;
        this.target = target;
        this.concurrent = concurrent;
    }

    public abstract Future<Void> runAsync(Runnable runnable);

    public abstract Future<Void> runAfter(Runnable runnable, long delayMS);

    public abstract void runSync(Runnable runnable);

    /** Called when a task of this queue has finished, so the next pending one can start. */
    public abstract void cleanupTask(Runnable task);

    /** Runs the runnable in a queue-specific context; false when this queue has none. */
    public abstract boolean wrapRunnable(Runnable target);

    /** Hands the runnable to the first target that wraps it, else runs it on the calling thread. */
    public void wrapNextRunnable(Runnable runnable) {
        for (QueueBase queue = target; queue != null; queue = queue.target) {
            if (queue.wrapRunnable(runnable)) {
                return;
            }
        }
        runnable.run();
    }

    /** Runs the given task now on the calling thread unless it has already started. */
    public void flush(FutureTask future) {
        future.run();
    }
}
