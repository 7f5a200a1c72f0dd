package com.yahoo.canvass.stream.data.entity.message

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A user mentioned in a message: its id and the label shown in the content.
 */
@Parcelize
data class Mention(
    @SerializedName("guid") var guid: String? = null,
    @SerializedName("label") var label: String? = null
) : Parcelable
