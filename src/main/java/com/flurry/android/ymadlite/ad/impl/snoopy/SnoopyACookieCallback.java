/*
 * Passes an ACookieProvider result to one of two YahooSnoopyHelper store methods, chosen by an
 * integer type fixed when the callback is built.
 */
package com.flurry.android.ymadlite.ad.impl.snoopy;

import com.evnolin.mobile.acookieprovider.ACookieCallback;
import com.evnolin.mobile.acookieprovider.ACookieData;

public final class SnoopyACookieCallback implements ACookieCallback {
    public final int callbackType;
    public final YahooSnoopyHelper helper;

    public SnoopyACookieCallback(YahooSnoopyHelper yahooSnoopyHelper, int callbackType) {
        super();
        this.callbackType = callbackType;
        this.helper = yahooSnoopyHelper;
    }

    @Override
    public final void onACookieReady(ACookieData aCookieData) {
        // Type 0, used by initACookies, stores both the A1 and A3 values. Any other value stores
        // only A1; getA1Cookie passes 1.
        switch(this.callbackType) {
            case 0: {
                YahooSnoopyHelper.applyInitCookies(this.helper, aCookieData);
                break;
            }
            default: {
                YahooSnoopyHelper.applyA1Cookie(this.helper, aCookieData);
                break;
            }
        }
    }
}
