package com.yahoo.mobile.client.android.yvideosdk;

import android.content.Context;

/**
 * The SDK's error messages, read from the app's resources.
 */
public class YVideoErrorCodes {

    private final Context context;

    public YVideoErrorCodes(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
