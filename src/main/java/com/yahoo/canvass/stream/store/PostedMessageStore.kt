/*
 * Remembers messages posted in this session and, separately, those already animated, so callers
 * can ask whether a given message belongs to either group. Lookups use Message.equals, and
 * duplicates are kept.
 */
package com.yahoo.canvass.stream.store

import com.yahoo.canvass.stream.data.entity.message.Message
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PostedMessageStore @Inject
constructor() {
    // Plain ArrayList with no locking, so callers must stay on one thread.
    private val messages: MutableList<Message> = ArrayList()
    private val animatedMessages: MutableList<Message> = ArrayList()

    fun addAnimatedMessage(message: Message) {
        animatedMessages.add(message)
    }

    fun addPostedMessage(message: Message) {
        messages.add(message)
    }

    fun containsAnimatedMessage(message: Message): Boolean {
        return animatedMessages.contains(message)
    }

    fun containsMessage(message: Message): Boolean {
        return messages.contains(message)
    }
}
