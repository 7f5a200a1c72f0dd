/*
 * Describes an image attached to a message, read from JSON by Gson and passed between components
 * as a Parcelable.
 */
package com.yahoo.canvass.stream.data.entity.message

import kotlinx.android.parcel.Parcelize

import com.google.gson.annotations.SerializedName
import com.yahoo.canvass.stream.data.entity.post.Attribution

import android.os.Parcelable

/**
 * Every field has a default, and isUpload is false unless set, so JSON without that key reads as
 * not uploaded.
 */
@Parcelize
data class ImageMessageDetail(
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("isUpload") val isUpload: Boolean = false,
    @SerializedName("image") val imageMessageDetailsImage: ImageMessageDetailsImage? = null,
    @SerializedName("attribution") val attribution: Attribution? = null
) : Parcelable
