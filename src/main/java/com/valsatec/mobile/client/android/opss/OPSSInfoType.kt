package com.valsatec.mobile.client.android.opss

/** Which block of static text the overlay shows. */
enum class OPSSInfoType {
    CONTEXT_CONFIG,
    PLAYER_CONFIG
}
