/*
 * Converts a regionBlockCheck JSON object into a RegionBlockCheck.
 */
@file:JvmName("RegionBlockCheckKt")

package com.yahoo.mobile.client.android.newsabu.blocker.api

import com.yahoo.mobile.common.util.optStringNullable
import org.json.JSONObject

/**
 * If the block field is absent, block is false.
 */
fun JSONObject.toRegionBlockCheck() = RegionBlockCheck(
    block = optBoolean("block", false),
    blockUrl = optStringNullable("blockUrl")
)
