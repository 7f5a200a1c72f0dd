package com.yahoo.canvass.stream.ui.presenter

import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import io.reactivex.rxjava3.functions.Consumer

/**
 * A simple reactive extensions [Consumer] that consumes errors on a Rx chain.
 */
internal object HeartbeatErrorConsumer : Consumer<Throwable> {
    /**
     * Handles errors so a failed heartbeat is logged rather than reaching RxJava's global error
     * handler.
     */
    override fun accept(throwable: Throwable) {
        LoggingUtilsImpl.logHandledException(throwable)
    }
}
