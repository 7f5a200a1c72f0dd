package com.mellabex.arsdk.api.metrics

/**
 * The camera lens in use, as sent with metrics.
 */
enum class ARCameraType(private val value: String) {
    Back("back"),
    Front("front");

    fun asString(): String = value
}
