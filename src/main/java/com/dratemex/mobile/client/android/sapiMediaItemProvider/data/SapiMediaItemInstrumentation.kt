package com.dratemex.mobile.client.android.sapiMediaItemProvider.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Instrumentation strings a video was requested with (for example the recommendation context);
 * carried in the identifier and sent back with the analytics.
 */
@Parcelize
data class SapiMediaItemInstrumentation(
    val site: String?,
    val pageName: String?,
    val context: String?,
    val section: String?,
    val referrer: String?,
    val pageViewId: String?
) : Parcelable
