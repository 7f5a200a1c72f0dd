package com.dratemex.mobile.ad.client.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Measurement verification of an ad: its reference id and the verification scripts.
 */
@Parcelize
data class Verification(
    val refId: String = "",
    val resources: List<Resource> = emptyList()
) : Parcelable
