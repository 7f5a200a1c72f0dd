/*
 * Counts the device data provider's force-refresh report toward its ForceRefreshTask's shared
 * counter. The increment that reaches exactly ten queues completionTask on the owner actor, and
 * the status value plays no part.
 */
package com.yahoo.uda.yi13n.impl;

import com.yahoo.uda.yi13n.internal.Callback;

public class DeviceRefreshCallback implements Callback.ForceRefreshCallback {

    public final ForceRefreshTask task;

    public DeviceRefreshCallback(ForceRefreshTask task) {
        this.task = task;
    }

    @Override
    public void onCompleted(int status) {

        Logger.d("YI13NImpl", "Callback from device data provider triggered");
            synchronized (this.task.counter) {
            this.task.counter[0]++;
            if (this.task.counter[0] == 10) {
                this.task.owner.runAsync(this.task.completionTask);
            }
        }
    }
}
