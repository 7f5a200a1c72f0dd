package com.yahoo.mobile.common.callbacktask;

/**
 * Receives the result of a {@link CallbackTask} on the main thread.
 */
public interface Callback<T> {
    void onResult(Result<T> result);
}
