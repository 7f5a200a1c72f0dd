/*
 * Resolves a config map keyed by OS type to one value through resolve, as the OS-type MetaTag.
 */
package com.yahoo.android.yconfig.internal.featureconfig.metatags

import com.yahoo.android.yconfig.internal.featureconfig.MetaTagType

class OSMetaTag(osType: String) : MetaTag {
    var osType: String = osType

    override val metaTagType: MetaTagType
        get() = MetaTagType.MetaTagTypeOSType

    override fun resolve(data: Any?): Any? {
        // Null input or input that is not a map yields null.
        val config = data as? Map<String?, Any?>
        config ?: return null

        // "__def" holds the fallback value used when no key matches the OS type
        var defaultValue: Any? = null
        for ((key, value) in config) {
            when {
                key == "__def" -> defaultValue = value
                // A case-insensitive match returns at once, so "IOS" matches "ios"; "__def" is
                // used only when the loop finds no match.
                key.equals(osType, true) -> return value
            }
        }

        return defaultValue
    }
}
