package com.yahoo.mobile.client.android.yvideosdk.network.retrofit;

import com.yahoo.mobile.client.share.yokhttp.YOkHttp;

import java.util.Collections;

import okhttp3.OkHttpClient;

/**
 * The OkHttp client that the SDK's players fetch media with; one client for the process, built on
 * first use.
 */
public class YVideoOkHttp extends YOkHttp {

    private static OkHttpClient client;

    public YVideoOkHttp() {
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = YOkHttp.create(Collections.emptyList());
        }
        return client;
    }
}
