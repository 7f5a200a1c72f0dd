/*
 * put stores params under a fresh UUID string and returns that string. get with the same string
 * yields the params, or null once the entry has been evicted. At most fifty entries are kept.
 */
package com.yahoo.canvass.stream.cache

import androidx.collection.LruCache
import com.yahoo.canvass.stream.external.api.CanvassParams
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Simple LRU cache of [CanvassParams], keyed by a random UUID.
 */
@Singleton
class CanvassCache @Inject constructor() {

    companion object {
        private const val CAPACITY = 50
    }

    private val lruCache: LruCache<String, CanvassParams> = LruCache(CAPACITY)

    operator fun get(key: String): CanvassParams? {
        return lruCache[key]
    }

    fun put(value: CanvassParams): String {
        // Each call makes a new key, so putting the same params twice creates two separate
        // entries.
        val randomKey = UUID.randomUUID().toString()
        lruCache.put(randomKey, value)
        return randomKey
    }

    fun clear() {
        lruCache.evictAll()
    }

    fun size(): Int {
        return lruCache.size()
    }
}
