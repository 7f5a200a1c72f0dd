/*
 * Adapts a request callback to a LegalLinksTask: a successful response body goes to parseLinks,
 * and a failure passes only its status code to notifyError, dropping the exception.
 */
package com.quatador.mobile.platform.phoenix.core;

public class CallbackAdapter implements AccountRequests.ResponseCallback {
    public final LegalLinksTask callback;

    public CallbackAdapter(LegalLinksTask callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        callback.parseLinks(response);
    }

    @Override
    public void onFailure(int statusCode, HttpConnectionException e) {
        callback.notifyError(statusCode);
    }
}
