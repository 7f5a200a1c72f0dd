package com.yahoo.mobile.client.android.yvideosdk;

import android.content.Context;

/**
 * The SDK's error messages; holds the context their strings are read from.
 */
public class YVideoErrorCodes {

    private final Context context;

    public YVideoErrorCodes(Context context) {
        this.context = context;
    }
}
