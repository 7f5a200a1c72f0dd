package com.yahoo.canvass.stream.ui.presenter

import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import io.reactivex.rxjava3.functions.Consumer

/**
 * A simple reactive extensions [Consumer] that consumes errors on a Rx chain.
 */
internal object PresenceErrorConsumer : Consumer<Throwable?> {
    /**
     * Swallows presence errors after logging, so the subscription ends without crashing.
     */
    override fun accept(throwable: Throwable?) {
        LoggingUtilsImpl.logHandledException(throwable)
    }
}
