/*
 * Builds the OOC cookie from the device's consent record through an actor. forceRefresh reads the
 * record, turns it into one encoded string, asks the disk cache for the known domains, and reports
 * the string and a list of cookies through the callback. The two static helpers do the string and
 * cookie work without touching the actor's state.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.Context;

import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The OOC (consent) cookie: the device's consent record as a cookie for every known domain. Its
 * value is also the GDPR compliance header value.
 */
public class PrivacyCookie extends Actor {
    /**
     * Every cookie that constructOOCCookies returns carries this name.
     */
    public static final String OOC_COOKIE_NAME = "OOC";

    public final Context context;
    public final DiskCache diskCache;

    public PrivacyCookie(QueueBase queue, Context context, DiskCache diskCache) {
        super("PrivacyCookie Actor", queue);
        this.context = context;
        this.diskCache = diskCache;
    }

    /** Builds the cookie from the current consent record. */
    public void forceRefresh(final InternalCallback.PrivacyCookieChangeCallback callback) {
        // The work is handed to the actor through runAsync, so results arrive only through the
        // callback, not as a return value.
        runAsync(new Runnable() {
            @Override
            public void run() {
                final String oocCookie = constructOOCCookie(PrivacyTrapsManager.with(context).getConsentRecord());
                // The callback runs inside the domain lookup, so it waits for the cache. The
                // cache's status code is ignored, and a null domain set falls back to one cookie
                // on the default domain.
                diskCache.getCachedDomains(new InternalCallback.DomainsCacheRetrivalCallback() {
                    @Override
                    public void onCompleted(int statusCode, HashSet<String> domains) {
                        if (callback != null) {
                            // The result code is always 0 here; an empty consent record gives ""
                            // and an empty cookie list.
                            callback.onCompleted(0, oocCookie, constructOOCCookies(oocCookie, domains));
                        }
                    }
                });
            }
        });
    }

    /** The consent changed: the cookie is built again. */
    public void privacyInfoChange(InternalCallback.PrivacyCookieChangeCallback callback) {
        // A consent change is handled by a full rebuild of the cookie.
        forceRefresh(callback);
    }

    /** The consent record as "key=value&..." in key order, URL-encoded; "" for no record. */
    public static String constructOOCCookie(Map<String, String> consentRecord) {
        if (consentRecord == null || consentRecord.isEmpty()) {
            return "";
        }
        StringBuilder record = new StringBuilder();
        // Copying into a TreeMap sorts the entries by key, so the same record always gives the
        // same string; for example, {b=2, a=1} becomes a=1&b=2 before encoding.
        for (Map.Entry<String, String> entry : new TreeMap<>(consentRecord).entrySet()) {
            if (record.length() > 0) {
                record.append('&');
            }
            // A null value is written as an empty value; for example, key c with a null value
            // gives c=.
            record.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        try {
            // The whole string is encoded at once, so '=' and '&' become %3D and %26; for example,
            // a=1&b=2 becomes a%3D1%26b%3D2, and the cookie holds one opaque value.
            return URLEncoder.encode(record.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms are required to support UTF-8; the empty result here would lead
            // constructOOCCookies to make no cookies.
            return "";
        }
    }

    /** One OOC cookie a domain (the device cookie domain when none is known); none for "". */
    public static List<HttpCookie> constructOOCCookies(String oocCookie, HashSet<String> domains) {
        List<HttpCookie> cookies = new ArrayList<>();
        // An empty value means there is no consent record, so no cookie is made rather than a
        // cookie with an empty value.
        if (Utils.isEmpty(oocCookie)) {
            return cookies;
        }
        if (domains == null || domains.isEmpty()) {
            // With no known domains, one cookie keeps the default domain that
            // Utils.generateHTTPCookieObject sets, with a one-year max age.
            cookies.add(Utils.generateHTTPCookieObject(OOC_COOKIE_NAME, oocCookie, Constants.ONE_YR_SECONDS));
            return cookies;
        }
        for (String domain : domains) {
            // Each domain gets its own cookie object, because setDomain replaces the default
            // domain; two domains give two cookies with the same value, in the HashSet's
            // unspecified order.
            HttpCookie cookie = Utils.generateHTTPCookieObject(OOC_COOKIE_NAME, oocCookie, Constants.ONE_YR_SECONDS);
            cookie.setDomain(domain);
            cookies.add(cookie);
        }
        return cookies;
    }
}
