package com.yahoo.mobile.client.android.newsabu.notification

/**
 * A [ShadowfaxException] caused by an association authentication error.
 */
class ShadowfaxAssociationAuthException(
    reqName: String,
    requestErrorCode: Int,
    errorMsg: String?
) : ShadowfaxException(reqName, requestErrorCode, errorMsg)
