package com.yahoo.canvass.stream.ui.view.enums

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Enum class that represents screen name.
 */
@Parcelize
enum class ScreenName : Parcelable {
    /**
     * Parcelable for Bundle and Intent extras; only REPLIES yields a toolbar title.
     */
    COMMENTS,
    REPLIES,
    USER_PROFILE,
    TRENDING_TAG_COMMENTS,
    DEEPLINK,
    REPLY_DEEPLINK
}
