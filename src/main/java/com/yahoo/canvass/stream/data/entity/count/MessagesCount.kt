/*
 * Gson model holding a message count and the counts of typing and reading users, each defaulting
 * to zero when not supplied.
 */
package com.yahoo.canvass.stream.data.entity.count

import com.google.gson.annotations.SerializedName

data class MessagesCount(
    @SerializedName("count")
    val count : Int = 0,

    @SerializedName("typingUsersCount")
    val typingUsersCount: Int = 0,

    @SerializedName("readingUsersCount")
    val readingUsersCount: Int = 0
)
