/*
 * Stores a sign-in action response in a one-slot array and opens a ConditionVariable when the
 * request ends, which releases a thread waiting on that condition to read the result.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.os.ConditionVariable;

import org.json.JSONException;

/** Store the parsed action response and open the condition once the request is done. */
public class SignalingResultCallback implements AccountRequests.ResponseCallback {

    public final ActionResponse[] results;

    public final ConditionVariable condition;

    public SignalingResultCallback(final AccountKeyTask keyTask, final ActionResponse[] results, final ConditionVariable condition) {
        this.results = results;
        this.condition = condition;
    }

    @Override
    public void onSuccess(final String response) {

        try {
            // A parse failure leaves null in the slot, the same as a failed request.
            results[0] = ActionResponse.parse(response);
        } catch (JSONException ignored) {
            results[0] = null;
        }

        // The slot is written before the condition opens, so a thread released by it sees the
        // final value.
        condition.open();
    }

    @Override
    public void onFailure(final int status, final HttpConnectionException e) {
        // A failure also opens the condition, leaving null as the result, so no waiter stays
        // blocked.
        results[0] = null;
        condition.open();
    }

}
