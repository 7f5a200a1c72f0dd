/*
 * Base lifecycle for an observer of one remote path that keeps the latest value and hands it to a
 * listener. start turns the observer on and calls observe unless it is already observing; stop
 * turns it off and calls unObserve; abort drops the listener, stops if needed and marks the
 * observer so that start refuses it from then on. Subclasses override observe and unObserve to
 * attach and detach their remote listeners, calling super to keep the observing flag right, and
 * feed results through notifyDataUpdate.
 */
package com.yahoo.mobile.client.android.livechat.core;

import com.yahoo.mobile.client.android.livechat.core.model.firebase.IFirebaseModel;
import com.yahoo.mobile.client.share.logging.Log;

public abstract class DataObserver<T extends IFirebaseModel> implements RemoteDataObserver<T> {
    private static final String TAG = "DataObserver";

    public final String path;
    public T data;
    public DataUpdateListener<T> listener;
    private boolean enable;
    private boolean observing;
    private boolean abort;

    public DataObserver(String path) {
        this.path = path;
        this.abort = false;
    }

    public DataObserver(String path, T data) {
        this(path);
        this.data = data;
    }

    public void observe() {
        observing = true;
    }

    @Override
    public void start() {
        if (isAbort()) {
            Log.e(TAG, "Aborted!! Can't not be restart again!!");
            return;
        }
        enable = true;
        if (!observing) {
            observe();
        }
    }

    @Override
    public void stop() {
        enable = false;
        unObserve();
    }

    @Override
    public void abort() {
        listener = null;
        if (enable) stop();
        abort = true;
    }

    @Override
    public T getCurrent() {
        return data;
    }

    public void unObserve() {
        observing = false;
    }

    public void setDataUpdateListener(DataUpdateListener<T> listener) {
        this.listener = listener;
    }

    /**
     * The value is stored even when null, but the listener only hears about non-null values.
     */
    public void notifyDataUpdate(T data) {
        this.data = data;
        if (data != null && listener != null) {
            listener.onDataUpdate(data);
        }
    }

    public boolean isAbort() {
        return abort;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isObserving() {
        return observing;
    }

    public interface DataUpdateListener<T extends IFirebaseModel> extends RemoteDataUpdateListener<T> {
    }
}
