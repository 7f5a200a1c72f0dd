/*
 * Holds the annotation fields shared by display and click events.
 */
package com.dratemex.mobile.client.android.analytics.events.player

data class VideoAnnotationCommonParams(
    val annotationType: String,
    val playbackTime: Int
)
