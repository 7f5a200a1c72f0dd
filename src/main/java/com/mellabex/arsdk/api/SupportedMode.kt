package com.mellabex.arsdk.api

/**
 * Contains the supported AR modes.
 */
enum class SupportedMode {
    /**
     * Only the back side offers place mode; the front side has face mode only.
     */
    FRONT_FACE,
    BACK_FACE,
    BACK_PLACE
}
