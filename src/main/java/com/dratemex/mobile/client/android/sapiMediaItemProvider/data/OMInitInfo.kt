/*
 * Parcelable pair of an omInit code, zero by default, and its error text.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OMInitInfo(
        var omInit: Int = 0,
        var omInitErr: String = ""
) : Parcelable
