/*
 * Groups one activity's UserActivity and ActivityEntity records with optional ContextInfo, forming
 * one element of UserActivityStream's list.
 */
package com.yahoo.canvass.userprofile.data.entity.useractivity.stream

import com.google.gson.annotations.SerializedName
import com.yahoo.canvass.stream.data.entity.message.ContextInfo

/**
 * Only contextInfo is declared nullable here.
 */
data class UserActivityWrapper(@SerializedName("userActivity") val userActivity: UserActivity,
                               @SerializedName("contextInfo") val contextInfo: ContextInfo?,
                               @SerializedName("activityEntity") val activityEntity: ActivityEntity)
