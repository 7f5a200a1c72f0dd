/*
 * Gson fills this author from JSON keys, and Parcelize lets it be passed between Android
 * components as a Parcelable.
 */
package com.yahoo.canvass.stream.data.entity.message

import kotlinx.android.parcel.Parcelize

import com.google.gson.annotations.SerializedName

import android.os.Parcelable

@Parcelize
data class Author(
    @SerializedName("guid") var id: String? = null,
    @SerializedName("userType") private var authorType: String? = null,
    @SerializedName("image") var profileImage: Image? = null,
    @SerializedName("nickname") var nickname: String? = null,
    @Transient var customId: String? = null
) : Parcelable {
    /**
     * Uses the nickname unless it is null or blank, and otherwise falls back to id, which may also
     * be null.
     */
    val displayName: String?
        get() {
        return if (nickname?.isNotBlank() == true) nickname else id
    }
}
