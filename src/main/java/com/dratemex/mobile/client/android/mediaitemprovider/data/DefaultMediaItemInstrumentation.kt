package com.dratemex.mobile.client.android.mediaitemprovider.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Instrumentation context of a media item played from a plain URL.
 */
@Parcelize
data class DefaultMediaItemInstrumentation(val context: String? = null) : Parcelable
