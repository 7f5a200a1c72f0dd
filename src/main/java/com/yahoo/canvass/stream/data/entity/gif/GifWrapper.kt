/*
 * Parcelable Gson wrapper that holds one GIF entry's images from the "image" key, reusing the
 * message image model.
 */
package com.yahoo.canvass.stream.data.entity.gif

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.yahoo.canvass.stream.data.entity.message.ImageMessageDetailsImage

import kotlinx.android.parcel.Parcelize

@Parcelize
data class GifWrapper(
    @SerializedName("image")
    val gifImages: ImageMessageDetailsImage?,
) : Parcelable
