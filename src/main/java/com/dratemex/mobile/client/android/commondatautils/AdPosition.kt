package com.dratemex.mobile.client.android.commondatautils

/**
 * Position of an ad break in the content.
 */
enum class AdPosition {
    PREROLL
}
