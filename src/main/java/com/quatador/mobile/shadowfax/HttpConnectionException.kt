package com.quatador.mobile.shadowfax

/**
 * A failed call to the push backend: [responseCode] is the HTTP status, or a small code (1 transport,
 * 2 no connection, 3 TLS, 4 timeout) when no status was had; [requestErrorCode] is what the request
 * callback is told (1 means the call may be retried); [responseBody] is the server's answer, if any.
 */
class HttpConnectionException : Exception {
    val responseCode: Int
    val requestErrorCode: Int
    val responseBody: String?

    constructor(responseCode: Int, message: String?) : super(message) {
        this.responseCode = responseCode
        this.requestErrorCode = responseCode
        this.responseBody = null
    }

    constructor(responseCode: Int, message: String?, requestErrorCode: Int) : super(message) {
        this.responseCode = responseCode
        this.requestErrorCode = requestErrorCode
        this.responseBody = null
    }

    constructor(responseCode: Int, message: String?, responseBody: String?) : super(message) {
        this.responseCode = responseCode
        this.requestErrorCode = responseCode
        this.responseBody = responseBody
    }
}
