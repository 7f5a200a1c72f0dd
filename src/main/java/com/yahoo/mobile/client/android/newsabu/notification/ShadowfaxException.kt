/*
 * Request failure whose message joins its fields. For example, reqName "reg", code 500 and a null
 * errorMsg give "reg error:500[null]".
 */
package com.yahoo.mobile.client.android.newsabu.notification

open class ShadowfaxException(
    val reqName: String,
    val requestErrorCode: Int,
    val errorMsg: String?
) : Exception("$reqName error:$requestErrorCode[${errorMsg}]")
