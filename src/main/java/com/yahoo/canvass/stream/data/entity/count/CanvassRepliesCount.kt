/*
 * Gson wrapper that reads reply counts from the "canvassReplies" key, using the same MessagesCount
 * shape.
 */
package com.yahoo.canvass.stream.data.entity.count

import com.google.gson.annotations.SerializedName

data class CanvassRepliesCount(
    @SerializedName("canvassReplies")
    val countWrapper: MessagesCount? = null
)
