package com.yahoo.canvass.stream.data.entity.message

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * One rendition of an image; [size] is its byte size, used to order renditions.
 */
@Parcelize
data class ImageMessageResolution(
    @SerializedName("url") var url: String? = null,
    @SerializedName("width") var width: Int = 0,
    @SerializedName("height") var height: Int = 0,
    @SerializedName("mimeType") var mimeType: String? = null,
    @SerializedName("previewUrl") var previewUrl: String? = null,
    @SerializedName("size") var size: Long = 0
) : Parcelable
