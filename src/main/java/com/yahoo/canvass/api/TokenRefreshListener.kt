package com.yahoo.canvass.api

/**
 * Told once per [AuthenticationProvider.refreshToken]: [onSuccess] when a fresh token is available, else [onError].
 */
interface TokenRefreshListener {
    fun onSuccess()

    fun onError()
}
