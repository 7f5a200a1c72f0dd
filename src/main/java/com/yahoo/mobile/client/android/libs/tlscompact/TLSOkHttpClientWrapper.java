/*
 * Hands out OkHttp client builders through newBuilder, which starts from a default OkHttpClient
 * and passes the builder through enableTLSIfNeeded before returning it. getX509TrustManager looks
 * up the platform's default trust manager.
 */
package com.yahoo.mobile.client.android.libs.tlscompact;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.util.Util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class TLSOkHttpClientWrapper {

    @Nullable
    private static X509TrustManager getX509TrustManager() {
        X509TrustManager trustManager = null;
        try {
            TrustManagerFactory trustManagerFactory = null;
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // A manager is returned only when the factory yields exactly one and it is an
            // X509TrustManager; otherwise, or on a GeneralSecurityException, the result is null.
            if (!Util.isEmpty(trustManagers) && trustManagers.length == 1
                    && trustManagers[0] instanceof X509TrustManager) {
                trustManager = (X509TrustManager) trustManagers[0];
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return trustManager;
    }

    @NonNull
    public static OkHttpClient.Builder newBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder = enableTLSIfNeeded(builder);
        return builder;
    }

    @NonNull
    private static OkHttpClient.Builder enableTLSIfNeeded(@NonNull OkHttpClient.Builder builder) {
        return builder;
    }
}
