package com.quatador.mobile.platform.phoenix.core;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Hands an enqueued OkHttp call's outcome to an AccountNetworkAPI.ResponseCallback: 200 gives the
 * body, 204 a null body, any other status its code with the body attached, and an I/O failure -11.
 * Runs on OkHttp's worker thread.
 */
public class NetworkCallbackAdapter implements Callback {
    public final AccountNetworkAPI networkAPI;
    public final AccountNetworkAPI.ResponseCallback callback;

    public NetworkCallbackAdapter(AccountNetworkAPI networkAPI, AccountNetworkAPI.ResponseCallback callback) {
        this.networkAPI = networkAPI;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        callback.onFailure(-11, null);
    }

    @Override
    public void onResponse(Call call, Response response) {
        int code = response.code();
        try {
            String body = networkAPI.readBody(response);
            if (code == 204) {
                callback.onSuccess(null);
            } else if (code == 200) {
                callback.onSuccess(body);
            } else {
                callback.onFailure(code, new HttpConnectionException(code, "Non 200 response from server", body));
            }
        } catch (HttpConnectionException e) {
            callback.onFailure(e.getRespCode(), e);
        }
    }
}
