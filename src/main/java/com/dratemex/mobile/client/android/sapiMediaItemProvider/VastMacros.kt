/*
 * Holds the VAST macro tokens and one regex that matches any of them, so a string can have each
 * token swapped for its mapped value.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider

internal enum class VastMacros(val macro: String) {

    ERROR("[ERROR]"),
    ASSETURI("[ASSETURI]"),
    CONTENTPLAYHEAD("[CONTENTPLAYHEAD]"),
    CACHEBUSTING("[CACHEBUSTING]");

    companion object {
        // Alternation of all macros with their brackets escaped
        val regex =
            values().joinToString("|") { it.macro.replace("[", "\\[").replace("]", "\\]") }.toRegex()

        /**
         * Tokens missing from the map stay as written: with only [ERROR] mapped,
         * "a[ERROR]b[CACHEBUSTING]" keeps [CACHEBUSTING].
         */
        fun replaceMacros(input: String, replacements: Map<String, String>) =
            regex.replace(input) { replacements.get(it.value) ?: it.value }
    }
}
