/*
 * Turns a crumb request's response into either a crumb string or an error code for the network
 * callback.
 */
package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class CrumbFetchListener implements AccountRequests.ResponseCallback {

    public final AuthHelper.NetworkCallback callback;
    public CrumbFetchListener(AuthHelper.NetworkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int code, @Nullable HttpConnectionException exception) {
        // The exception's response code takes priority over the code passed in.
        if (exception != null) {
            callback.onError(exception.getRespCode());
        } else {
            callback.onError(code);
        }
    }

    @Override
    public void onSuccess(@Nullable String response) {
        if (response == null) {
            callback.onError(-26);
            return;
        }
        final String crumb;
        try {
            // A reply without a crumb key gives an empty crumb and still counts as success; a null
            // or unparsable reply reports -26.
            crumb = new JSONObject(response).optString("crumb", "");
        } catch (JSONException e) {
            callback.onError(-26);
            return;
        }
        callback.onSuccess(crumb);
    }
}
