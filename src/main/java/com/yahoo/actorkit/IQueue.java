package com.yahoo.actorkit;

import java.util.concurrent.Future;

/**
 * The scheduling surface shared by every queue: run now in order, run later, or run and wait.
 */
public interface IQueue {
    Future<Void> runAsync(Runnable runnable);

    Future<Void> runAfter(Runnable runnable, long delayMS);

    void runSync(Runnable runnable);
}
