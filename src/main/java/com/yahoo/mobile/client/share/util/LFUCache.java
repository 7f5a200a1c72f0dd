package com.yahoo.mobile.client.share.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * LFUCache (Least Frequently Used Cache) using {@code LinkedHashMap} implementation.
 * </p>
 * <p>
 * This implementation maintains one hit counter per hash entry and maintains a wait list to keep
 * track of uncached hits.
 * </p>
 * <p>
 * Eviction policy: When hash-table is full, remove object with the lowest hit counter.
 * </p>
 * <p>
 * Promotion policy: When hash-table is full, an offered object replaces the victim if its
 * wait-list frequency is at least the victim's.
 * </p>
 * <p>
 * The victim is only tracked once the hash-table has reached the eviction threshold.
 * </p>
 *
 * @param <K>
 *            {@code Key} type
 * @param <V>
 *            {@code Value} type
 */
public class LFUCache<K, V> implements ILFUCache<K, V>, Iterable<V> {

    /** Cache size from which the victim is tracked. */
    public final int evictionThreshold;

    /** Map storing the cached entries. */
    public Map<K, Hit<K, V>> cache;

    /** LRU wait list to store infrequently hit object. */
    public Map<K, Integer> waitList;

    /** Least frequently used object. */
    public Hit<K, V> victim;

    /** Max number of objects to cache. */
    public final int maxCacheSize;

    /** Max wait list size. */
    public final int maxWaitListSize;

    /** Collection of useful stats we collect about our cache. */
    public final Stats stats = new Stats();

    /**
     * Constructor.
     *
     * @param maxCacheSize
     *            max cache size. Must be &gt; 0.
     * @param maxWaitListSize
     *            max wait list size. Must be &gt;= 0
     * @throws IllegalArgumentException
     *             If one or more of the numerical parameters is invalid.
     */
    public LFUCache(int maxCacheSize, int maxWaitListSize) {
        // With a cache size of zero nothing could ever be stored.
        if (maxCacheSize < 1 || maxWaitListSize < 0) {
            throw new IllegalArgumentException("Make sure maxCacheSize > 0 and maxWaitListSize >= 0");
        }
        this.maxCacheSize = maxCacheSize;
        this.maxWaitListSize = maxWaitListSize;
        // 70% fullness as threshold
        evictionThreshold = Math.max(1, (int) (maxCacheSize * 0.70));
        // Insertion-ordered, so the first value iterated is the oldest inserted entry.
        cache = new LinkedHashMap<K, Hit<K, V>>(maxCacheSize);
        // Insertion-ordered. Re-adding a key moves it to the back, so the first key is always the
        // least recently missed.
        waitList = new LinkedHashMap<K, Integer>(maxWaitListSize);
    }

    @Override
    public void clear() {
        cache.clear();
        waitList.clear();
        // Dropped so a stale Hit cannot be chosen for eviction after clearing.
        victim = null;
        stats.hits = 0;
        stats.misses = 0;
        stats.promotions = 0;
        stats.waitListSwaps = 0;
    }

    @Override
    public V get(K key) {
        // try to find object in cache
        final Hit<K, V> entry = cache.get(key);

        if (entry == null) {
            // update miss count in wait list
            if (maxWaitListSize != 0) {
                final Integer count_ = waitList.get(key);
                if (count_ == null) {
                    // has not been missed
                    if (waitList.size() >= maxWaitListSize) {
                        // remove least recent miss
                        waitList
                                .remove(waitList
                                        .keySet()
                                        .iterator()
                                        .next());
                        stats.waitListSwaps++;
                    }
                    waitList.put(key, 1);
                } else {
                    // already in wait list - increment frequency and move to back
                    waitList.remove(key);
                    // Removed before the put because put on an existing key keeps its place in an
                    // insertion-ordered map.
                    waitList.put(key, count_ + 1);
                }
            }
            stats.misses++;
        } else {
            entry.frequency++;

            // check if we need to re-assign victim
            if (cache.size() >= evictionThreshold) {
                // A rescan is needed when the hit raised the victim's own count or no victim
                // exists yet.
                if (entry == victim || victim == null) {
                    // distribution has changed, search through the cache map
                    int minSeen = entry.frequency;
                    // Scanning stops at the first entry that is not lower after a lower one was
                    // found. Example: counts [5,2,1,3,0] with entry at 4 select the entry with 1,
                    // not 0. If no entry is lower, victim is unchanged.
                    boolean stopEval = false;
                    for (Hit<K, V> mEntry : cache.values()) {
                        final int c = mEntry.frequency;
                        if (c < minSeen) {
                            victim = mEntry;
                            minSeen = c;
                            stopEval = true;
                        } else if (stopEval) {
                            // already found new victim. no need to continue search
                            break;
                        }
                    }
                } else if (entry.frequency < victim.frequency) {
                    // no need to search - we know this is the new victim
                    victim = entry;
                }
            }
            stats.hits++;
        }
        return entry != null ? entry.value : null;
    }

