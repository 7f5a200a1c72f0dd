/*
 * Parcelable Gson model of a GIF with its id and image wrappers; searchTerm has no
 * @SerializedName, so Gson maps it by its field name.
 */
package com.yahoo.canvass.stream.data.entity.gif

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Gif(
    @SerializedName("gifs")
    var gifs: List<GifWrapper>? = null,
    @SerializedName("id")
    var id: String? = null,
    var searchTerm: String? = null
) : Parcelable
