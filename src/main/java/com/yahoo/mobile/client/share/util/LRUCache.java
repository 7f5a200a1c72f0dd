package com.yahoo.mobile.client.share.util;

/**
 * An LRU cache, based on an array of key/value pairs.
 *
 * <p>
 * This cache has a fixed maximum number of elements (<code>cacheSize</code>).
 * If the cache is full and another entry is added, the LRU (least recently used) entry is dropped.
 *
 * <p>
 * Lookups and modifications are synchronized.
 */
public final class LRUCache {

	/** Cached data as alternating keys and values, most recently used first */
	public Object[] entries;

    /** Current size of the list. */
    public int count;

	/** last missed key */
	public Object lastMissedKey;

	/**
	 * Public constructor.
	 * @param cacheSize the maximum number of entries that will be kept in this cache.
	 */
	public LRUCache(final int cacheSize) {
		// Slot 2i holds a key and 2i+1 its value; pair 0 is the most recently used. For example, a
		// cacheSize of 3 gives 6 slots.
		entries = new Object[cacheSize * 2];
	}

	/**
	 *  Empty the cache.
	 */
	public synchronized void clear() {
		// let the GC reclaim the entries
		for (int i = count * 2; i > 0;) entries[--i] = null;
		count = 0;
		lastMissedKey = null;
	}

	/**
	 * Check if the given key is in this cache.
	 *
     * @param key
     *            the key
     * @return true if key is in the cache, false otherwise.
     */
    public synchronized boolean containsKey(final Object key) {
    	final int usedLength = count * 2;
		for (int i = 0; i < usedLength; i += 2) {
			// Stored keys are the receiver of equals, so a null key must never be stored.
			if (entries[i].equals(key)) return true;
		}
		// Remembered so that a following put of the same object can skip the scan.
		lastMissedKey = key;
		return false;
	}

	/**
	 * Get the value that the given key is associated with.
	 *
     * @param key
     *            the key
     * @return Value associated with {@code key}. {@code null} if
     *         there is no such entry.
     */
    public synchronized Object get(final Object key) {
    	// Unlike getAndRefresh, a hit here does not change the order.
    	final int usedLength = count * 2;
    	for (int i = 0; i < usedLength; i += 2) {
			if (entries[i].equals(key)) return entries[i + 1];
		}
		lastMissedKey = key;
		return null;
	}

	/**
	 * Get the value that the given key is associated with. A successful lookup moves the
     * entry to the most recently used position.
	 *
     * @param key
     *            the key
     * @return Value associated with {@code key}. {@code null} if
     *         there is no such entry.
     */
    public synchronized Object getAndRefresh(final Object key) {
    	final int usedLength = count * 2;
    	for (int i = 0; i < usedLength; i += 2) {
			if (entries[i].equals(key)) {
				final Object v = entries[i + 1];
				if (i > 0) {
		    		// Shifts pairs 0..i/2-1 one pair toward the tail. Example: for i=4, slots 0-3
		    		// move to 2-5.
		    		System.arraycopy(entries, 0, entries, 2, i);
		    		entries[0] = key;
		    		entries[1] = v;
		    	}
				return v;
			}
		}
		lastMissedKey = key;
		return null;
	}

	/**
     * Return a copy of all keys in the cache, most recently used first.
	 *
	 * @return newly allocated array of keys.
	 */
	public synchronized Object[] getKeys() {
		int half = count;
		final Object[] result = new Object[half];
		while (half > 0) {
			half--;
			result[half] = entries[half * 2];
		}
		return result;
	}

	/**
	 * no inner checks of the data:<br>
	 * returns {@code true} when the cache is empty
	 *
	 * @return {@code true} when the cache is empty.
	 */
	public boolean isEmpty() {
		// Reads count without the lock.
		return count == 0;
	}

	/**
	 * Put an entry into the cache.
     * Replace the old value with the new value when the specified key exists in the cache.
	 *
     * @param key
     *            the key
     * @param value
     *            object
	 */
	public synchronized Object put(final Object key, final Object value) {
		final int usedLength = count * 2;
		if (usedLength == 0) {
			count = 1;
		} else {
			// Reference comparison: the same object that just missed is known to be absent, so the
			// scan is skipped.
			if (key != lastMissedKey) { // cheap check first
				int i = 0;
				do {
					if (entries[i].equals(key)) {
						final Object old = entries[i + 1];
						if (i > 0) {
							System.arraycopy(entries, 0, entries, 2, i);
						}
						entries[0] = key;
						entries[1] = value;
						return old;
					}
				} while ((i += 2) < usedLength);
			}
			// Full: the last pair is overwritten by the shift, and count stays the same. With 4
			// slots, slots 0-1 move to 2-3.
			if (usedLength >= entries.length) {
				System.arraycopy(entries, 0, entries, 2, usedLength - 2);
				entries[0] = key;
				entries[1] = value;
				// Each insertion clears the remembered miss.
				return lastMissedKey = null;
			}
			System.arraycopy(entries, 0, entries, 2, usedLength);
			++count;
		}
		entries[0] = key;
		entries[1] = value;
		return lastMissedKey = null;
	}

	/**
     * Reduce the amount of items in the cache. If it is already smaller, this
     * method is a no-op.
	 */
	public synchronized void reduce(final int min_size) {
		// Entries are dropped from the tail, least recently used first.
		while (count > min_size) {
			final int last = count * 2 - 1;
			entries[last] = null;
			entries[last - 1] = null;
			count--;
		}
	}

	/**
	 * Refresh the given object; sugar for
	 *
     * <pre>
     * getAndRefresh(key);
     * </pre>
	 */
	public synchronized void refresh(final Object key) {
		getAndRefresh(key);
	}

	/**
     * If the specified key is in the cache, remove and return value.
	 */
	public synchronized Object remove(final Object key) {
        final int usedLength = count * 2;
        for (int i = 0; i < usedLength; i += 2) {
            if (entries[i].equals(key)) {
                final Object v = entries[i + 1];
                // count is decremented first, so lastPairIndex is the old index of the last pair.
                // Example: count 3, i=2 gives lastPairIndex=4, moves slots 4-5 to 2-3, and clears
                // slots 4-5.
                int lastPairIndex = --count * 2;
                System.arraycopy(entries, i + 2, entries, i, lastPairIndex - i);
                entries[lastPairIndex] = null;
                entries[lastPairIndex + 1] = null;
                return v;
            }
        }
        return null;
    }

    /**
     * Removes the oldest entry from the cache
     */
    public synchronized void removeOldest() {
        // The oldest pair is the last one in the array.
        if (count > 0) {
            final int last = count * 2 - 1;
            entries[last] = null;
            entries[last - 1] = null;
            count--;
        }
    }

    /** Return the number of items in the cache. */
    public int size() {
        return count;
    }
}
