package com.yahoo.mobile.common.coroutine

/**
 * Callback interface used by [CoroutineUtils] methods.
 */
fun interface Consumer<T> {
    /**
     * Receives the awaited result, inside the coroutine launched with nextContext.
     */
    fun action(value: T)
}
