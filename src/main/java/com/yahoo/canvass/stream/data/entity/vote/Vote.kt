/*
 * Carries the context, message, reply and vote type for one vote, plus an optional abuse reason.
 */
package com.yahoo.canvass.stream.data.entity.vote

import com.google.gson.annotations.SerializedName

/**
 * The reply id maps to the key replyID. Every field is optional, and isAbuse defaults to false.
 */
data class Vote(
        @SerializedName(value = "contextId") val contextId: String? = null,
        @SerializedName(value = "messageId") val messageId: String? = null,
        @SerializedName(value = "replyID") val replyId: String? = null,
        @SerializedName(value = "voteType") val voteType: String? = null,
        @SerializedName(value = "abuseReason") val abuseReason: String? = null,
        @SerializedName(value = "isAbuse") val isAbuse: Boolean = false
)
