/*
 * Key-value cache contract: offer stores, get reads, clear empties.
 */
package com.yahoo.mobile.client.share.util;

/**
 * A least-frequently-used cache.
 */
public interface ILFUCache<K, V> {
    void clear();

    V get(K key);

    void offer(K key, V value);
}
