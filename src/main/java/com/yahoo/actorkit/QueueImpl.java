package com.yahoo.actorkit;

import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * A Queue which can schedule and execute multiple tasks at the same time. Queues are the primary
 * mechanism used by ActorKit to manage thread safety and they are designed specifically to meet
 * this requirement. Queues may be chained together so that one visibly is routed through another.
 * This is a feature called "cross queue scheduling" and it is the Queue equivalent of a thread safe
 * message call.
 *
 */
public class QueueImpl extends QueueBase {
    /**
     * Guarded by this queue's monitor; every access happens inside a synchronized block or method.
     */
    public final Deque<Task> pendingTasks = new LinkedList<Task>();

    /**
     * Task that is currently being executed; null if no task is being executed.
     */
    public Task activeTask;

    /**
     * Constructs a new QueueImpl instance.
     *
     * @param name        Queue name.
     * @param target      Target Queue.
     * @param concurrent  Concurrent execution flag.
     */
    public QueueImpl(String name, QueueBase target, boolean concurrent) {
        super(name, target, concurrent);
    }

    /**
     * Iterate over all pending Tasks and execute them; if this is a serial Queue, only 1 Task
     * will be executed at a time; otherwise, all Task instances will be executed immediately.
     */
    private synchronized void refresh() {
        // A concurrent queue starts everything pending. It stops at the first rejection, so later
        // tasks never overtake the rejected one.
        if (concurrent) {
            while (pendingTasks.size() > 0) {
                Task task = pendingTasks.remove();

                /*
                If the task has already completed, don't bother executing it.
                 */
                if (task.isDone()) {
                    continue;
                }

                // Set before onActive runs. In a concurrent queue it holds only the most recently
                // started task.
                activeTask = task;
                if (!onActive(task)) {
                    activeTask = null;
                    // Put back at the head so the retry keeps FIFO order.
                    pendingTasks.addFirst(task);
                    break;
                }
            }
        }
        else while ((activeTask == null) && (pendingTasks.size() > 0)) {
            Task task = pendingTasks.remove();

            /*
            If the task has already completed, don't bother executing it.
             */
            if (task.isDone()) {
                continue;
            }

            activeTask = task;
            if (!onActive(task)) {
                activeTask = null;
                pendingTasks.addFirst(task);
                break;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void cleanupTask(Runnable task) {
        // Clears the slot only if this task still holds it. The refresh after this starts the next
        // pending task.
        synchronized (this) {
            if (activeTask == task) {
                activeTask = null;
            }
        }

        /*
        Perform a refresh operation to see if there are any other jobs that need to be started.
         */
        refresh();
    }

    /**
     * Execute a task asynchronously; queues can override this method to perform custom scheduling
     * logic.
     *
     * @param task Task to execute.
     */
    public boolean onActive(Task task) {
        // With no target, the task is marked started but nothing here runs it; subclasses override
        // this to execute tasks.
        if (target != null) {
            target.runAsync(task);
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public Future<Void> runAfter(Runnable target, long delayMS) {
        Task task;

        if (target instanceof Task) {
            task = (Task)target;
        }
        else {
            // done() runs on completion or cancellation. It frees the serial slot and pulls the
            // next pending task.
            task = new Task(this, target) {
                @Override
                public void done() {
                    owner.cleanupTask(this);
                }
            };
        }

        if (this.target != null) {
            this.target.runAfter(task, delayMS);
        }

        return task;
    }

    /** {@inheritDoc} */
    @Override
    public Future<Void> runAsync(Runnable target) {
        Task task;

        if (target instanceof Task) {
            task = (Task)target;
        }
        else {
            task = new Task(this, target) {
                @Override
                public void done() {
                    owner.cleanupTask(this);
                }
            };
        }

        // Adding and refreshing under one lock keeps other threads from reordering or starting
        // tasks in between.
        synchronized (this) {
            pendingTasks.add(task);
            refresh();
        }

        return task;
    }

    /** {@inheritDoc} */
    @Override
    public void runSync(Runnable target) throws CancellationException {
        // A marker queued behind all pending work. It is a plain Task, and cleanupTask is called
        // for it only after target has been handled. While it stays active, a serial queue starts
        // nothing else.
        FutureTask future = new Task(this, SYNC_RUNNABLE);

        synchronized (this) {
            ((Deque) pendingTasks).add(future);
            refresh();
        }

        if (syncFlush) {
            QueueBase queue = this.target;

            while (queue != null) {
                queue.flush(future);
                queue = queue.target;
            }
        }

        // Interrupts and execution errors are swallowed and the wait is retried; only cancellation
        // reaches the caller.
        while (!future.isDone()) {
            try {
                future.get();
            }
            catch (CancellationException error) {
                throw error;
            }
            catch (Exception error) {
                /* eat it */
            }
        }

        // This class's wrapRunnable always returns false, so wrapNextRunnable receives target
        // unless a subclass overrides it.
        if (!wrapRunnable(target)) {
            wrapNextRunnable(target);
        }
        // Releases the marker's slot and starts whatever was queued behind it.
        cleanupTask(future);
    }

    @Override
    public boolean wrapRunnable(Runnable target) {
        return false;
    }
}
