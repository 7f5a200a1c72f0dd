/*
 * Gson-mapped message list with an optional user activity notification and a total count read from
 * the JSON key "total".
 */
package com.yahoo.canvass.stream.data.entity.stream

import com.google.gson.annotations.SerializedName
import com.yahoo.canvass.stream.data.entity.count.MessagesCount
import com.yahoo.canvass.stream.data.entity.count.UserActivityNotification
import com.yahoo.canvass.stream.data.entity.message.Message

data class CanvassMessages(@SerializedName("canvassMessages") var canvassMessages: List<Message>? = null,
                           @SerializedName("userActivityNotification")
                           val userActivityNotification: UserActivityNotification? = null,
                           @SerializedName("total") val totalMessageCount: MessagesCount? = null) {

    // Equality and hashing depend only on the message list.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CanvassMessages) return false
        // Instances with equal lists but different notifications or totals compare equal, so a set
        // or map key keeps only one of them.
        return canvassMessages == other.canvassMessages
    }

    /**
     * A null list hashes to 0, which agrees with equals treating two null lists as equal.
     */
    override fun hashCode(): Int = canvassMessages?.hashCode() ?: 0
}
