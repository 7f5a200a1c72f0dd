package com.yahoo.canvass.stream.data.entity.message

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Contains stats for a comment
 */
@Parcelize
data class ReactionStats(
        @SerializedName("upVoteCount")
        var upVoteCount: Int,
        @SerializedName("downVoteCount")
        var downVoteCount: Int,
        @SerializedName("abuseVoteCount")
        val abuseVoteCount: Int,
        @SerializedName("replyCount")
        var replyCount: Int
): Parcelable
