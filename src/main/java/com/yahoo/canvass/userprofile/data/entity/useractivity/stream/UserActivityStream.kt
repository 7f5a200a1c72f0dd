/*
 * Models a user's activity feed as an index string, a total count and a list of wrapped entries.
 */
package com.yahoo.canvass.userprofile.data.entity.useractivity.stream

import com.google.gson.annotations.SerializedName

/**
 * The JSON key totalActivity fills count.
 */
data class UserActivityStream(@SerializedName("index") val index: String?,
                              @SerializedName("totalActivity") val count: Int,
                              @SerializedName("userActivityList") val userActivityList: List<UserActivityWrapper>)
