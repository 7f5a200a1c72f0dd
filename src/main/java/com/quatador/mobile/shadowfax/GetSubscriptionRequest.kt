package com.quatador.mobile.shadowfax

/** Lists this device's subscriptions, optionally those of a user ([isWithAssociation]). */
class GetSubscriptionRequest(
    val authenticationHeaders: Map<String, String>? = null,
    val isWithAssociation: Boolean = false,
    val useGuidAsValue: Boolean = false,
    val type: String? = null,
    val value: String? = null
)
