/*
 * Carries the typing, reading and message counts plus per-message presence entries.
 * addPositionForMessageId indexes those entries by list position in a map created on first call.
 */
package com.yahoo.canvass.stream.data.entity.presence

import com.google.gson.annotations.SerializedName

class CanvassPresence(
    @SerializedName("typingUsersCount")
    val typingUsersCount: Int,

    @SerializedName("readingUsersCount")
    val readingUsersCount: Int,

    @SerializedName("messageCount")
    val messageCount: Int,

    @SerializedName("messagePresence")
    val messagePresences: List<MessagePresence>
) {
    var positionPresenceMap: MutableMap<Int, MessagePresence>? = null

    fun addPositionForMessageId(messageId: String, position: Int) {
        if (positionPresenceMap == null) positionPresenceMap = mutableMapOf()
        // An id with no matching entry adds nothing, and reusing a position replaces its earlier
        // entry.
        messagePresences.find { it.messageId == messageId }?.run {
            positionPresenceMap!!.put(position, this)
        }
    }
}
