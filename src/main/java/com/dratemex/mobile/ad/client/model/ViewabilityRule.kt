package com.dratemex.mobile.ad.client.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Rule under which a viewable-tracking entry fires; the response's rule fields are not read here.
 */
@Parcelize
class ViewabilityRule : Parcelable
