/*
 * Names the two activity stream kinds, each with a string value, and is Parcelable through
 * Parcelize.
 */
package com.yahoo.canvass.userprofile.enums

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
enum class ActivityStreamType(val value: String) : Parcelable {
    USER_ACTIVITY("userActivity"),
    FOLLOWING_ACTIVITY("followingActivity"),
}
