/*
 * Keeps objects through weak references, so holding them here does not keep them alive. Callers
 * add and remove with addStrong and removeStrong, and read through size or iteratorStrong, which
 * both go through strongCopy. That walk also drops references whose objects were collected, so the
 * backing list shrinks as it is read.
 */
package com.yahoo.mobile.client.android.yvideosdk.util;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A copy-on-write list that holds its elements weakly; collected elements drop out by themselves.
 * iteratorStrong() gives a live view: each iteration walks the elements reachable at that time.
 */
public class WeakCopyOnWriteList<T> {

    /**
     * Iterating a CopyOnWriteArrayList walks a snapshot, so the removals made inside the loops
     * below do not disturb the walk in progress.
     */
    private final CopyOnWriteArrayList<WeakReference<T>> items = new CopyOnWriteArrayList<>();

    public void addStrong(T item) {
        items.add(new WeakReference<>(item));
    }

    public void removeStrong(T item) {
        for (WeakReference<T> ref : items) {
            T value = ref.get();
            // Matches by identity, not equals, and removes any cleared reference it meets on the
            // way.
            if (value == null || value == item) {
                items.remove(ref);
            }
        }
    }

    public int size() {
        return strongCopy().size();
    }

    /**
     * Builds a new list on each call, so a caller may hold the result while others add or remove.
     */
    private List<T> strongCopy() {
        List<T> list = new ArrayList<>();
        for (WeakReference<T> ref : items) {
            T value = ref.get();
            if (value == null) {
                items.remove(ref);
            } else {
                list.add(value);
            }
        }
        return list;
    }

    public Iterable<T> iteratorStrong() {
        return new Iterable<T>() {
            @NonNull
            @Override
            public Iterator<T> iterator() {
                return strongCopy().iterator();
            }
        };
    }
}
