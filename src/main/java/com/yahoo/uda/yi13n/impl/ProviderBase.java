package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Base class for all providers, providing some common functionality
 */
public abstract class ProviderBase extends Actor {
    /**
     * mData stays null until a subclass assigns it, and getData returns that null.
     */
    public final Properties mProperties;
    public List<Observer.OnDataChangeObserver> mObservers = new ArrayList<>();
    public DataCapsuleBase mData;
    public final Context mContext;

    public ProviderBase(final String name,
                        QueueBase workQueue,
                        final Properties properties,
                        final Context cxt) {
        super(name, workQueue);
        mProperties = properties;
        mContext = cxt;
    }

    /**
     * User may call this to add observers, who will get informed at the time data is received in
     * the provider and ready to consume.
     * <p>
     * User will get notified on a non-UI thread, so if UI updates are to be made, make sure
     * they happen on the UI thread only.
     *
     * @param observer the observer to add; null is ignored
     */
    public void addObserver(final Observer.OnDataChangeObserver observer) {
        if (observer == null) {
            return;
        }

        // runSync means the observer is registered before this method returns. The list is only
        // touched on the actor queue.
        runSync(new Runnable() {
            @Override
            public void run() {
                mObservers.add(observer);
            }
        });
    }

    /**
     * Force refresh of all internal states of the object
     */
    public void forceRefresh(final Callback.ForceRefreshCallback refreshCallback) {
        // The callback runs on the actor queue after updateData and always reports 0.
        runAsync(new Runnable() {
            @Override
            public void run() {
                updateData();
                if (refreshCallback != null) {
                    refreshCallback.onCompleted(0);
                }
            }
        });
    }

    /**
     * Get the current data stored
     *
     * @return
     *     A data capsule
     */
    public DataCapsuleBase getData() {
        // A one-element array lets the anonymous Runnable hand back a value. runSync ensures it is
        // filled before the return below.
        final DataCapsuleBase[] data = new DataCapsuleBase[1];
        runSync(new Runnable() {
            @Override
            public void run() {
                data[0] = mData;
            }
        });

        return data[0];
    }

    /**
     * Notify observers
     */
    public void notifyObservers() {
        final ProviderBase thiz = this;
        // this is always an async operation;
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Runs on the actor queue, the same place observers are added and removed. Each
                // observer receives the data current when this task runs, not when notify was
                // called.
                for (Observer.OnDataChangeObserver observer : mObservers) {
                    observer.onReceived(thiz, mData);
                }
            }
        });
    }

    /**
     * Update the data
     */
    public void updateData() {

    }

    /**
     * User may call this to remove observers, who will get informed at the time data is received in
     * the provider and ready to consume. User will get notified on
     * a non-UI thread, so if UI updates are to be made, make sure they happen on the UI thread
     * only.
     *
     * @param observer the observer to remove; null is ignored
     */

    public void removeObserver(final Observer.OnDataChangeObserver observer) {
        if (observer == null) {
            return;
        }

        // Only the first matching entry is removed.
        runSync(new Runnable() {
            @Override
            public void run() {
                mObservers.remove(observer);
            }
        });
    }

}
