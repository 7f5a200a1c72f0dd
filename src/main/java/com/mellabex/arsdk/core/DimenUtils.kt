package com.mellabex.arsdk.core

import java.util.concurrent.Future

/** Small helpers for sizes, nullable flags and finished futures. */
object DimenUtils {

    @JvmStatic
    val densityConverter: DensityConverter get() = DensityConverter

    /** Only true is true; null is not. */
    @JvmStatic
    fun isTrue(value: Boolean?): Boolean = value == true

    /** Only false is false; null is not. */
    @JvmStatic
    fun isNotFalse(value: Boolean?): Boolean = value != false

    /** Whether [future] is done without failing or being cancelled. */
    @JvmStatic
    fun succeeded(future: Future<*>): Boolean {
        if (!future.isDone || future.isCancelled) return false
        return try {
            future.get()
            true
        } catch (e: Exception) {
            false
        }
    }
}

class BooleanHelpers {
    companion object {
        fun Boolean?.isTrue(): Boolean = this == true
    }
}
