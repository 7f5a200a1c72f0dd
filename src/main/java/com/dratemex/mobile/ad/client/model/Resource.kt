package com.dratemex.mobile.ad.client.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * All fields have defaults, so Resource() is valid with empty lists.
 */
@Parcelize
data class Resource(
    val url: String = "",
    val params: String = "",
    val vendor: String = "",
    val notExecuted: List<String> = emptyList()
) : Parcelable
