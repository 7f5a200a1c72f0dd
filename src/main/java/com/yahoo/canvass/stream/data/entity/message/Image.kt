/*
 * Holds an image's size and its "url" JSON value, stored as uri; height and width default to 0.
 */
package com.yahoo.canvass.stream.data.entity.message

import kotlinx.android.parcel.Parcelize

import com.google.gson.annotations.SerializedName

import android.os.Parcelable

@Parcelize
data class Image(
    @SerializedName("height") var height: Int = 0,
    @SerializedName("width") var width: Int = 0,
    @SerializedName("url") var uri: String? = null
) : Parcelable
