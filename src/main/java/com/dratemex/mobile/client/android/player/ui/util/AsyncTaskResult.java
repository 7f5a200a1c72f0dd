package com.dratemex.mobile.client.android.player.ui.util;

/**
 * {@link #result} is non-null if the task completed successfully. {@link #error} is non-null if the
 * task threw an exception.
 */
@SuppressWarnings("WeakerAccess")
public class AsyncTaskResult<T> {
    public final T result;
    public final Exception error;

    public AsyncTaskResult(T result) {
        this.result = result;
        this.error = null;
    }

    /**
     * Each constructor sets exactly one field. The success constructor also accepts null, so
     * callers should test error rather than result.
     */
    public AsyncTaskResult(Exception error) {
        this.error = error;
        this.result = null;
    }

    public Exception getError() {
        return error;
    }

    public T getResult() {
        return result;
    }
}
