/*
 * Keeps a WebView's cookie store in step with the app's cookie data. It builds a colon-separated
 * WV cookie from the app info and the chosen identifier, then writes that WV value, a WVS marker
 * and every cookie from the cookie data into the Android CookieManager. It also passes cookie
 * changes on to registered observers. Work on the actor's own queue updates the cached and
 * attached cookie data, while a separate deferred queue, paused at construction, runs observer
 * notifications, trackWebView and getCookieData. The deferred queue is resumed only once
 * mWvStorage holds an entry, and that entry is stored in the same step that sets
 * mPreviousAttachedCookieData.
 */
package com.yahoo.uda.yi13n.impl;

import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.annotation.Nullable;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.com.yahoo.uda.yi13n.util.Constants;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.YI13NCookieData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the provider's observer callback, so new cookie data arrives through onCookieChanged.
 */
public class I13NJSBridge extends Actor implements BCookieProvider.OnCookieChangeObserver {

    public static final String NAME = "I13NJS";
    public static final String TAG = "I13NJSBridge";
    public BCookieProvider cookieProvider;

    public List<YI13N.OnCookieChangeObserver> mCookieChangeObservers;

    /**
     * Static, so app info set through any instance is shared by every bridge and read by
     * buildWvCookieValue; while appId is empty, onCookieChanged skips the first attach.
     */
    public static String appId = "";
    public static String appVersion = "";
    public static long appSessionTime = 0;

    /**
     * Leading field of every WV value.
     */
    public static final int WV_COOKIE_VERSION = 1;

    /**
     * Null when CookieManager.getInstance throws; syncCookies then writes nothing and trackWebView
     * reports -1.
     */
    public CookieManager cookieManager;
    public DeferredQueue mDeferredQueue;
    /**
     * True from construction until resumeDeferredQueue first resumes the queue; nothing sets it
     * back to true.
     */
    public boolean mIsDeferredQueuePaused;
    /**
     * Latest non-null cookie data seen by onCookieChanged; null until the first one arrives.
     */
    public CookieData mCachedCookieData = null;
    /**
     * Cookie data last written into CookieManager; null until the first attach, which
     * onCookieChanged and setAppInfo perform only while it is still null.
     */
    public CookieData mPreviousAttachedCookieData = null;
    /**
     * WV values keyed by the identifier fields they were built from; the first-attach paths put
     * only while nothing is attached, and trackWebView clears before its put, so it holds at most
     * one entry.
     */
    public HashMap<CookieKey, String> mWvStorage;

    public I13NJSBridge(QueueBase q, String name, BCookieProvider cookieProvider) {
        super(name, q);

        try {
            // getInstance can throw on devices where WebView cannot be loaded; the bridge then
            // keeps working with a null cookieManager.
            cookieManager = CookieManager.getInstance();
        } catch (Exception e) {
            Logger.d(TAG, "Failed to get an instance of CookieManager");
        }
        mCookieChangeObservers = new ArrayList<>();
        this.cookieProvider = cookieProvider;
        // Created paused, so notifications, trackWebView and getCookieData queued here wait until
        // resumeDeferredQueue sees a stored WV value.
        mDeferredQueue = this.createDeferredQueue("Deferred queue for I13NJS Bridge actor created");
        mIsDeferredQueuePaused = true;
        mWvStorage = new HashMap<>();

    }
    public static void resumeDeferredQueue(final I13NJSBridge bridge) {

        // Resumes at most once, and only after a WV value has been stored, so deferred tasks do
        // not start before a WV value exists.
        if (bridge.mIsDeferredQueuePaused && !bridge.mWvStorage.isEmpty()) {
            Logger.d(TAG, "I13NJS Bridge Deferred queue has been resumed");
            bridge.mIsDeferredQueuePaused = false;
            bridge.mDeferredQueue.resume();
        }
    }

