package com.quatador.mobile.ads.sponsoredmoments.exception

/**
 * A handled failure of the sponsored moments SDK, reported to the crash manager.
 */
class SMAdException(message: String) : Exception(message)
