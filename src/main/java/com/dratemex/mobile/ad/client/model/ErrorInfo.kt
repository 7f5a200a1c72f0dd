package com.dratemex.mobile.ad.client.model

/**
 * Error reported with an ad resolution result. The default instance means no error.
 */
data class ErrorInfo(
    val code: Int = NO_ERROR,
    val message: String = ""
) {
    fun hasError(): Boolean = code != NO_ERROR

    companion object {
        const val NO_ERROR = 0
    }
}
