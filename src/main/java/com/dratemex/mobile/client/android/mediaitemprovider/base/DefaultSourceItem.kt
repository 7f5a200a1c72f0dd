package com.dratemex.mobile.client.android.mediaitemprovider.base

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The streams of one source item of a plain-URL media item.
 */
@Parcelize
data class DefaultSourceItem(val streams: List<DefaultStream>) : Parcelable
