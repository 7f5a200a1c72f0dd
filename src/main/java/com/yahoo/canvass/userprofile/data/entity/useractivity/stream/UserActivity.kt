/*
 * Mirrors ActivityEntity field for field, with the same JSON key mapping; each UserActivityWrapper
 * carries one record of each type.
 */
package com.yahoo.canvass.userprofile.data.entity.useractivity.stream

import com.google.gson.annotations.SerializedName
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.entity.message.Message

/**
 * Because createdAt is a non-null Long, Gson leaves it at 0 when createTs is absent.
 */
data class UserActivity(@SerializedName("createTs") val createdAt: Long,
                          @SerializedName("type") val type: String?,
                          @SerializedName("message") val message: Message?,
                          @SerializedName("userDetails") val author: Author?)
