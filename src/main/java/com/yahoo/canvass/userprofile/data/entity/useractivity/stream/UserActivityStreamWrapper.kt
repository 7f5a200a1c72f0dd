/*
 * Top-level envelope whose single userActivityStream key holds the UserActivityStream.
 */
package com.yahoo.canvass.userprofile.data.entity.useractivity.stream

import com.google.gson.annotations.SerializedName

data class UserActivityStreamWrapper(@SerializedName("userActivityStream") val userActivityStream: UserActivityStream)
