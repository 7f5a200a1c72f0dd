/*
 * Pairs a flag for whether an annotation was displayed with its display message.
 */
package com.dratemex.mobile.client.android.analytics.events.player

data class VideoAnnotationDisplayParams(val annotationDisplayed: Boolean, val annotationDisplayMessage: String)
