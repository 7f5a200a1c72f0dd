/*
 * Keeps the ad-tracking opt-out state on its actor queue. On each forced refresh it derives one of
 * two fixed cookie strings from that state, writes the inputs and the result to the disk cache,
 * and reports them to the caller.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;

import java.util.Properties;

public class AOCookie extends Actor {
    public DiskCache diskCache;
    public boolean mLimitAdTracking;
    public boolean mIsOptedOut;
    public boolean mIsConfigOptedOut;

    public AOCookie(final QueueBase queue, final DiskCache diskCache, Properties properties) {
        super("AOCookie Actor", queue);
        this.diskCache = diskCache;

        // A missing property reads as "0", and only "1" or "true", in any letter case, turns the
        // flag on.
        final String configOptedOut = properties.getProperty("ConfigOptionTargetingOptOut", "0");
        if (configOptedOut.equalsIgnoreCase("1") || configOptedOut.equalsIgnoreCase("true")) {
            mIsConfigOptedOut = true;
        } else {
            mIsConfigOptedOut = false;
        }
    }

    public void forceRefresh(final InternalCallback.AOCookieForceRefreshCallback callback,
                      final boolean limitAdTracking, final boolean configOptedOut) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                Logger.d("BCookieProvider", "AOCookie force refresh is triggered");
                // The passed flag replaces the value read from properties, so that value only
                // counts until the first refresh.
                mIsConfigOptedOut = configOptedOut;
                mLimitAdTracking = limitAdTracking || mIsConfigOptedOut;
                mIsOptedOut = mLimitAdTracking;
                String aoCookie = mIsOptedOut ? "o=1&pm=1" : "o=0&pm=1";
                // The raw limitAdTracking argument is stored, not the combined flag. With
                // limitAdTracking false and configOptedOut true, the cache gets "false", "true",
                // "true" and the opted-out cookie string.
                diskCache.cacheAOCookie(aoCookie, String.valueOf(limitAdTracking),
                        String.valueOf(mIsConfigOptedOut), String.valueOf(mIsOptedOut));
                if (callback != null) {
                    callback.onCompleted(0, aoCookie, "", mIsOptedOut, mIsConfigOptedOut);
                }
            }
        });
    }
}
