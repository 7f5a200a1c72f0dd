package com.yahoo.canvass.stream.data.entity.message

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Preview of a link in a message.
 */
@Parcelize
data class LinkMessageDetail(
    @SerializedName("url") var url: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("coverImages") var coverImages: List<CoverImage>? = null
) : Parcelable
