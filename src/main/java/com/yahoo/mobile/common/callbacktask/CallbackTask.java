package com.yahoo.mobile.common.callbacktask;

import android.os.AsyncTask;

import com.yahoo.mobile.common.util.NewsLog;

/**
 * A named background task: {@link #doInBackground()} runs off the main thread, and its result (a
 * failure result when it throws) goes to the callback on the main thread.
 */
public abstract class CallbackTask<T> extends AsyncTask<Void, Void, Result<T>> {
    public final String name;
    public final Callback<T> callback;

    public CallbackTask(String name, Callback<T> callback) {
        this.name = name;
        this.callback = callback;
    }

    public abstract Result<T> doInBackground() throws Throwable;

    @Override
    protected final Result<T> doInBackground(Void... params) {
        try {
            return doInBackground();
        } catch (Throwable t) {
            NewsLog.e(name, "task failed", t);
            return Result.createFailureResult(name, t.getMessage());
        }
    }

    @Override
    protected void onPostExecute(Result<T> result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public Result<T> resultSuccess(T data) {
        return Result.createSuccessResult(name, data);
    }

}
