package com.yahoo.android.yconfig.internal.featureconfig.metatags

import com.yahoo.android.yconfig.internal.featureconfig.MetaTagType

/**
 * A key of a feature value that picks the value for this device (its OS, the app's bundle id...).
 */
interface MetaTag {
    val metaTagType: MetaTagType

    /** The value of [data] (a map from tag values to values) for this tag, or null. */
    fun resolve(data: Any?): Any?
}
