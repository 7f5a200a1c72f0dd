/*
 * Adds a debug "bucket" header when the default shared preferences hold a non-empty override under
 * a resource-named key, then builds the caller's headers.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import android.preference.PreferenceManager

import okhttp3.Headers

class BaseHeaderUtils {
    companion object {
        @JvmStatic
        fun appendBucketHeader(context: Context, builder: Headers.Builder): Headers? {
            val bucketKeyOverride = context.getString(R.string.KEY_DEBUG_BUCKET_OVERRIDE)
            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val bucketValueOverride = defaultSharedPreferences.getString(bucketKeyOverride, "")
            // With no override the builder is still built, so the caller gets only the headers it
            // added itself.
            if (bucketValueOverride != null && bucketValueOverride.isNotEmpty()) {
                builder.add(HEADER_KEY_BUCKET, bucketValueOverride)
            }
            return builder.build()
        }

        const val HEADER_KEY_BUCKET = "bucket"
    }
}
