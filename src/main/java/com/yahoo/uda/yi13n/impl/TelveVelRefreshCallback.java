/*
 * Counts the cookie provider's refresh report toward its ForceRefreshTask's shared counter. It
 * implements BCookieProvider.CompletionCallback, so it also receives the provider itself, which
 * goes unused like the status. The tenth increment queues completionTask on the owner actor.
 */
package com.yahoo.uda.yi13n.impl;

import com.yahoo.data.bcookieprovider.BCookieProvider;

public class TelveVelRefreshCallback implements BCookieProvider.CompletionCallback {

    public final ForceRefreshTask task;

    public TelveVelRefreshCallback(ForceRefreshTask task) {
        this.task = task;
    }

    @Override
    public void onCompleted(int status, BCookieProvider telveVelProvider) {

        Logger.d(YI13NImpl.TAG, "Callback from telvevel provider triggered");
        synchronized (this.task.counter) {
            this.task.counter[0]++;
            if (this.task.counter[0] == 10) {
                this.task.owner.runAsync(this.task.completionTask);
            }
        }
    }
}
