/*
 * Counts the lifecycle data provider's force-refresh report toward its ForceRefreshTask's counter
 * under that counter's lock. The tenth increment hands the task's completionTask to the owner
 * actor's queue, and the status is ignored.
 */
package com.yahoo.uda.yi13n.impl;

import com.yahoo.uda.yi13n.internal.Callback;

public class LifeCycleRefreshCallback implements Callback.ForceRefreshCallback {

    public final ForceRefreshTask task;

    public LifeCycleRefreshCallback(ForceRefreshTask task) {
        this.task = task;
    }

    @Override
    public void onCompleted(int status) {

        Logger.d("YI13NImpl", "Callback from lifecycle data provider triggered");
        synchronized (this.task.counter) {
            this.task.counter[0]++;
            if (this.task.counter[0] == 10) {
                this.task.owner.runAsync(this.task.completionTask);
            }
        }
    }
}
