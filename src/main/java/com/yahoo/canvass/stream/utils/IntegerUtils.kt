/*
 * Formats counts for display, either as compact strings with one decimal and a K, M or B suffix,
 * or as full numbers with locale grouping, both in the device's default locale.
 */
package com.yahoo.canvass.stream.utils

import java.text.NumberFormat
import java.util.Locale

object IntegerUtils {

    /**
     * Thresholds are checked from the largest down, e.g. 2500000 gives "2.5M" and 999 gives "999".
     */
    fun formatNum(count: Int): String =
        when {
            count < 1000 -> "" + count.toString()
            count >= 1000000000 -> String.format(Locale.getDefault(), "%.1f", count.toDouble() / 1000000000.0) + "B"
            count >= 1000000 -> String.format(Locale.getDefault(), "%.1f", count.toDouble() / 1000000.0) + "M"
            else -> String.format(Locale.getDefault(), "%.1f", count.toDouble() / 1000.0) + "K"
        }

    internal fun getDisplayNumber(number: Long): String =
            NumberFormat.getInstance(Locale.getDefault()).format(number)

}
