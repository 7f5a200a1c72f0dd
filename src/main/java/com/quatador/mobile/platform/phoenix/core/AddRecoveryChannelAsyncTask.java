/*
 * In the background, the task builds the recoveryChannels URL on the configured host and wraps the
 * friendly name and metadata in a JSON body. It posts the body through AccountRequests as the
 * named user. Every outcome, whether the body could not be built, the server succeeded or the
 * server failed, passes through deliver. deliver maps 0 to onSuccess and any other code to
 * onFailure on the main looper.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Registers a recovery channel for an account. Execute arguments: context, user name, friendly
 * name, channel metadata, account type. The result goes to the listener on the main thread if the
 * listener is still alive.
 */
public class AddRecoveryChannelAsyncTask extends AsyncTask<Object, Void, Void> {

    public interface AddRecoveryChannelResponseListener {
        void onSuccess();

        void onFailure(int errorCode);
    }

    /**
     * Held weakly so that a pending request does not keep the listener alive; once the listener is
     * collected, no result is delivered.
     */
    public final WeakReference<? extends AddRecoveryChannelResponseListener> listenerRef;

    public AddRecoveryChannelAsyncTask(WeakReference<? extends AddRecoveryChannelResponseListener> listenerRef) {
        this.listenerRef = listenerRef;
    }

    public static String buildUrl(Context context) {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority(new AuthConfig(context).host)
                .appendEncodedPath("api/v3/users/@me/recoveryChannels");
        AuthUrlBuilder urlBuilder = new AuthUrlBuilder(builder);
        // The builder that buildBaseUrl returns is stored back before toString, so its base
        // parameters are part of the URL.
        return (urlBuilder.uriBuilder = urlBuilder.buildBaseUrl(context)).toString();
    }

    @Override
    public Void doInBackground(Object... params) {
        Context context = (Context) params[0];
        String userName = (String) params[1];
        String friendlyName = (String) params[2];
        String metadata = (String) params[3];
        JSONObject body = new JSONObject();
        try {
            body.put("metadata", metadata);
            body.put("friendlyName", friendlyName);
        } catch (JSONException e) {
            // Code 1 reports a request body that could not be built; it reaches the listener the
            // same way as a server failure.
            deliver(1);
            return null;
        }
        new AccountRequests().postJson(context, userName, buildUrl(context), body, new AccountRequests.ResponseCallback() {
            @Override
            public void onSuccess(@Nullable String response) {
                deliver(0);
            }

            @Override
            public void onFailure(int errorCode, @Nullable HttpConnectionException errStream) {
                deliver(errorCode);
            }
        });
        return null;
    }

    /** 0 is success, anything else the error code. */
    public void deliver(final int errorCode) {
        // A main-looper Handler lets deliver be called from any thread. The listener is read only
        // when the posted runnable runs, so a listener collected in the meantime is skipped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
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
        });
    }
}
