package com.dratemex.mobile.ad.client.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One tracking entry of an ad: the urls fired for its event.
 */
@Parcelize
data class Tracking(
    val urls: List<String> = emptyList()
) : Parcelable
