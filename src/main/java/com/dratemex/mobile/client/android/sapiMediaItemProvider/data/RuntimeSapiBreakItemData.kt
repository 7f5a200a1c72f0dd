package com.dratemex.mobile.client.android.sapiMediaItemProvider.data

import android.os.Parcelable
import com.dratemex.mobile.ad.client.model.Ad
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

/**
 * Snapshot of the runtime data of an ad break item; replaced by a copy on each change.
 */
@Parcelize
data class RuntimeSapiBreakItemData(
    val isAdViewBeaconFired: Boolean = false,
    val adInitializationLatencyMs: Long? = null,
    val adResolutionLatencyMs: Long? = null,
    val networkLatencyMs: Long? = null,
    val responseParseTimeMs: Long? = null,
    val ad: @RawValue Ad? = null,
    val refId: String? = null,
    val omInitInfo: OMInitInfo = OMInitInfo()
) : Parcelable
