/*
 * Holds a deep link's namespace, context, message and reply id strings, plus one message and a
 * replies block; every field is nullable and has no default, so callers must pass each one.
 */
package com.yahoo.canvass.stream.data.entity.stream

import com.google.gson.annotations.SerializedName
import com.yahoo.canvass.stream.data.entity.message.Message

data class CanvassReplyDeeplinkWrapper(@SerializedName("namespace")val namespace: String?,
                                       @SerializedName("contextId")val contextId: String?,
                                       @SerializedName("messageId")val messageId: String?,
                                       @SerializedName("replyId")val replyId: String?,
                                       @SerializedName("canvassMessage") val canvassMessage: Message?,
                                       @SerializedName("canvassReplies") val canvassReplies: CanvassDeeplinkReplies?)
