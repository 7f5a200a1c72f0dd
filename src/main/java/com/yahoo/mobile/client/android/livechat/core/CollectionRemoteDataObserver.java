package com.yahoo.mobile.client.android.livechat.core;

import java.util.Collection;
import java.util.List;

/**
 * Watches a remote collection: newer items load at its end, older ones at its start, and single
 * items change in place.
 */
public abstract class CollectionRemoteDataObserver<T> implements RemoteDataObserver<Collection<T>> {

    public abstract void setDataChangeListener(CollectionRemoteDataUpdateListener<T> listener);

    public interface CollectionRemoteDataUpdateListener<T> extends RemoteDataUpdateListener<T> {
        void onNewDataLoad(List<T> items);

        void onPreDataLoad(List<T> items);
    }
}
