package com.yahoo.actorkit;

import java.util.concurrent.Future;

/**
 * A queue that contains no predefined means of scheduled execution. It is intended to be derived
 * from and used as the basis for more complex queues.
 *
 */
public class Queue extends QueueImpl implements IQueue {
    /**
     * Construct a Queue instance.
     *
     * @param name       Queue name.
     * @param target     Target Queue (not used; the Queue is always created without a target).
     * @param concurrent Concurrent execution flag.
     */
    public Queue(String name, QueueBase target, boolean concurrent) {
        // The target argument is ignored and null is always passed up, so a Queue never forwards
        // work to another queue.
        super(name, null, concurrent);
    }

    /**
     * Execute the provided Runnable in the future.
     *
     * @param runnable  Runnable to be executed.
     * @param delayMS   Delay before execution begins.
     * @return Future instance that can be used to monitor execution status.
     */
    @Override
    public Future<Void> runAfter(Runnable runnable, long delayMS) {
        // With no target, the inherited runAfter only wraps the Runnable and returns it. Nothing
        // is scheduled unless a subclass such as ExecutorQueue overrides this.
        return super.runAfter(runnable, delayMS);
    }

    /**
     * Execute a provided Runnable in a thread safe manner by adding it to the Queue.
     *
     * @param runnable  Runnable instance to execute.
     * @return Future instance that can be used to monitor execution status.
     */
    @Override
    public Future<Void> runAsync(Runnable runnable) {
        return super.runAsync(runnable);
    }

    /**
     * Execute a provided Runnable in a thread safe manner.
     *
     * @param runnable  Runnable instance to execute.
     */
    @Override
    public void runSync(Runnable runnable) {
        super.runSync(runnable);
    }
}
