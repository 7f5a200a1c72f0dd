/*
 * Receives SDK log messages with tag and level once registered through setLogListener.
 */
package com.mellabex.arsdk.api

interface RYOTARExperienceProviderLogListener {
    fun arExperienceDidLog(tag: String, logLevel: LogLevel, message: String)
}
