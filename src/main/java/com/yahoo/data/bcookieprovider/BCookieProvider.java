package com.yahoo.data.bcookieprovider;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

/**
 * The device cookie (B cookie) of this app together with its AO, privacy and account cookies.
 * Made by {@link BCookieProviderFactory}.
 */
public interface BCookieProvider {

    /** Where the device id that the B cookie is made from came from. */
    enum DeviceIdSource {
        ADVERTISER_ID,
        AMAZON_ADVERTISER_ID,
        ANDROID_ID,
        UUID
    }

    /** Told of every change of the cookie data. */
    interface OnCookieChangeObserver {
        void onCookieChanged(BCookieProvider provider, CookieData cookieData);
    }

    /** Called when an operation has finished; a result code of 0 means success. */
    interface CompletionCallback {
        void onCompleted(int resultCode, BCookieProvider provider);
    }

    void addCookieChangeObserver(OnCookieChangeObserver observer);

    void removeCookieChangeObserver(OnCookieChangeObserver observer);

    void refresh();

    void refresh(CompletionCallback callback);

    /** The data cached on disk, without waiting for a refresh. */
    CookieData getCachedCookieData();

    CookieData getCookieData();

    boolean isGDPRCompliant();

    Map<String, String> getIdentifiers();

    void setGuidWitheSid(String guid, String esid, CompletionCallback callback);

    void setGuidWithElsid(String guid, String elsid, CompletionCallback callback);

    void removeGuid(CompletionCallback callback);

    void setCookie(HttpCookie cookie, CompletionCallback callback);

    /** Sets the B and AO cookies; replaced by setCookie. */
    @Deprecated
    void setCookies(HttpCookie telveVel, HttpCookie aoCookie, CompletionCallback callback);

    void setCookies(List<HttpCookie> cookies, CompletionCallback callback);

    void setCookies(CookieStore cookieStore, CompletionCallback callback);

    String getGDPRComplianceHeaderName();

    String getGDPRComplianceHeaderValue();

    void addDomain(String domainName);

    void removeDomain(String domainName);
}
