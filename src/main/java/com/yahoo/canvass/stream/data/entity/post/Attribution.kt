package com.yahoo.canvass.stream.data.entity.post

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Entity class to hold the attribution of a post
 *
 * @property name name associated with this object
 * @property source source of the attributed content
 */
@Parcelize
data class Attribution(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("source")
    var source: String? = null
): Parcelable
