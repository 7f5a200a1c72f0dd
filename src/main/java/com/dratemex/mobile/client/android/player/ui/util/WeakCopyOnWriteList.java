package com.dratemex.mobile.client.android.player.ui.util;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The iterable returned by iteratorStrong will satisfy the following requirements:
 * 1. Add and remove are thread-safe.
 * 2. Iteration over list elements is safe and will not throw a
 * ConcurrentModificationException.
 * 3. while hasNext() returns true, the value returned by next() is non-null
 */

public class WeakCopyOnWriteList<T> extends CopyOnWriteArrayList<WeakReference<T>> {

    public void addStrong(T element) {
        // Only a weak reference is stored. The caller must keep its own strong reference, or the
        // element drops out once collected.
        add(new WeakReference<T>(element));
    }

    public Iterable<T> iteratorStrong() {
        return new Iterable<T>() {
            @NonNull @Override public Iterator<T> iterator() {
                // Iterates over a copy-on-write snapshot, so adds and removes during iteration do
                // not affect it.
                return new StrongIterator<>(weakIterator());
            }
        };
    }

    public boolean removeStrong(T element) {
        // Matches by identity and removes only the first matching entry.
        for (WeakReference<T> weakE : this) {
            if (weakE.get() == element) {
                remove(weakE);
                return true;
            }
        }
        return false;
    }

    public Iterator<WeakReference<T>> weakIterator() {
        return iterator();
    }

    /**
     * Iterator which returns strong references to elements, whose weak
     * references are stored in the underlying WeakCopyOnWriteList. Strong references
     * are delivered through next().
     * If a cleared reference is discovered, it is removed from the underlying WeakCopyOnWriteList and
     * iteration continues with the next element.
     */
    public class StrongIterator<T> implements Iterator<T> {

        public WeakReference<T> currentReference; // weak reference of the current element, used by remove()
        public Iterator<WeakReference<T>> weakIterator;
        public T nextItem; // strong reference to next element

        public StrongIterator(Iterator<WeakReference<T>> weakIterator) {
            this.weakIterator = weakIterator;
        }

        @Override
        public boolean hasNext() {
            // Cleared references are skipped and removed from the list. nextItem holds a strong
            // reference, so the element stays alive between hasNext and next.
            while (nextItem == null && weakIterator.hasNext()) {
                currentReference = weakIterator.next();
                nextItem = currentReference.get();

                if (nextItem == null) {
                    WeakCopyOnWriteList.this.remove(currentReference); // clear the item from underlying list
                    currentReference = null;
                }
            }
            return nextItem != null;
        }

        @Override
        public T next() {
            if (!hasNext()) {
                // When exhausted, this returns null instead of throwing NoSuchElementException.
                return null;
            }
            T localNext = nextItem;
            nextItem = null;
            return localNext;
        }

        @Override
        public void remove() {
            // Removes the entry most recently read by hasNext. Removing an entry that is already
            // gone has no effect.
            if (currentReference != null) {
                WeakCopyOnWriteList.this.remove(currentReference);
            }
        }
    }
}