    /**
     * Returns nine colon-separated fields: version, current epoch seconds, appSessionTime, the
     * literal A, appId, appVersion, identifier, identifier type, and 1 or 0 for limit ad tracking.
     * For example, with appId app, appVersion 2.0, session time 1200, no advertising IDs,
     * androidId abc and limitAdTracking null, the result is 1:<now>:1200:A:app:2.0:abc:2:0.
     */
    public static String buildWvCookieValue(final I13NJSBridge bridge,
                                            final CookieData cookieData) {

        String advertiserId = "";
        int advertiserIdType = -1;
        boolean limitAdTracking = false;

        // Picks the first usable identifier in the order advertising ID (type 4), Amazon
        // advertising ID (6), Android ID (2), device ID (3); both advertising IDs are skipped when
        // equal to the fixed all-zero string. CookieKey applies the same order, so a key matches
        // the value stored with it.
        if (cookieData != null) {
            if (!Utils.isEmpty(cookieData.advertiserId)
                    && !"00000000-0000-0000-0000-000000000000".equals(cookieData.advertiserId)) {
                advertiserId = cookieData.advertiserId;
                advertiserIdType = 4; // ANDROID_AID
            } else if (!Utils.isEmpty(cookieData.amazonAdvertiserId)
                    && !"00000000-0000-0000-0000-000000000000".equals(cookieData.amazonAdvertiserId)) {
                advertiserId = cookieData.amazonAdvertiserId;
                advertiserIdType = 6; // AMAZON_AAID
            } else if (!Utils.isEmpty(cookieData.androidId)) {
                advertiserId = cookieData.androidId;
                advertiserIdType = 2; // ANDROID_ID
            } else if (!Utils.isEmpty(cookieData.deviceId)) {
                advertiserId = cookieData.deviceId;
                advertiserIdType = 3; // ANDROID_DID
            }
            // A null flag counts as not limited.
            if (cookieData.limitAdTracking != null) {
                limitAdTracking = cookieData.limitAdTracking;
            }
        }

        final StringBuilder value = new StringBuilder(String.valueOf(WV_COOKIE_VERSION)).append(':')
                .append(System.currentTimeMillis() / 1000L).append(':')
                .append(appSessionTime).append(':')
                .append("A").append(':')
                .append(appId).append(':')
                .append(appVersion).append(':')
                .append(advertiserId).append(':')
                .append(advertiserIdType != -1 ? advertiserIdType : "").append(':')
                .append(limitAdTracking ? "1" : "0");
        return value.toString();
    }

