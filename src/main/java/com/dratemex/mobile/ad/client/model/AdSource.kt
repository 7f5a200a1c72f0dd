package com.dratemex.mobile.ad.client.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Contains information about the location of video ad chunk files
 *
 * @property adTagUri The absolute or relative URI for a media file
 * @property ibn The Inventory Bundle Name in DAI and VoD.
 * @property mediation Indicates if the ad was mediated or not.
 * @property pbbid The Prebid ID of the ad
 * @property sequence Sequence number of the ad, -1 when not set
 * @property type Type of the ad
 */
@Parcelize
data class AdSource(
    val adTagUri: String = "",
    val ibn: String = "",
    val mediation: String = "",
    val network: String = "",
    val pbbid: String = "",
    val sequence: Int = -1,
    val type: String = ""
) : Parcelable
