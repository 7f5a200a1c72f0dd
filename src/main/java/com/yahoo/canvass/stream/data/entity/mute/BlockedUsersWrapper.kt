package com.yahoo.canvass.stream.data.entity.mute

import com.google.gson.annotations.SerializedName
import com.yahoo.canvass.stream.data.entity.message.Author

/**
 * Wraps the list of blocked users.
 */
data class BlockedUsersWrapper (
    @SerializedName("blockedUsers") var blockedUsers: MutableList<Author>? = null
)
