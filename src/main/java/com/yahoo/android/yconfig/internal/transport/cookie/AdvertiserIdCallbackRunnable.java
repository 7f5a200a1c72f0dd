/*
 * Runnable that, when run, looks up the advertiser ID for the stored context and hands it to the
 * stored callback. If the callback is null, run does nothing and no lookup happens.
 */
package com.yahoo.android.yconfig.internal.transport.cookie;

import android.content.Context;

public final class AdvertiserIdCallbackRunnable implements Runnable {
    public final TelveVel.fetchAdvertiserIDCallback callback;
    public final Context context;

    public AdvertiserIdCallbackRunnable(TelveVel.fetchAdvertiserIDCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        if (callback != null) callback.onCompleted(TelveVel.getAdvertiserId(context));
    }
}
