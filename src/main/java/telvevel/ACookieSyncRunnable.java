/*
 * Asks the provider of tldStore for the cookies of all top-level domains. When they arrive, the
 * store update is handed to cookieStore.runAsync. That task adds each entry's A1 and A3 cookies
 * and its first parsed A1S cookie to the delegate store of tldStore. Only after every entry is
 * added does it resume the deferred queue and set acookieReady.
 */
package telvevel;

import android.util.Log;

import com.evnolin.mobile.acookieprovider.ACookieData;
import com.evnolin.mobile.acookieprovider.ACookiesForAllTLDsCallback;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.TelveVelCacheStore;

import java.net.HttpCookie;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Puts the ACookies of all TLDs into the cookie jar of TelveVelCacheStore and then resumes its
 * deferred queue.
 */
public class ACookieSyncRunnable implements Runnable {
    public final TelveVelCacheStore tldStore;
    public final TelveVelCacheStore cookieStore;

    public ACookieSyncRunnable(final TelveVelCacheStore tldStore,
                               final TelveVelCacheStore cookieStore) {

        this.tldStore = tldStore;
        this.cookieStore = cookieStore;
    }

    @Override
    public void run() {
        // The callback does not touch the delegate store itself; it hands the work to
        // cookieStore's async runner.
        tldStore.aCookieProvider.getACookieForAllTLDs(new ACookiesForAllTLDsCallback() {

            @Override
            public void onACookiesForAllTLDsReady(@NotNull final Set<ACookieData> cookies) {
                cookieStore.runAsync(new Runnable() {

                    @Override
                    public final void run() {
                        // Iterates a local copy rather than the set passed to the callback.
                        HashSet<ACookieData> cookieSet = new HashSet<>();
                        cookieSet.addAll(cookies);
                        for (final ACookieData data : cookieSet) {
                            final HttpCookie a1Cookie = data.getA1CookieHttpCookie();
                            final HttpCookie a3Cookie = data.getA3CookieHttpCookie();
                            // The A1 and A3 cookies are each added only when present, so a missing
                            // one does not stop the other.
                            if (a1Cookie != null) {
                                tldStore.delegateStore.add(null, a1Cookie);
                            }
                            if (a3Cookie != null) {
                                tldStore.delegateStore.add(null, a3Cookie);
                            }

                            final String a1sCookieStr = data.getA1sCookieString();
                            try {
                                // HttpCookie.parse throws IllegalArgumentException for malformed
                                // text and NullPointerException for null. Both are caught per
                                // entry, so a bad A1S string skips only that cookie. Only the
                                // first parsed cookie is kept; a string that parses to two cookies
                                // adds just the first.
                                List<HttpCookie> a1sCookieList = HttpCookie.parse(a1sCookieStr);
                                if (!a1sCookieList.isEmpty()) {
                                    HttpCookie a1sCookie = a1sCookieList.get(0);
                                    tldStore.delegateStore.add(null, a1sCookie);
                                }
                            } catch (IllegalArgumentException exception) {
                                Log.d("BCookieProvider", "Invalid A1SCookie string");
                            } catch (NullPointerException exception) {
                                Log.d("BCookieProvider", "A1SCookie string is null");
                            }
                        }
                        // Resuming comes after the loop, so deferred work runs with the cookies
                        // already in the delegate store.
                        tldStore.deferredQueue.resume();
                        tldStore.acookieReady = true;
                    }
                });
            }
        });
    }
}
