package com.yahoo.actorkit;

import java.util.TimerTask;
import java.util.concurrent.FutureTask;

/**
 * A unit of work owned by a queue. A delayed task keeps its timer so that cancelling the task
 * also stops the timer.
 */
public class Task extends FutureTask<Void> {
    public final QueueBase owner;
    private TimerTask timerTask;

    public Task(QueueBase owner, Runnable runnable) {
        super(runnable, null);
        this.owner = owner;
    }

    public synchronized void setTimerTask(TimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    protected void done() {
        TimerTask timer;
        synchronized (this) {
            timer = timerTask;
        }
        if (timer != null && isCancelled()) {
            timer.cancel();
        }
    }
}
