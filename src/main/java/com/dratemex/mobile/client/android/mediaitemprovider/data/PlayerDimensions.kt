package com.dratemex.mobile.client.android.mediaitemprovider.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Player view size in pixels; -1 until the size is known.
 */
@Parcelize
data class PlayerDimensions(val width: Int, val height: Int) : Parcelable
