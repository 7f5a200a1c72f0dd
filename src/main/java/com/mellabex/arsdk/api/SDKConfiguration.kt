package com.mellabex.arsdk.api

import java.io.File

/**
 * Configuration values used by the SDK.
 */
data class SDKConfiguration(val logTag: String,
                            val downloadsFolder: File,
                            val cacheFolder: File,
                            val cacheDurationInDays: Int,
                            val experienceRequestRetryAmount: Int,
                            val tmpFolder: File)
