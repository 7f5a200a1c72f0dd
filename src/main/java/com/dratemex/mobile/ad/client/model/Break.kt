package com.dratemex.mobile.ad.client.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Ad "break" not related to players behavior, but used to internally categorize
 * ads as preroll, midroll, postrolls, etc
 *
 * @property offsets Offsets of the break
 * @property pods Ad pods of the break
 * @property resolved Whether the break has been resolved
 * @property type Type of the break
 */
@Parcelize
data class Break(
    val offsets: List<String> = emptyList(),
    val pods: List<Pod> = emptyList(),
    val resolved: Boolean = false,
    val type: String = ""
) : Parcelable {
    /**
     * Exposes only the first pod; null when pods is empty, so callers must handle a break without
     * pods.
     */
    val pod get() = pods.firstOrNull()
}
