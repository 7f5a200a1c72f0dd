/*
 * Runnable that switches on an integer kind to pick one of two static entry points, casting the
 * stored target and argument to the types that entry expects. MiniBrowserActivity posts it with
 * kind 0 to run a delayed web view reload.
 */
package com.yahoo.mobile.client.android.newsabu.minibrowser;

import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.CardAdViewBase;

public final class ForwardingRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    public ForwardingRunnable(Object target, Object argument, int kind) {
        this.kind = kind;

        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 0 needs a MiniBrowserActivity target and a String argument; other types make
            // the casts throw ClassCastException.
            case 0:
                MiniBrowserActivity.bridgeRefreshWebView(
                        (MiniBrowserActivity) target,
                        (String) argument);
                break;
            // Every other kind passes the target and argument to CardAdViewBase.runTimerDisplayUpdate after casting
            // them.
            default:
                CardAdViewBase.runTimerDisplayUpdate(
                        (CardAdViewBase) target,
                        (Ad) argument);
                break;
        }
    }
}
