package com.yahoo.mobile.client.android.livechat.core;

/**
 * Something that watches remote data and can be started, stopped and, for good, aborted.
 */
public interface RemoteDataObserver<T> {
    void start();

    void stop();

    void abort();

    T getCurrent();
}