    /**
     * cookieData must be non-null because telveVelSource is read unconditionally. This writes WV
     * and the WVS marker, then copies every cookie in cookieData.cookieStore into CookieManager.
     */
    public static void syncCookies(final I13NJSBridge bridge,
                                   final CookieData cookieData, final String WVString) {
        // With no CookieManager nothing is written, not even WV.
        if (bridge.cookieManager != null) {
            // Re-set the B cookie already held by CookieManager when the cookie source is 7
            if (cookieData.telveVelSource == 7) {
                String rawCookies = bridge.cookieManager.getCookie(bridge.buildUrl(".yahoo.com", true));
                String telveVel = "";
                // Takes the value of the first B entry among the https .yahoo.com cookies; for
                // example 'A=1; B=xyz' gives xyz. When there is no B entry, nothing is written
                // back.
                if (!Utils.isEmpty(rawCookies)) {
                    String[] splitCookies = rawCookies.split(";");
                    for (String c : splitCookies) {
                        String s = c.trim();
                        if (s.startsWith("B=")) {
                            telveVel = s.substring(2);
                            break;
                        }
                    }
                }
                if (!Utils.isEmpty(telveVel)) { // only sync it when it is found
                    telveVel = "B=" + telveVel + "; Domain=" + ".yahoo.com" + "; Secure; Max-Age=3";
                    bridge.cookieManager.setCookie(bridge.buildUrl(".yahoo.com", true), telveVel);
                }
                Log.d(TAG, "Yahoo domain cookies in CookieManager: " + bridge.cookieManager.getCookie(".yahoo.com"));
            }

            // 31556952000 ms is 365.2425 days, so WV expires about a year from now; the date is
            // inserted using Date.toString().
            Date expire = new Date(System.currentTimeMillis() + 31556952000L);
            bridge.cookieManager.setCookie(bridge.buildUrl(".yahoo.com", true), "WV=" + WVString + "; Secure; HttpOnly; Expires=" + expire);
            // trackWebView looks for this marker to decide whether the WebView cookies are still
            // in place.
            bridge.cookieManager.setCookie(bridge.buildUrl(".wvsignal.com", false), "WVS=WVSignal");

            List<HttpCookie> cookies = null;
            // A null cookieStore skips only the copy step; WV and WVS are already written.
            if (cookieData.cookieStore != null) {
                cookies = cookieData.cookieStore.getCookies();
            }
            if (cookies != null) {
                // HttpCookie.isHttpOnly is available only from API 24, so earlier versions copy
                // cookies without the HttpOnly attribute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    for (HttpCookie cookie : cookies) {

                        String keyArgument = cookie.getSecure() ? " Secure;" : "";

                        String httpOnly = cookie.isHttpOnly() ? " HttpOnly;" : "";

                        bridge.cookieManager.setCookie(bridge.buildUrl(cookie.getDomain(),
                                cookie.getSecure()), cookie.getName() + "=" + cookie.getValue()
                                + "; Domain=" + cookie.getDomain() + ";"
                                + keyArgument + httpOnly + (cookie.getMaxAge() < 0 ? "" : " Max-Age=" + cookie.getMaxAge()));
                    }
                } else {
                    for (HttpCookie cookie : cookies) {
                        String keyArgument = cookie.getSecure() ? " Secure;" : "";

                        bridge.cookieManager.setCookie(bridge.buildUrl(cookie.getDomain(),
                                cookie.getSecure()), cookie.getName() + "=" + cookie.getValue()
                                + "; Domain=" + cookie.getDomain() + ";" + keyArgument + (cookie.getMaxAge() < 0 ? "" : " Max-Age=" + cookie.getMaxAge()));
                    }
                }
            }
        }
    }

    public void addCookieChangeObserver(final YI13N.OnCookieChangeObserver observer) {

        // Runs on the actor's queue and waits, so the list changes only on that queue; the first
        // notification for the new observer goes to the deferred queue and so waits until a WV
        // value exists.
        runSync(new Runnable() {
            @Override
            public void run() {
                mCookieChangeObservers.add(observer);
                // Notify the newly added observer on the deferred queue
                mDeferredQueue.runAsync(new CookieChangeNotifier(I13NJSBridge.this, observer, YI13NImpl.getInstance()));
            }
        });
    }

    public void removeCookieChangeObserver(final YI13N.OnCookieChangeObserver observer) {

        runSync(new Runnable() {
            @Override
            public void run() {
                mCookieChangeObservers.remove(observer);
            }
        });
    }

    @Override
    public void onCookieChanged(BCookieProvider cookieProvider, final CookieData cookieData) {

        runAsync(new Runnable() {
            @Override
            public void run() {
                // A null payload keeps the previous cached data, so a later attach or notification
                // still uses it.
                if (cookieData != null) {
                    mCachedCookieData = cookieData;
                }
                if (!"".equals(appId)) {
                    // Attaches only once, because mPreviousAttachedCookieData stays non-null
                    // afterwards; later cookie changes reach CookieManager through trackWebView
                    // instead.
                    if (mPreviousAttachedCookieData == null && mCachedCookieData != null) {
                        final String WVString = buildWvCookieValue(I13NJSBridge.this, mCachedCookieData);
                        syncCookies(I13NJSBridge.this, mCachedCookieData, WVString);
                        mWvStorage.put(new CookieKey(mCachedCookieData), WVString);
                        mPreviousAttachedCookieData = mCachedCookieData;
                    }
                }

                resumeDeferredQueue(I13NJSBridge.this);
                // Queued even while the deferred queue is still paused, for example when appId is
                // empty; it then runs after setAppInfo attaches the first WV value.
                mDeferredQueue.runAsync(new CookieChangeNotifier(I13NJSBridge.this, null, YI13NImpl.getInstance()));
            }
        });
    }

    public void setAppInfo(final String id, final String version, final long sessionTime) {

        this.runAsync(new Runnable() {
            @Override
            public void run() {

                // An empty id or version keeps the earlier value, but the session time is always
                // replaced, even with 0.
                if (!Utils.isEmpty(id)) {
                    appId = id;
                }

                if (!Utils.isEmpty(version)) {
                    appVersion = version;
                }

                appSessionTime = sessionTime;

                // Unlike onCookieChanged, this first attach does not need a non-empty appId; if
                // cookie data arrived before app info, onCookieChanged skipped the attach and this
                // call performs it.
                if (mCachedCookieData != null
                        && mPreviousAttachedCookieData == null) {
                    final String WVString = buildWvCookieValue(I13NJSBridge.this, mCachedCookieData);
                    syncCookies(I13NJSBridge.this, mCachedCookieData, WVString);
                    mWvStorage.put(new CookieKey(mCachedCookieData), WVString);
                    mPreviousAttachedCookieData = mCachedCookieData;
                }
                resumeDeferredQueue(I13NJSBridge.this);
            }
        });
    }

    /*
     Re-syncs the WV cookie into the WebView cookie manager when the signal cookie
     is missing or the cookie data has changed.
     */
    public void trackWebView(final YI13N.CompletionCallback completionCallback) {
        // Without a CookieManager the callback gets -1 at once on the caller's thread; otherwise
        // it gets 0 from the deferred queue after the check.
        if (cookieManager != null) {
            mDeferredQueue.runAsync(new Runnable() {
                @Override
                public void run() {
                    CookieData cookieData = cookieProvider.getCookieData();
                    final String cookies = cookieManager != null ? cookieManager.getCookie(".wvsignal.com") : null;
                    boolean hasWVS = cookies != null && cookies.contains("WVS=WVSignal");
                    // mPreviousAttachedCookieData is set before this queue resumes, so it is
                    // non-null here; the cookie data counts as changed when its hashCode differs.
                    if (!hasWVS || mPreviousAttachedCookieData.hashCode() != cookieData.hashCode()) {
                        CookieKey newKey = new CookieKey(cookieData);
                        String WVString = "";
                        // The stored WV value is reused when the identifier key is unchanged, so
                        // it keeps its original timestamp; a different key rebuilds the value with
                        // the current time.
                        for (CookieKey key : mWvStorage.keySet()) {
                            if (key.equals(newKey)) {
                                WVString = mWvStorage.get(key);
                            } else {
                                WVString = buildWvCookieValue(I13NJSBridge.this, cookieData);
                            }
                        }

                        // Resets the map to the single current key.
                        mWvStorage.clear();
                        mWvStorage.put(newKey, WVString);

                        syncCookies(I13NJSBridge.this, cookieData, WVString);
                        mPreviousAttachedCookieData = cookieData;
                    }
                    if (completionCallback != null) {
                        completionCallback.onCompleted(0);
                    }
                }
            });
        } else {
            if (completionCallback != null) {
                completionCallback.onCompleted(-1);
            }
        }
    }

    public final String buildUrl(final String domain, final boolean secure) {
        return (secure ? "https://" : "http://") + domain;
    }

    public YI13NCookieData getCookieData() {
        // A one-element array carries the result out of the runnable; runSync makes the caller
        // wait for the deferred queue to run it.
        final YI13NCookieData[] result = new YI13NCookieData[1];
        mDeferredQueue.runSync(new Runnable() {
            @Override
            public void run() {
                String WVString = "";
                // Takes the last value iterated; the map holds at most one entry, and an empty map
                // would give an empty WV value.
                for (String wvstring: mWvStorage.values()) {
                    WVString = wvstring;
                }
                // Wraps the value as a WV cookie for .yahoo.com with lifetime
                // Constants.ONE_YR_SECONDS, paired with the latest cached cookie data.
                HttpCookie cookie = Utils.generateHTTPCookieObject("WV", WVString, ".yahoo.com", Constants.ONE_YR_SECONDS);
                result[0] = new YI13NCookieData(mCachedCookieData, cookie);
            }
        });
        return result[0];
    }

    /**
     * Identifies a WV value by the fields of the WV string that come from cookie data: identifier,
     * its type and the limit flag. Timestamps and app info are not part of it.
     */
    public class CookieKey{
        public final String advertiserId;
        public final int advertiserType;
        public final boolean limitAdTracking;

        public CookieKey(final CookieData cookieData) {

            // Null cookie data gives the same key as cookie data with no usable identifier and no
            // limit flag.
            if (cookieData == null) {
                this.advertiserId = "";
                this.advertiserType = -1;
                this.limitAdTracking = false;
            } else {
                if (!Utils.isEmpty(cookieData.advertiserId)
                        && !"00000000-0000-0000-0000-000000000000".equals(cookieData.advertiserId)) {
                    this.advertiserId = cookieData.advertiserId;
                    this.advertiserType = 4; // ANDROID_AID
                } else if (!Utils.isEmpty(cookieData.amazonAdvertiserId)
                        && !"00000000-0000-0000-0000-000000000000".equals(cookieData.amazonAdvertiserId)) {
                    this.advertiserId = cookieData.amazonAdvertiserId;
                    this.advertiserType = 6; // AMAZON_AAID
                } else if (!Utils.isEmpty(cookieData.androidId)) {
                    this.advertiserId = cookieData.androidId;
                    this.advertiserType = 2; // ANDROID_ID
                } else if (!Utils.isEmpty(cookieData.deviceId)) {
                    this.advertiserId = cookieData.deviceId;
                    this.advertiserType = 3; // ANDROID_DID
                } else {
                    this.advertiserId = "";
                    this.advertiserType = -1;
                }
                if (cookieData.limitAdTracking == null) {
                    this.limitAdTracking = false;
                } else {
                    this.limitAdTracking = cookieData.limitAdTracking;
                }
            }
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof CookieKey)) {
                return false;
            }

            CookieKey key = (CookieKey)obj;
            // Compares field by field; advertiserId is never null because every constructor path
            // assigns a string.
            return (this.advertiserId.equals(key.advertiserId))
                    && (this.advertiserType == key.advertiserType)
                    && (this.limitAdTracking == key.limitAdTracking);
        }
    }

}
