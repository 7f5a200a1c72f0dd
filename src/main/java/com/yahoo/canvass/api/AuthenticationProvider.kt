package com.yahoo.canvass.api

/**
 * Hands the SDK the bearer token for the v2 endpoints and refreshes it when the server rejects it.
 */
interface AuthenticationProvider {
    val token: String?

    fun refreshToken(tokenRefreshListener: TokenRefreshListener)
}
