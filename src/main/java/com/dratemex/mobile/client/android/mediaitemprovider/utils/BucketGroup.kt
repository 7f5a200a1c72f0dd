package com.dratemex.mobile.client.android.mediaitemprovider.utils

/**
 * Experiment bucket sent with the metadata and beacon requests as "bckt".
 */
enum class BucketGroup(val value: String) {
    PROD("prod"),
    STAGING("staging"),
    CANARY("canary")
}
