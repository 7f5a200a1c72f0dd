package com.mellabex.arsdk.api.metrics

/**
 * What a share sends: a captured video or image, or the experience URL.
 */
enum class ARShareType {
    video,
    image,
    url;

    fun asString(): String = name
}
