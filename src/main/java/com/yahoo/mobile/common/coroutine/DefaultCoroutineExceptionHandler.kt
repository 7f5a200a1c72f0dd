package com.yahoo.mobile.common.coroutine

import android.os.NetworkOnMainThreadException
import com.yahoo.mobile.common.util.NewsLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Returns a [CoroutineExceptionHandler] that logs caught exceptions and, in non-production
 * builds, rethrows a [NetworkOnMainThreadException].
 */
fun defaultCoroutineExceptionHandler(TAG: String = "CoroutineException") :
    CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    // The exception is always logged first, whatever the build.
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Log the exception, rather than crash in production
        NewsLog.w(TAG, "[Caught Coroutine exception]", exception)

        // Crash for non-production builds on network access from the main thread
        if (!isProduction() &&
            exception is NetworkOnMainThreadException
        ) {
            // Throwing from the handler crashes instead of swallowing, so main-thread network
            // access surfaces during development.
            throw exception
        }
    }
}

/**
 * A global flag that is used to determine if the current build is production
 */
private var productionMode = true

/**
 * Defaults to true, so the rethrow above happens only after setProductionCode(false).
 */
fun isProduction(): Boolean = productionMode

fun setProductionCode(isProductionCode: Boolean) {
    productionMode = isProductionCode
}
