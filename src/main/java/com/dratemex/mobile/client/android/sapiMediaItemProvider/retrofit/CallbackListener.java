/*
 * Adapts a Retrofit callback into onSuccess and onError hooks for subclasses, turning unsuccessful
 * responses and network failures into string error codes.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the answer of a metadata request and times it.
 */
public abstract class CallbackListener<T> implements Callback<T> {

    protected final String url;
    /**
     * Set when the listener is created, so latencyMs counts from construction, not from when the
     * call is enqueued.
     */
    private final long startMs = SystemClock.elapsedRealtime();

    protected CallbackListener(String url) {
        this.url = url;
    }

    protected long latencyMs() {
        return SystemClock.elapsedRealtime() - startMs;
    }

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        // Only a 2xx response with a body counts as success; a 204 with no body or a 404 goes to
        // onError with the HTTP code as text, such as "404".
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body(), response.code(), response.message());
        } else {
            onError(String.valueOf(response.code()), response.message());
        }
    }

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        // A cancelled call reports nothing. Any other failure reports "-1", and a null exception
        // message becomes the text "null".
        if (!call.isCanceled()) {
            onError("-1", String.valueOf(t.getMessage()));
        }
    }

    protected abstract void onSuccess(@NonNull T body, int code, String message);

    protected abstract void onError(String errorCode, String errorDescription);
}
