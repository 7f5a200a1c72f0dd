/*
 * Starts one round of force refreshes across ten components and lets overlapping requests share
 * its result. run() parks the caller's CompletionCallback in YI13NImpl's pending list. The task
 * that opens a round asks each component to refresh with a callback that holds this task. Those
 * callbacks raise the shared counter, and the tenth increment queues completionTask, which
 * notifies everyone in the list and clears it.
 */
package com.yahoo.uda.yi13n.impl;

import com.yahoo.uda.yi13n.YI13N;

import java.util.ArrayList;

/**
 * Runs on the actor queue. Only the caller that finds no pending list starts the ten
 * refreshes. Later callers join the list until completionTask clears it.
 */
public class ForceRefreshTask implements Runnable {
    public final YI13NImpl yi13nImpl;
    public final YI13N.CompletionCallback callback;
    /**
     * This one-element array is shared by all ten callbacks of a round and is also their lock.
     * Only the increment that makes it exactly 10 queues completionTask.
     */
    public final int[] counter;
    public final YI13NImpl owner;
    public final Runnable completionTask;

    public ForceRefreshTask(YI13NImpl yi13nImpl, YI13N.CompletionCallback callback, int[] counter, YI13NImpl owner, Runnable completionTask) {
        this.yi13nImpl = yi13nImpl;
        this.callback = callback;
        this.counter = counter;
        this.owner = owner;
        this.completionTask = completionTask;
    }

    @Override
    public void run() {
        // The pending list exists from the start of a round until completionTask clears it.
        boolean refreshInFlight = this.yi13nImpl.pendingCompletionCallbacks != null;
        if (this.yi13nImpl.pendingCompletionCallbacks == null) {
            this.yi13nImpl.pendingCompletionCallbacks = new ArrayList<YI13N.CompletionCallback>();
        }
        // A null callback still opens or joins a round, but nothing is added to the list for it.
        if (this.callback != null) {
            this.yi13nImpl.pendingCompletionCallbacks.add(this.callback);
        }

        // A task that joins returns without refreshing, so its own counter and completionTask are
        // never touched.
        if (refreshInFlight) {
            return;
        } else {
            this.yi13nImpl.lifeCycleDataProvider.forceRefresh(new LifeCycleRefreshCallback(this));
            this.yi13nImpl.deviceDataProvider.forceRefresh(new DeviceRefreshCallback(this));
            this.yi13nImpl.appDataProvider.forceRefresh(new AppRefreshCallback(this));
            this.yi13nImpl.reachabilityDataProvider.forceRefresh(new ReachabilityRefreshCallback(this));
            this.yi13nImpl.vNodeDataProvider.forceRefresh(new VNodeRefreshCallback(this));
            this.yi13nImpl.uploader.forceRefresh(new UploaderRefreshCallback(this));
            this.yi13nImpl.transferManager.forceRefresh(new TransferManagerRefreshCallback(this));
            this.yi13nImpl.locationDataProvider.forceRefresh(new LocationRefreshCallback(this));
            this.yi13nImpl.telveVelProvider.refresh(new TelveVelRefreshCallback(this));
            this.yi13nImpl.logDirect.forceRefresh(new LogDirectRefreshCallback(this));
        }
    }
}
