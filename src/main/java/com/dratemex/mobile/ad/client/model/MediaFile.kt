/*
 * Parcelable record of one media file, with a default for every field.
 */
package com.dratemex.mobile.ad.client.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class MediaFile(
    val bitrate: Int = -1,
    val is360: Boolean = false,
    val url: String = ""
) : Parcelable
