/*
 * Process-wide record of which messages are expanded, kept as a set of string keys built from
 * message and reply ids. A null message reads as collapsed and is ignored on writes.
 */
package com.yahoo.canvass.stream.store

import com.yahoo.canvass.stream.data.entity.message.Message

object ExpandedStateStore {
    private val ids = LinkedHashSet<String>()

    @Synchronized
    fun getExpandedState(message: Message?): Boolean {
        if (message == null) {
            return false
        }
        // Example: messageId "m1" with replyId null gives "m1 - null", so a top-level message and
        // its replies get distinct keys.
        val messageKey = message.messageId + " - " + message.replyId
        return ids.contains(messageKey)
    }

    @Synchronized
    fun setExpandedState(message: Message?, expandedState: Boolean) {
        if (message == null) {
            return
        }
        val messageKey = message.messageId + " - " + message.replyId
        if (expandedState) {
            ids.add(messageKey)
        } else {
            ids.remove(messageKey)
        }
    }
}
