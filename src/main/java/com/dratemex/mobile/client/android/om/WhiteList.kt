package com.dratemex.mobile.client.android.om

import com.google.gson.annotations.SerializedName

/**
 * The hosts whose verification scripts may run, as the feature config lists them.
 */
data class WhiteList(@SerializedName("omsdkWhitelist") val omsdkWhitelist: List<String> = emptyList())
