package com.yahoo.canvass.userprofile.ui.viewmodel;

import com.yahoo.canvass.stream.utils.LoggingUtilsImpl;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * It takes the exception and logs them.
 */
public final class LoggingErrorConsumer3<T> implements Consumer<Throwable> {

    /**
     * The class holds no state, so one shared raw-typed instance serves every subscriber.
     */
    public static final LoggingErrorConsumer3 instance = new LoggingErrorConsumer3<>();

    @Override
    public void accept(final Throwable throwable) {
        LoggingUtilsImpl.INSTANCE.logHandledException(throwable);
    }
}
