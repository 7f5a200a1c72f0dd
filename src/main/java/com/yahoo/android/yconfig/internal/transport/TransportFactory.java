package com.yahoo.android.yconfig.internal.transport;

import android.content.Context;

import com.yahoo.android.yconfig.internal.transport.cookie.SharedPreferencesCookieJar;

/**
 * Returns the appropriate platform based on the provided payload location.
 */
public class TransportFactory {
    public final Context context;

    public TransportFactory(Context context) {
        this.context = context;
    }

    public Transport createTransport(String payloadLocation, ParameterProvider parameterProvider) {
        if (payloadLocation == null) {
            return new LocalAssetsTransport(context);
        }

        if (payloadLocation.startsWith("http://") || payloadLocation.startsWith("https://")) {
            // The jar is created only for its constructor's effects; the instance is not kept.
            new SharedPreferencesCookieJar(context);
            return new HttpTransport(payloadLocation, parameterProvider, context);
        }

        return new LocalAssetsTransport(context, payloadLocation);
    }
}
