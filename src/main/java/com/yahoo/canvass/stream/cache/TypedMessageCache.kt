/*
 * Caches up to ten strings, keyed by a string built from a CanvassParams' context, tag lists and
 * reply target. Params that match in those fields share one entry.
 */
package com.yahoo.canvass.stream.cache

import androidx.collection.LruCache
import com.yahoo.canvass.stream.external.api.CanvassParams
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TypedMessageCache @Inject constructor() {

    companion object {
        /**
         * Example: context c1, union tags [a, b], no intersection tags and no reply gives "c1 - a,
         * b -  - null". The empty list joins to an empty string, and the missing reply id prints
         * as null.
         */
        fun generateKey(canvassParams: CanvassParams): String {
            val context = canvassParams.contextId
            val unionWith = canvassParams.unionWithTags.joinToString()
            val intersectionWith = canvassParams.intersectionWithTags.joinToString()
            val replyMessage = canvassParams.replyToMessage?.messageId

            return "$context - $unionWith - $intersectionWith - $replyMessage"
        }

        private const val CAPACITY = 10
    }

    private val lruCache: LruCache<String, String> = LruCache(CAPACITY)

    fun get(key: String): String? {
        return lruCache[key]
    }

    /**
     * Returns the key it was given, not the stored value.
     */
    fun put(key: String, value: String): String {
        lruCache.put(key, value)
        return key
    }

    fun remove(key: String) {
        lruCache.remove(key)
    }
}
