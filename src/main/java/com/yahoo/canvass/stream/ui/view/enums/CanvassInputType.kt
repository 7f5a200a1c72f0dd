package com.yahoo.canvass.stream.ui.view.enums

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Enum class that represents input type.
 */
@Parcelize
enum class CanvassInputType : Parcelable {
    /**
     * Parcelable so it can travel in a Bundle or Intent extra.
     */
    ALL,
    TEXT,
    GIF,
    LINK
}
