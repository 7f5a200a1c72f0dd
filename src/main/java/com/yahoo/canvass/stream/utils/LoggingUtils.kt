/*
 * Single hook for reporting a caught exception; the exception may be null.
 */
package com.yahoo.canvass.stream.utils

interface LoggingUtils {
    fun logHandledException(exception: Throwable?)
}
