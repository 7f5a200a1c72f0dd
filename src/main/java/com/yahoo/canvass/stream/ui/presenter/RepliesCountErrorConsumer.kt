package com.yahoo.canvass.stream.ui.presenter

import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import io.reactivex.rxjava3.functions.Consumer

/**
 * A simple reactive extensions [Consumer] that consumes errors on a Rx chain.
 */
internal object RepliesCountErrorConsumer : Consumer<Throwable?> {
    /**
     * Replies-count failures are only logged. Null throwables are passed to the logger unchanged.
     */
    override fun accept(throwable: Throwable?) {
        LoggingUtilsImpl.logHandledException(throwable)
    }
}
