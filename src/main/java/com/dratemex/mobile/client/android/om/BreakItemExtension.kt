package com.dratemex.mobile.client.android.om

import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem

/**
 * Empty, never null, when the ad, its verification or refId is missing.
 */
val SapiBreakItem.customOMRefId get() = verification?.refId.orEmpty()

val SapiBreakItem.verification get() = ad?.verification

val SapiBreakItem.verificationScriptResources get() = ad?.verification?.resources.orEmpty()

fun SapiBreakItem.hasVerificationResources(): Boolean =
        !verification?.resources.isNullOrEmpty()
