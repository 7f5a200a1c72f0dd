package com.yahoo.canvass.stream.ui.view.enums

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Enum class that represents sort type. The value is the key of the sort order.
 */
@Parcelize
enum class SortType(val value : String) : Parcelable{
    NEWEST("createdAt"),
    OLDEST("createdAtDesc"),
    POPULAR("popular");
    /**
     * String interpolation yields the sort key, such as "createdAt", not the enum name.
     */
    override fun toString(): String = value
}
