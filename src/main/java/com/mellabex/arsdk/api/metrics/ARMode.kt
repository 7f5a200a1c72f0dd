package com.mellabex.arsdk.api.metrics

/**
 * The kind of AR view an experience runs in, as sent with metrics.
 */
enum class ARMode(private val value: String) {
    World("world"),
    Face("face"),
    Preview("preview");

    fun asString(): String = value
}
