package com.yahoo.actorkit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * An object whose work runs one task at a time, in order, on a shared target queue.
 */
public class Actor extends QueueImpl {

    public Actor(String name, QueueBase queue) {
        super(name, queue, false);
    }

    /** A task of this actor that frees its slot when it finishes, as runAsync's own tasks do. */
    Task newTask(Runnable runnable) {
        return new Task(this, runnable) {
            @Override
            protected void done() {
                super.done();
                owner.cleanupTask(this);
            }
        };
    }

    /** Makes a queue whose work waits until resume() and then runs on this actor, in order. */
    public DeferredQueue createDeferredQueue(String name) {
        return new DeferredQueue(name, this);
    }

    /**
     * Holds work until resume(); from then on hands it straight to its actor.
     */
    public static class DeferredQueue {
        public final String name;
        private final Actor actor;
        private List<Task> held = new ArrayList<Task>();

        DeferredQueue(String name, Actor actor) {
            this.name = name;
            this.actor = actor;
        }

        public Future<Void> runAsync(Runnable runnable) {
            synchronized (this) {
                if (held != null) {
                    Task task = actor.newTask(runnable);
                    held.add(task);
                    return task;
                }
            }
            return actor.runAsync(runnable);
        }

        /** Runs the runnable on the actor and waits; while suspended it waits for resume(). */
        public void runSync(Runnable runnable) {
            Future<Void> future;
            synchronized (this) {
                if (held == null) {
                    future = null;
                } else {
                    Task task = actor.newTask(runnable);
                    held.add(task);
                    future = task;
                }
            }
            if (future == null) {
                actor.runSync(runnable);
                return;
            }
            while (!future.isDone()) {
                try {
                    future.get();
                } catch (java.util.concurrent.CancellationException error) {
                    throw error;
                } catch (java.util.concurrent.ExecutionException error) {
                    Throwable cause = error.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (Exception error) {
                    /* wait again */
                }
            }
        }

        public void resume() {
            List<Task> tasks;
            synchronized (this) {
                tasks = held;
                held = null;
            }
            if (tasks != null) {
                for (Task task : tasks) {
                    actor.runAsync(task);
                }
            }
        }
    }
}
