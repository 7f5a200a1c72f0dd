/*
 * Gson model of how many users are reading and typing, with both counts defaulting to zero when
 * not supplied.
 */
package com.yahoo.canvass.stream.data.entity.count

import com.google.gson.annotations.SerializedName

data class UserActivityNotification(
    @SerializedName("readingUsersCount")
    val readingUsersCount: Int = 0,
    @SerializedName("typingUsersCount")
    val typingUsersCount: Int = 0
)
