package com.yahoo.canvass.stream.data.entity.post

import com.google.gson.annotations.SerializedName
import com.yahoo.canvass.stream.data.entity.message.Message

/**
 * Entity class to hold the message and reply of a post response.
 */
data class PostResponse (
    @SerializedName("canvassMessage")
    var message: Message? = null,
    @SerializedName("canvassReply")
    var reply: Message? = null
)
