/*
 * Maps messages to reply counts in a fifty-entry cache. get yields zero for a message never stored
 * or already evicted.
 */
package com.yahoo.canvass.stream.cache

import android.util.LruCache
import com.yahoo.canvass.stream.data.entity.message.Message
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Simple LRU cache of reply counts per [Message].
 */
@Singleton
class ReplyCountCache @Inject constructor() {

    companion object {
        private const val CAPACITY = 50
    }

    private val replyCountCache: LruCache<Message, Int> = LruCache(CAPACITY)

    operator fun get(message: Message): Int {
        return replyCountCache[message] ?: 0
    }

    /**
     * Returns the message it received. When that message is null, nothing is stored.
     */
    fun put(message: Message?, count: Int): Message? {
        message?.let {
            replyCountCache.put(it, count)
        }
        return message
    }
}
