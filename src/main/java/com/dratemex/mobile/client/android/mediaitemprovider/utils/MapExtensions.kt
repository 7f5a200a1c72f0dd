/*
 * Merges maps into a copy of the receiver; on duplicate keys, later maps win.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.utils

fun <K, V> Map<K, V>.combineWith(vararg otherMaps: Map<K, V>): Map<K, V> {
    val combined = toMutableMap()
    otherMaps.forEach { map ->
        combined.putAll(map)
    }
    return combined
}
