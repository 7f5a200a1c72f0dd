package com.quatador.mobile.platform.phoenix.core

/**
 * What a third-party account provider hands back after its sign-in: the headers and the payload
 * to send on to the sign-in page. Values may be null where the provider gave none.
 */
data class AccountTokenResult(
    val headers: Map<String, String?>,
    val payload: Map<String, String?>
)