    /**
     * Each call returns a new wrapper that locks only on itself. Two wrappers, or direct calls on
     * this cache, do not exclude each other, and the returned iterator is used without the lock.
     */
    public ILFUCache<K, V> getSynchronized() {
        return new Synchronized();
    }

    @Override
    public Iterator<V> iterator() {
        return new Values();
    }

    @Override
    public void offer(K key, V value) {
        final Hit<K, V> existingEntry = cache.get(key);

        if (existingEntry == null) {
            final Hit<K, V> newEntry = new Hit<K, V>(key, value);

            final Integer c_ = waitList.get(key);
            // A new entry inherits the miss count it built up in the wait list.
            newEntry.frequency = c_ != null ? c_ : 0;

            if (cache.size() < maxCacheSize) {
                // room available - just add to cache
                cache.put(key, newEntry);
                waitList.remove(key);
            } else {
                // no room found - check for eviction

                // get victim frequency
                final int victimFrequency = victim != null ? victim.frequency : 0;

                // evict if new entry has >= frequency, or if we have no wait-list
                final boolean commit = (c_ != null && c_ >= victimFrequency) || maxWaitListSize == 0;

                if (commit) {
                    // evict
                    waitList.remove(key);
                    // Without a victim, the oldest inserted entry is evicted.
                    final Hit<K, V> evictedEntry = victim != null ? victim : cache.values().iterator().next();
                    cache.remove(evictedEntry.key);
                    if (maxWaitListSize > 0) {
                        // The evicted entry's count is kept so it can win its way back in. The
                        // wait-list size is unchanged because a commit with a wait list requires
                        // the new key to have been in it.
                        waitList.put(evictedEntry.key, evictedEntry.frequency);
                    }

                    cache.put(newEntry.key, newEntry);
                    // The newcomer becomes the victim without being compared with the other
                    // entries.
                    victim = newEntry;
                    stats.promotions++;
                }
            }

            // if no victim is set yet, use the newest entry
            if (victim == null) {
                victim = newEntry;
            }
        } else {
            // already exists in memory cache - update value
            existingEntry.value = value;
        }
    }

    /** Hit entry which holds key, value and hit frequency. */
    public static class Hit<K, V> {

        public K key;
        public V value;
        public int frequency;

        /**
         * Constructor.
         *
         * @param key
         *            key.
         * @param value
         *            value.
         */
        public Hit(K key, V value) {
            this.key = key;
            this.value = value;
        }
    }

    /** Iterator for values in {@code LFUCache}. */
    public class Values implements Iterator<V> {

        // delegate instance
        public Iterator<Hit<K, V>> hitIterator;

        {
            // Bound at construction. An offer that adds or evicts entries during iteration makes
            // the iterator fail fast.
            hitIterator = cache.values().iterator();
        }

        @Override
        public boolean hasNext() {
            return hitIterator.hasNext();
        }

        @Override
        public V next() {
            return hitIterator.next().value;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /** Synchronized implementation of {@code LFUCache}. */
    public class Synchronized implements ILFUCache<K, V>, Iterable<V> {
        @Override
        public synchronized void clear() {
            LFUCache.this.clear();
        }

        @Override
        public synchronized V get(K key) {
            return LFUCache.this.get(key);
        }

        @Override
        public synchronized Iterator<V> iterator() {
            return LFUCache.this.iterator();
        }

        @Override
        public synchronized void offer(K key, V value) {
            LFUCache.this.offer(key, value);
        }
    }

    public static class Stats {
        public int hits;
        public int misses;
        public int promotions;
        public int waitListSwaps;

        public String report() {
            // With no lookups yet, this is 0/0, giving NaN.
            final float hitRate = (float)hits / (float)(hits+misses);
            return String.format(
                    "Hit rate: %s%nHits: %s%nMisses: %s%nPromotions to cache: %s%nSwaps in wait list: %s%n",
                    hitRate, hits, misses, promotions, waitListSwaps);
        }
    }
}
