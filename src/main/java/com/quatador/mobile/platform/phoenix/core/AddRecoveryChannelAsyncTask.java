package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ConditionVariable;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Registers a recovery channel for an account. Execute arguments: context, user name, friendly
 * name, channel metadata, account type. The result, 0 on success or an error code, goes to the
 * listener if it is still alive.
 */
public class AddRecoveryChannelAsyncTask extends AsyncTask<Object, Void, Integer> {

    public interface AddRecoveryChannelResponseListener {
        void onSuccess();

        void onFailure(int errorCode);
    }

    public final WeakReference<? extends AddRecoveryChannelResponseListener> listenerRef;

    public AddRecoveryChannelAsyncTask(WeakReference<? extends AddRecoveryChannelResponseListener> listenerRef) {
        this.listenerRef = listenerRef;
    }

    public static String buildUrl(Context context) {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority(new AuthConfig(context).host)
                .appendEncodedPath("api/v3/users/@me/recoveryChannels");
        AuthUrlBuilder urlBuilder = new AuthUrlBuilder(builder);
        return (urlBuilder.uriBuilder = urlBuilder.buildBaseUrl(context)).toString();
    }

    @Override
    public Integer doInBackground(Object... params) {
        Context context = (Context) params[0];
        String userName = (String) params[1];
        String friendlyName = (String) params[2];
        String metadata = (String) params[3];
        JSONObject body = new JSONObject();
        try {
            body.put("metadata", metadata);
            body.put("friendlyName", friendlyName);
        } catch (JSONException e) {
            return 1;
        }
        final int[] result = new int[1];
        final ConditionVariable done = new ConditionVariable();
        new AccountRequests().postJson(context, userName, buildUrl(context), body, new AccountRequests.ResponseCallback() {
            @Override
            public void onSuccess(@Nullable String response) {
                result[0] = 0;
                done.open();
            }

            @Override
            public void onFailure(int errorCode, @Nullable HttpConnectionException errStream) {
                result[0] = errorCode;
                done.open();
            }
        });
        done.block();
        return result[0];
    }

    @Override
    public void onPostExecute(Integer errorCode) {
        AddRecoveryChannelResponseListener listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        if (errorCode == 0) {
            listener.onSuccess();
        } else {
            listener.onFailure(errorCode);
        }
    }
}
