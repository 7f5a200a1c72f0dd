@file:JvmName("RivendellErrorCodeKt")

package com.yahoo.mobile.client.android.newsabu.notification

/**
 * Needs no space after the colon: "errorCode":403001 matches, "errorCode": 403001 does not.
 */
val RIVENDELL_ERROR_CODE_PATTERN = "\"errorCode\":(\\d+)".toRegex()

/**
 * Extracts the Rivendell error code from an error message.
 *
 * @param errorMsg The error message from a ShadowfaxException
 * @return The error code, or 0 if not found
 */
fun getRivendellErrorCode(errorMsg: String): Int {
    // The first match wins. No match, or a number too large for Int, yields 0.
    return RIVENDELL_ERROR_CODE_PATTERN.find(errorMsg)
        ?.groupValues
        ?.getOrNull(1)
        ?.toIntOrNull()
        ?: 0
}

/**
 * Checks if the given error code is the invalid user authentication error.
 *
 * @param errorCode The Rivendell error code
 * @return true if the error code is [RivendellErrorCode.INVALID_USER_AUTH]
 */
fun isAssociationAuthError(errorCode: Int): Boolean {
    return errorCode == RivendellErrorCode.INVALID_USER_AUTH.errorCode
}
