/*
 * Builds per-key change payloads for typing presence. For each entry in the new map, the payload
 * is a Bundle carrying the new MessagePresence when its typing user count changed, and null
 * otherwise.
 */
package com.yahoo.canvass.stream.utils

import android.os.Bundle
import com.yahoo.canvass.stream.data.entity.presence.MessagePresence

object MessagePresenceUtils {

    const val MESSAGE_PRESENCE = "MESSAGE_PRESENCE"

    private fun getPayload(oldMessagePresence: MessagePresence?, newMessagePresence: MessagePresence?): Any? {
        val bundle = Bundle()

        val oldTypingUserCount = oldMessagePresence?.typingUsersCount
        val newTypingUserCount = newMessagePresence?.typingUsersCount

        // A missing old entry counts as a change, but a null new count never produces a payload.
        if (oldTypingUserCount != newTypingUserCount && newTypingUserCount != null) {
            bundle.putParcelable(MESSAGE_PRESENCE, newMessagePresence)
        }

        return if (bundle.isEmpty) null else bundle
    }

    /**
     * Keys present only in the old map get no entry in the result.
     */
    fun getPayloads(
        oldMessagePresenceMap: Map<Int, MessagePresence>,
        newPresenceMap: Map<Int, MessagePresence>
    ): Map<Int, Any?> {

        val diffMap = mutableMapOf<Int, Any?>()

        newPresenceMap.forEach { entry ->
            val payload = getPayload(oldMessagePresenceMap[entry.key], entry.value)
            diffMap[entry.key] = payload
        }

        return diffMap
    }
}
