/*
 * Parcelable holder for a call's measured latency, where -1 means it was never measured.
 */
package com.dratemex.mobile.ad.client.network.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
class NetworkStats(var latencyMs:Long=-1) : Parcelable
