package com.yahoo.canvass.stream.ui.presenter

import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import io.reactivex.rxjava3.functions.Consumer

/**
 * A simple reactive extensions [Consumer] that consumes errors on a Rx chain.
 */
internal object PreviousRepliesErrorConsumer : Consumer<Throwable?> {
    /**
     * Failures to load earlier replies are only logged, and nothing is shown to the user.
     */
    override fun accept(throwable: Throwable?) {
        LoggingUtilsImpl.logHandledException(throwable)
    }
}
