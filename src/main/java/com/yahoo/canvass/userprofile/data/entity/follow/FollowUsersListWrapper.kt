/*
 * Gson models for a followers or followees page. Every field is nullable or has a default, so
 * absent JSON keys leave null or false.
 */
package com.yahoo.canvass.userprofile.data.entity.follow

import com.google.gson.annotations.SerializedName
import com.yahoo.canvass.stream.data.entity.message.Image

/**
 * A page of followers or followees; [FollowUsersMeta.index] is the cursor for the next page.
 */
data class FollowUsersListWrapper(@SerializedName("meta") val meta: FollowUsersMeta? = null)

data class FollowUsersMeta(
    @SerializedName("users") val users: List<FollowUser>? = null,
    @SerializedName("index") val index: String? = null
)

data class FollowUser(
    @SerializedName("guid") val guid: String? = null,
    @SerializedName("nickname") val nickname: String? = null,
    @SerializedName("image") val image: Image? = null,
    @SerializedName("isFollowing") var isFollowing: Boolean = false,
    @Transient var self: Boolean = false
)
