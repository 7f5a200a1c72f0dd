/*
 * Defines a suspending producer of one value, plus callback overloads that run it in a coroutine.
 * The Fragment overload passes the view lifecycle's coroutine scope to the scope overload, so the
 * work is cancelled when that lifecycle is destroyed. Results go to onResult and failures go to
 * onError.
 */
package com.yahoo.mobile.client.android.newsabu.io.dataprocessor

import androidx.fragment.app.Fragment
import androidx.lifecycle.coroutineScope
import com.yahoo.mobile.common.coroutine.Consumer
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

interface DataProcessor<T> {
    suspend fun process(): T

    fun process(fragment: Fragment, onResult: Consumer<T>, onError: Consumer<Throwable>) {
        process(fragment.viewLifecycleOwner.lifecycle.coroutineScope, onResult, onError)
    }

    fun process(scope: CoroutineScope, onResult: Consumer<T>, onError: Consumer<Throwable>) {
        // errors are reported only while the scope is still active
        val eh = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                if (scope.isActive) onError.action(exception)
            }

        }
        // Both process() and onResult run inside this launched coroutine, so a throw from either
        // one counts as a failure of the coroutine.
        scope.launch(eh) { onResult.action(process()) }
    }
}
