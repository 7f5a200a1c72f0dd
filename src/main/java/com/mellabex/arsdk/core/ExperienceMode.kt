package com.mellabex.arsdk.core

/**
 * How an experience uses the camera: the front camera on a face, the back camera on a face, or the
 * back camera with objects placed on a plane. The order is kept: code switches on the ordinal.
 */
enum class ExperienceMode {
    FRONT_FACE,
    BACK_FACE,
    BACK_PLACE
}
