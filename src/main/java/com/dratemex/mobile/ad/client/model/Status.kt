package com.dratemex.mobile.ad.client.model

/**
 * Status block of a breaks response.
 */
data class Status(
    val code: Int = -1,
    val msg: String = ""
)
