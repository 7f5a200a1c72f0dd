/*
 * Holds the telvevel taken from a BCookieProvider's cookie data. start seeds the shared cookieData
 * from the provider's cache, records how long that read took, and then asks the provider to
 * refresh. If the refresh reports status 0, the fresh data replaces the cached copy and the
 * callback receives the value. Otherwise the callback receives null with a mapped error.
 * getTelveVel reads whatever cookieData currently holds, so it can return the cached value before
 * the refresh completes.
 */
package com.quatador.mobile.analytics;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.quatador.mobile.analytics.performance.PerformanceUtil;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import java.net.HttpCookie;

/**
 * Manages fetching and maintaining the telvevel.
 */
public class TelveVelManager {
    /**
     * Written only inside synchronized (TelveVelManager.class) blocks.
     */
    public static CookieData cookieData;
    /**
     * Replaced on each start call; the refresh callback reads from the provider it is handed
     * rather than from this field.
     */
    public static BCookieProvider cookieProvider;

    public static void start(@NonNull final BCookieProvider provider, final StartCallback callback) {
        // A null provider is rejected explicitly, despite the annotation, before any shared state
        // changes.
        if (provider == null) {
            throw new IllegalStateException("BCookieProvider cannot be null. Cannot start Snoopy sdk");
        }
        cookieProvider = provider;
        // elapsedRealtime is monotonic, so the cache-read time recorded under
        // getCachedCookieDataInit is not skewed by wall-clock changes.
        long tms = SystemClock.elapsedRealtime();
        CookieData cachedData = cookieProvider.getCachedCookieData();
        synchronized (TelveVelManager.class) {
            cookieData = cachedData;
        }
        PerformanceUtil.setExtraCustomParams("getCachedCookieDataInit", Long.valueOf(SystemClock.elapsedRealtime() - tms));
        cookieProvider.refresh(new BCookieProvider.CompletionCallback() {
            @Override
            public void onCompleted(final int status, final BCookieProvider completedProvider) {
                Log.d("YIDCookie", "BCookieProvider completion callback");
                // The result is handled on the shared thread pool, so the caller's callback runs
                // on a pool thread rather than on the thread that delivered the provider's
                // callback.
                ThreadPoolExecutorSingleton.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String telvevel = null;
                        // Status 0 means the refresh succeeded
                        if (status == 0) {
                            // Only a successful refresh replaces the cookie data; otherwise the
                            // cached data stays and the callback gets a null telvevel.
                            CookieData cd = completedProvider.getCookieData();
                            synchronized (TelveVelManager.class) {
                                cookieData = cd;
                            }
                            telvevel = getTelveVel();
                        }
                        // The callback runs after cookieData has been replaced, so a getTelveVel
                        // call made from inside the callback sees the new data.
                        if (callback != null) {
                            YSNSnoopyError error = TelveVelManager.toSnoopyError(status);
                            callback.onTelvevelReceived(telvevel, error);
                        }
                    }
                });
            }
        });
    }

    public static String getTelveVel() {
        // The field is read once into a local, so the null check and the later use see the same
        // object even if a refresh replaces it in between.
        CookieData data = cookieData;
        if (data != null) {
            HttpCookie telveVel = data.telveVel;
            // An expired cookie counts as absent and yields null.
            if (telveVel != null && !telveVel.hasExpired()) {
                return telveVel.getValue();
            }
        }
        return null;
    }

    public static YSNSnoopyError toSnoopyError(int status) {
        // For example, status 4 gives SNOOPY_ERR_BC_INVALID_FORMAT and status 7 falls to the
        // default, SNOOPY_ERR_UNKNOWN_YI13N_ERROR.
        switch (status) {
            case 0:
                return null;
            case 3:
            case 4:
                return YSNSnoopyError.SNOOPY_ERR_BC_INVALID_FORMAT;
            case 5:
                return YSNSnoopyError.SNOOPY_ERR_BC_MATCH_NOTFOUND;
            default:
                return YSNSnoopyError.SNOOPY_ERR_UNKNOWN_YI13N_ERROR;
        }
    }

    /**
     * telvevel is null whenever the refresh failed or the cookie is missing or expired, and error
     * is null only for status 0.
     */
    public interface StartCallback {
        void onTelvevelReceived(String telvevel, YSNSnoopyError error);
    }
}
