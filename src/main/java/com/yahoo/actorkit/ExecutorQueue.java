package com.yahoo.actorkit;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A Queue which executes tasks using an Executor instance.
 *
 */
public class ExecutorQueue extends Queue {
    /**
     * The global timer used for runAfter timers.
     */
    public static Timer timer = new Timer("ExecutorQueue Global Timer", true);

    /**
     * The Executor instance used for scheduling executions.
     */
    public Executor executor;

    /**
     * Construct an ExecutorQueue instsance with an internal Executor instances.
     * @param name Queue's name.
     * @param maxThreads Maximum number of threads the internal ThreadPoolExecutor can use.
     */
    public ExecutorQueue(String name, int maxThreads) {
        super(name, null, true);

        // The work queue holds four tasks per allowed thread; for example, maxThreads 10 gives 40
        // slots. The value must be positive, or ArrayBlockingQueue throws.
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(maxThreads * 4);
        // The core size is fixed at 8, so a maxThreads below 8 makes this constructor throw
        // IllegalArgumentException. Threads above the core size exit after one idle second.
        executor = new ThreadPoolExecutor(8, maxThreads, 1000, TimeUnit.MILLISECONDS, queue);
    }

    /**
     * Construct an ExecutorQueue instance using an existing Executor.
     * @param executor Pre-existing Executor instance.
     * @param name Queue's name.
     */
    public ExecutorQueue(Executor executor, String name) {
        super(name, null, true);
        this.executor = executor;
    }

    /**
     * Attempt to schedule a Task for execution in the internal Executor queue; this method is
     * called when pending Tasks are refreshed.
     * @param task Task to be executed.
     * @return true if the task could be executed and false otherwise.
     */
    @Override
    public synchronized boolean onActive(final Task task) {
        boolean result;
        try {
            // Once the bounded queue is full and every thread is busy, execute throws. Returning
            // false makes refresh put the task back at the head and try again later.
            executor.execute(task);
            result = true;
        }
        catch (Exception error) {
            result = false;
        }
        return result;
    }

    /**
     * Schedule the execution of a Runnable using a global Timer and the Queue's Executor.
     * @param target    Runnable to be executed.
     * @param delayMS   Number of milliseconds to wait before execution begins.
     * @return A Future instance that can be used to monitor the execution status.
     */
    @Override
    public Future<Void> runAfter(Runnable target, long delayMS) {
        Task task;

        if (target instanceof Task) {
            task = (Task)target;
        }
        else {
            task = new Task(this, target);
        }

        final Task taskCopy = task;
        // The shared timer only hands the task to its owner's runAsync, so the task's own work
        // never runs on the timer thread.
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                taskCopy.owner.runAsync(taskCopy);
            }
        };
        task.setTimerTask(timerTask);
        timer.schedule(timerTask, delayMS);
        return task;
    }
}
