/*
 * Gson-mapped reply list together with a total count read from the JSON key "total".
 */
package com.yahoo.canvass.stream.data.entity.stream

import com.google.gson.annotations.SerializedName
import com.yahoo.canvass.stream.data.entity.count.MessagesCount
import com.yahoo.canvass.stream.data.entity.message.Message

data class CanvassReplies(@SerializedName("canvassReplies") val canvassReplies: List<Message>? = null,
                          @SerializedName("total") val totalMessageCount: MessagesCount? = null) {

    // Equality and hashing depend only on the reply list.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CanvassReplies) return false
        // Differing totals are ignored here, so a changed count alone never makes two instances
        // unequal.
        return canvassReplies == other.canvassReplies
    }

    /**
     * A null list hashes to 0, consistent with equals.
     */
    override fun hashCode(): Int = canvassReplies?.hashCode() ?: 0
}
