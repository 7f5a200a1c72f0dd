/*
 * Writes the outcome of a sign-in prompt request into the one-slot array owned by
 * SignInPromptTask. The slot gets a parsed ActionResponse on success, and null on a parse error or
 * a failed request.
 */
package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.Nullable;

import org.json.JSONException;

/** Store the parsed action response in the first slot of the results array. */
public class ResultCaptureCallback implements AccountRequests.ResponseCallback {

    public final ActionResponse[] results;

    public ResultCaptureCallback(final SignInPromptTask task, final ActionResponse[] results) {
        this.results = results;
    }

    @Override
    public void onSuccess(@Nullable final String response) {

        try {
            // A malformed body is swallowed, and the task reads it as null, just as it reads a
            // failed request.
            results[0] = ActionResponse.parse(response);
        } catch (JSONException ignored) {
            results[0] = null;
        }
    }

    @Override
    public void onFailure(final int status, @Nullable final HttpConnectionException e) {
        // The status and exception are dropped; only the null result remains.
        results[0] = null;
    }

}
