package com.yahoo.mobile.client.android.newsabu.notification

/**
 * Error codes returned by the Rivendell service.
 */
enum class RivendellErrorCode(val errorCode: Int, val message: String) {
    /**
     * Error code 400017: Association already exists.
     */
    ASSOCIATION_ALREADY_EXISTS(400017, "Association Already Exists"),

    /**
     * Error code 403001: Invalid user authentication for given token value.
     */
    INVALID_USER_AUTH(403001, "Invalid User Authentication for given Token Value"),
}
