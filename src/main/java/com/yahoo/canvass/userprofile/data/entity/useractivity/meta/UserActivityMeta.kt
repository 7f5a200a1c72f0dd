/*
 * Gson model of a user's follow state and activity counts.
 */
package com.yahoo.canvass.userprofile.data.entity.useractivity.meta

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so absent keys read as false or 0.
 */
data class UserActivityMeta(
    @SerializedName("isFollowing") val isFollowing: Boolean = false,
    @SerializedName("totalCommentCount") val totalCommentCount: Int = 0,
    @SerializedName("upVoteReceived") val upVoteReceived: Int = 0,
    @SerializedName("followerCount") val followerCount: Int = 0,
    @SerializedName("followeeCount") val followeeCount: Int = 0
)
