package com.yahoo.mobile.common.coroutine

/**
 * Callback interface used by [CoroutineUtils] methods.
 */
fun interface Action {
    /**
     * Takes nothing and returns nothing. A thrown exception fails the calling coroutine.
     */
    fun action()
}
