/*
 * Maps the JSON "replies" message list and a "previousIndex" string onto nullable fields that
 * default to null.
 */
package com.yahoo.canvass.stream.data.entity.stream

import com.google.gson.annotations.SerializedName
import com.yahoo.canvass.stream.data.entity.message.Message

data class CanvassDeeplinkReplies(@SerializedName("previousIndex") val previousIndex: String? = null,
                                  @SerializedName("replies") val canvassReplies: List<Message>? = null)
