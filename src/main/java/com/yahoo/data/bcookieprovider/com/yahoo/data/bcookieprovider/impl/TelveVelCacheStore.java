/*
 * Implements CookieStore on top of a default in-memory store, with its own executor-backed actor
 * queue for add and get and a deferred queue for the other reads and removals. Additions are
 * queued without waiting. Once the A-cookie state is marked ready, a lookup for a URI returns the
 * stored cookies. Before that, the lookup asks the A-cookie provider for the URL, blocks until the
 * answer arrives, and returns the A-cookies plus the configured cookies for hosts under the
 * first-party domain.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.Context;
import android.os.ConditionVariable;
import android.util.Log;

import com.evnolin.mobile.acookieprovider.ACookieData;
import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.ExecutorQueue;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import telvevel.ACookieReadyCallback;
import telvevel.ACookieSyncRunnable;

/**
 * Cookie store that adds the A-cookies and the configured first party cookies to lookups.
 */
public class TelveVelCacheStore extends Actor implements CookieStore {
    public Context context;
    /**
     * Configured first-party cookies; get adds each of these two only while it is unexpired.
     */
    public HttpCookie primaryCookie, secondaryCookie;
    public List<HttpCookie> extraCookies;
    public CookieStore delegateStore; //default in-memory cookiestore implementation
    public DeferredQueue deferredQueue;
    public static final int defaultStatus = 0;
    /**
     * Volatile so get, running on a queue thread, sees a change made on another thread. While it
     * is false, each lookup goes to the provider.
     */
    public volatile boolean acookieReady = false;
    public ACookieProvider aCookieProvider;


    public TelveVelCacheStore(Context context, HttpCookie primaryCookie,
                      HttpCookie secondaryCookie, List<HttpCookie> extraCookies) {
        super("TelveVelCacheStore Actor", new ExecutorQueue("Executor queue for TelveVelCacheStore", 30));
        this.context = context;
        this.primaryCookie = primaryCookie;
        this.secondaryCookie = secondaryCookie;
        this.extraCookies = extraCookies;

        // Queue used by getCookies, getURIs, remove and removeAll, while add and get use the
        // actor's own queue.
        deferredQueue = createDeferredQueue("TelveVelCacheStore deferred queue");

        // Default in-memory cookiestore
        delegateStore = new CookieManager().getCookieStore();

        aCookieProvider = ACookieProvider.getInstance(context);

        // The sync task is queued only when a provider instance was returned.
        if (aCookieProvider != null) {
            runAsync(new ACookieSyncRunnable(this, this));
        }
    }

    @Override
    public void add(final URI uri, final HttpCookie cookie) {
        // Queued without waiting, so the cookie may not be stored yet when add returns.
        runAsync(new Runnable() {
            @Override
            public void run() {
                delegateStore.add(uri, cookie);
            }
        });
    }

    @Override
    public List<HttpCookie> get(final URI uri) {
        final List<HttpCookie> result = new ArrayList<>();
        // A null URI, or one with no host such as a relative URI, gets an empty list without
        // touching the queue.
        if (uri == null || uri.getHost() == null) {
            return result;
        }

        // runSync makes the caller wait for the task, so result is complete when it is returned.
        runSync(new Runnable() {
            @Override
            public void run() {
                if (acookieReady) {
                    result.addAll(delegateStore.get(uri));
                } else {
                    final ConditionVariable acookieReceived = new ConditionVariable();
                    // The one-element array lets the callback hand the cookie data back to this
                    // Runnable.
                    final ACookieData cookieData[] = new ACookieData[1];
                    cookieData[0] = null;

                    String urlString = uri.toString();
                    if (aCookieProvider != null) {
                        aCookieProvider.getACookieByUrl(urlString, new ACookieReadyCallback(TelveVelCacheStore.this, cookieData, acookieReceived));
                        // Blocks the queue thread. Only the callback, which was given the same
                        // array and ConditionVariable, can open it here.
                        acookieReceived.block();
                    }

                    if (cookieData[0] != null) {
                        HttpCookie a1 = cookieData[0].getA1CookieHttpCookie();
                        HttpCookie a3 = cookieData[0].getA3CookieHttpCookie();
                        if (a1 != null) {
                            result.add(a1);
                        }
                        if (a3 != null) {
                            result.add(a3);
                        }

                        //Get a1s
                        String a1sCookie = cookieData[0].getA1sCookieString();
                        try {
                            // HttpCookie.parse throws for a malformed or null string; both cases
                            // are caught and logged, and only the first parsed cookie is added.
                            List<HttpCookie> a1sCookieList = HttpCookie.parse(a1sCookie);
                            if (!a1sCookieList.isEmpty()) {
                                result.add(a1sCookieList.get(0));
                            }
                        } catch (IllegalArgumentException ex) {
                            Log.d("BCookieProvider", "Invalid A1SCookie string");
                        } catch (NullPointerException ex) {
                            Log.d("BCookieProvider", "A1SCookie string is null");
                        }

                    }

                    if (uri.getHost().endsWith(".yahoo.com")) { //match sub-domains of the first party domain
                        if (primaryCookie != null && !primaryCookie.hasExpired()) {
                            result.add(primaryCookie);
                        }

                        if (secondaryCookie != null && !secondaryCookie.hasExpired()) {
                            result.add(secondaryCookie);
                        }

                        // Extra cookies are added as given, with no expiry check.
                        if (extraCookies != null) {
                            result.addAll(extraCookies);
                        }
                    }
                }
            }
        });
        return result;
    }

    @Override
    public List<HttpCookie> getCookies() {
        final List<HttpCookie> cookies = new ArrayList<>();
        // deferredQueue.runSync waits for the task, so the copied list is filled when it is
        // returned.
        deferredQueue.runSync(new Runnable() {
            @Override
            public void run() {
                cookies.addAll(delegateStore.getCookies());
            }
        });
        return cookies;
    }

    @Override
    public List<URI> getURIs() {
        final List<URI> uris = new ArrayList<>();
        deferredQueue.runSync(new Runnable() {
            @Override
            public void run() {
                uris.addAll(delegateStore.getURIs());
            }
        });
        return uris;
    }

    @Override
    public boolean remove(final URI uri, final HttpCookie cookie) {
        // A single-element array carries the result out of the anonymous Runnable, which cannot
        // assign a local variable.
        final boolean[] success = new boolean[1];
        deferredQueue.runSync(new Runnable() {
            @Override
            public void run() {
                success[0] = delegateStore.remove(uri, cookie);
            }
        });
        return success[0];
    }

    @Override
    public boolean removeAll() {
        final boolean[] success = new boolean[1];
        deferredQueue.runSync(new Runnable() {
            @Override
            public void run() {
                success[0] = delegateStore.removeAll();
            }
        });
        return success[0];
    }
}
