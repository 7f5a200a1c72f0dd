/*
 * Each rawType is padded to seven characters so log labels line up.
 */
package com.mellabex.arsdk.api

public enum class LogLevel(public val rawType: String) {
    WARNING("Warning"), ERROR("Error  "), INFO("Info   ")
}
