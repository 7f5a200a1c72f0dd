/*
 * Groups the player's annotation-entry time with the annotation's start time.
 */
package com.dratemex.mobile.client.android.analytics.events.player

data class VideoAnnotationStartTimeParams(val playerEnterAnnotationTime: Int, val annotationSapiStartTime: Int)
