package com.quatador.mobile.shadowfax

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** One worker thread per push backend, so that each backend's requests run in order. */
object ShadowfaxThreadPoolExecutorUtil {
    private val count = AtomicInteger()

    @JvmStatic
    fun createNamedSingleThreadExecutor(): ThreadPoolExecutor =
        ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue()) { runnable ->
            Thread(runnable, "shadowfax-" + count.incrementAndGet())
        }
}
