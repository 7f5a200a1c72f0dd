/*
 * Parcelable holder pairing a viewability rule with tracking URLs; defaults and createEmpty() give
 * an empty URL list.
 */
package com.dratemex.mobile.ad.client.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ViewableTracking(
    val rule: ViewabilityRule = ViewabilityRule(),
    val urls: List<String> = emptyList()
) : Parcelable {
    companion object {
        fun createEmpty(): ViewableTracking = ViewableTracking()
    }
}
