/*
 * Counts the log-direct component's force-refresh report toward its ForceRefreshTask's shared
 * counter, locking on that counter. The increment that makes the count exactly ten queues
 * completionTask on the owner actor, and the status is unused.
 */
package com.yahoo.uda.yi13n.impl;

import com.yahoo.uda.yi13n.internal.Callback;

public class LogDirectRefreshCallback implements Callback.ForceRefreshCallback {
    public final ForceRefreshTask task;

    public LogDirectRefreshCallback(ForceRefreshTask task) {
        this.task = task;
    }

    @Override
    public void onCompleted(int status) {
        Logger.d("YI13NImpl", "Callback from Log Direct triggered");
        synchronized (task.counter) {
            task.counter[0]++;
            // all ten refresh callbacks have completed
            if (task.counter[0] == 10) {
                task.owner.runAsync(task.completionTask);
            }
        }
    }
}
