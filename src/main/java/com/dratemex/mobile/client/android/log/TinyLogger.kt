/*
 * One error-logging method; TinyLoggerBase implements it for logcat and its listeners.
 */
package com.dratemex.mobile.client.android.log

interface TinyLogger {
    fun logE(tag: String, msg: String, e: Throwable)
}
