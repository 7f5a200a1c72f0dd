package com.yahoo.android.yconfig.internal.featureconfig

/**
 * The meta tags a feature value can be keyed by, with the key that names each in the config.
 */
enum class MetaTagType(val key: String) {
    MetaTagTypeOSType("__os"),
    MetaTagTypeBundleId("__bid")
}
