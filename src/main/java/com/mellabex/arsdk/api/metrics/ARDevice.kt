package com.mellabex.arsdk.api.metrics

/**
 * A device that a permission prompt is about.
 */
enum class ARDevice(private val value: String) {
    Camera("camera"),
    Microphone("microphone");

    fun asString(): String = value
}
