/*
 * Runs a subclass's doInBackgroundWithException on a worker thread and wraps either its value or
 * its exception in an AsyncTaskResult. onPostExecute then sends the result to onError or onResult
 * on the main thread, unless the task was cancelled. Cancelling also drops the callback reference.
 */
package com.dratemex.mobile.client.android.player.ui.util;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.Objects;

/**
 * A simple AsyncTask that does not deliver the result to the callback if the task has been
 * cancelled.
 */
public abstract class SafeAsyncTask<T>
        extends AsyncTask<Object, Void, AsyncTaskResult<T>> {

    @Nullable
    public Callback<T> callback;

    public SafeAsyncTask(@NonNull Callback<T> callback) {
        // A null callback fails here with a NullPointerException instead of failing later in
        // onPostExecute.
        Objects.requireNonNull(callback, "callback");
        this.callback = callback;
    }

    /**
     * Release callback reference.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        // Safe to null because onPostExecute returns early when isCancelled is true, before it
        // reads the callback.
        callback = null;
    }

    @WorkerThread
    public abstract T doInBackgroundWithException(Object... objects) throws Exception;

    /**
     * Wraps either the result or the thrown exception in an {@link AsyncTaskResult}.
     */
    @Override public final AsyncTaskResult<T> doInBackground(Object... objects) {
        AsyncTaskResult<T> result;
        try {
            final T resultT = doInBackgroundWithException(objects);
            result = new AsyncTaskResult<T>(resultT);
        } catch (Exception ex) {
            result = new AsyncTaskResult<T>(ex);
        }
        return result;
    }

    @Override
    public final void onPostExecute(AsyncTaskResult<T> tAsyncTaskResult) {
        super.onPostExecute(tAsyncTaskResult);
        if (isCancelled()) {
            return;
        }
        Exception error = tAsyncTaskResult.getError();
        if (error != null) {
            callback.onError(error);
        } else {
            // The result may be null, for example a bitmap that failed to decode, as the @Nullable
            // on onResult allows.
            callback.onResult(tAsyncTaskResult.getResult());
        }
    }

    public interface Callback<T> {
        void onResult(@Nullable T result);
        void onError(@NonNull Throwable error);
    }
}
