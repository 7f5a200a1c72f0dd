/*
 * Counts the transfer manager's force-refresh report toward its ForceRefreshTask's shared counter.
 * Both the status and the result integers are ignored. The increment that reaches exactly ten
 * queues the task's completionTask on the owner actor.
 */
package com.yahoo.uda.yi13n.impl;

import com.yahoo.uda.yi13n.internal.Callback;

public class TransferManagerRefreshCallback implements Callback.TMForceRefreshCallback {

    public final ForceRefreshTask task;

    public TransferManagerRefreshCallback(ForceRefreshTask task) {
        this.task = task;
    }

    @Override
    public void onCompleted(int status, int result) {
        Logger.d(YI13NImpl.TAG, "Callback from transfer manager triggered");
        synchronized (this.task.counter) {
            this.task.counter[0]++;
            if (this.task.counter[0] == 10) {
                this.task.owner.runAsync(this.task.completionTask);
            }
        }
    }
}
