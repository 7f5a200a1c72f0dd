package com.yahoo.mobile.client.android.livechat.core;

/**
 * Told when the watched data changes.
 */
public interface RemoteDataUpdateListener<T> {
    void onDataUpdate(T data);
}
