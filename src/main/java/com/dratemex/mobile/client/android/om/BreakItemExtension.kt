package com.dratemex.mobile.client.android.om

import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem

/**
 * Empty, never null, when adV1, its verification or refId is missing.
 */
val SapiBreakItem.customOMRefId get() = verification?.refId.orEmpty()

val SapiBreakItem.verification get() = adV1?.verification

val SapiBreakItem.verificationScriptResources get() = adV1?.verification?.resources.orEmpty()

fun SapiBreakItem.hasVerificationResources(): Boolean =
        !verification?.resources.isNullOrEmpty()
