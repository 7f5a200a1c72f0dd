/*
 * Presence for one message: its id, typing-user count and reply count, read by Gson and made
 * Parcelable by @Parcelize. Only typingUsersCount can change after construction.
 */
package com.yahoo.canvass.stream.data.entity.presence

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MessagePresence(
    @SerializedName("messageId")
    val messageId: String,

    @SerializedName("typingUsersCount")
    var typingUsersCount: Int,

    @SerializedName("replyCount")
    val replyCount: Int
): Parcelable
