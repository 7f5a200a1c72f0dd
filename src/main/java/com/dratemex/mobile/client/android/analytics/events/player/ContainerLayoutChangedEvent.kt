/*
 * Reports a change in the player container's layout, holding the display size, the view size, and
 * the view's old and new bounds as Rects. isSurfaceSizeCloseToDisplaySize compares the view with
 * the display using integer limits derived from a denominator, logging and returning false on the
 * first dimension that falls short by too much. processTelemetryEvent hands the event to a
 * non-null collector, and type() reports CONTAINER_LAYOUT_CHANGED.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import android.graphics.Rect
import android.util.Log

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

import kotlin.jvm.JvmOverloads

class ContainerLayoutChangedEvent(
    mediaItem: MediaItem<*, *, *, *, *, *>?,
    breakItem: BreakItem?,
    val displayMetricsWidthPixels: Int,
    val displayMetricsHeightPixels: Int,
    val viewWidthPixels: Int,
    val viewHeightPixels: Int,
    val oldViewDimensions: Rect,
    val newViewDimensions: Rect
) : TelemetryEventWithMediaItem(mediaItem, breakItem) {

    /**
     * Returns false when the view is smaller than the display by more than
     * 1/[acceptableDifferenceFractionDenominator] of the display's width or height.
     */
    @JvmOverloads
    fun isSurfaceSizeCloseToDisplaySize(acceptableDifferenceFractionDenominator: Int = ACCEPTABLE_DIFFERENCE_FRACTION_DENOMINATOR): Boolean {
        // The limits use integer division and truncate: a 1080 by 1920 display with denominator 6
        // gives 180 and 320. A denominator of zero throws ArithmeticException.
        val widthDeltaLimit = displayMetricsWidthPixels / acceptableDifferenceFractionDenominator
        val heightDeltaLimit = displayMetricsHeightPixels / acceptableDifferenceFractionDenominator
        // A negative difference means the view is wider than the display; it skips the check and
        // counts as close.
        val widthDifference = displayMetricsWidthPixels - viewWidthPixels
        if (widthDifference >= 0) {
            if (widthDifference > 0 && widthDifference > widthDeltaLimit) {
                Log.d(TAG, "widthDeltaLimit exceeded. widthDifference =$widthDifference widthDeltaLimit=$widthDeltaLimit")
                return false
            }
        }
        // Height is checked only after width passes. With a height limit of 320, a 1500-pixel view
        // on a 1920 display differs by 420, so the method returns false.
        val heightDifference = displayMetricsHeightPixels - viewHeightPixels
        if (heightDifference >= 0) {
            if (heightDifference > heightDeltaLimit) {
                Log.d(TAG, "heightDeltaLimit exceeded. heightDifference =$heightDifference heightDeltaLimit=$heightDeltaLimit")
                return false
            }
        }
        return true
    }

    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    /**
     * Only this class's fields are listed; the base class's media and break details are left out.
     */
    override fun toString(): String {
        return "ContainerLayoutChangedEvent(" +
            "displayMetricsWidthPixels=$displayMetricsWidthPixels," +
            " displayMetricsHeightPixels=$displayMetricsHeightPixels," +
            " viewWidthPixels=$viewWidthPixels," +
            " viewHeightPixels=$viewHeightPixels," +
            " oldViewDimensions=$oldViewDimensions," +
            " newViewDimensions=$newViewDimensions" +
            ")"
    }

    override fun type(): String = TelemetryEventType.CONTAINER_LAYOUT_CHANGED.toString()

    companion object {
        private const val TAG = "ContainerLayoutChanged"

        // This is the default denominator: the view may be up to a sixth smaller than the display
        // in each dimension.
        const val ACCEPTABLE_DIFFERENCE_FRACTION_DENOMINATOR = 6
    }
}
