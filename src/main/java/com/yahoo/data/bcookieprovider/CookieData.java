/*
 * A mutable bundle of everything the cookie provider reports: the B and AO cookies, opt-out and
 * ad-tracking flags, raw and hashed device identifiers, account identifiers, the GUC and OOC
 * values, and a cookie store. All fields are public, and the Boolean flags are boxed, so any of
 * them can be null. isReady checks only the B cookie and the store.
 */
package com.yahoo.data.bcookieprovider;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;

/**
 * A snapshot of the device cookies and the identifiers they were made from.
 */
public class CookieData {
    public HttpCookie telveVel;
    public HttpCookie aoCookie;
    public Boolean isOptedOut;
    public String adInterestManagerValue;
    public Boolean limitAdTracking;
    public String advertiserId;
    public String hashedAdvertiserId;
    public String amazonAdvertiserId;
    public String androidId;
    public String hashedAndroidId;
    public String deviceId;
    public String deviceIdSource;
    /**
     * -1 marks a source that is not yet known; ResultWrapper.mTelveVelSource uses the same
     * default.
     */
    public int telveVelSource = -1;
    public Boolean isConfigOptedOut;
    public String hashedMacAddress;
    public String guid;
    public String elsid;
    public String eSID;
    public String gucCookie;
    public String oocCookie;
    /**
     * The no-argument constructor fills this with an empty store; the full constructor keeps
     * whatever it is given, including null.
     */
    public CookieStore cookieStore;

    public CookieData() {
        // Each new CookieManager has its own in-memory store, so cookies added here are not shared
        // with other CookieData objects.
        cookieStore = new CookieManager().getCookieStore();
    }

    public CookieData(HttpCookie telveVel, HttpCookie aoCookie, Boolean isOptedOut, String adInterestManagerValue,
                      Boolean limitAdTracking, String advertiserId, String hashedAdvertiserId,
                      String amazonAdvertiserId, String androidId, String hashedAndroidId, String deviceId,
                      String deviceIdSource, int telveVelSource, Boolean isConfigOptedOut, String hashedMacAddress,
                      String guid, String elsid, String eSID, String gucCookie, String oocCookie,
                      CookieStore cookieStore) {
        this.telveVel = telveVel;
        this.aoCookie = aoCookie;
        this.isOptedOut = isOptedOut;
        this.adInterestManagerValue = adInterestManagerValue;
        this.limitAdTracking = limitAdTracking;
        this.advertiserId = advertiserId;
        this.hashedAdvertiserId = hashedAdvertiserId;
        this.amazonAdvertiserId = amazonAdvertiserId;
        this.androidId = androidId;
        this.hashedAndroidId = hashedAndroidId;
        this.deviceId = deviceId;
        this.deviceIdSource = deviceIdSource;
        this.telveVelSource = telveVelSource;
        this.isConfigOptedOut = isConfigOptedOut;
        this.hashedMacAddress = hashedMacAddress;
        this.guid = guid;
        this.elsid = elsid;
        this.eSID = eSID;
        this.gucCookie = gucCookie;
        this.oocCookie = oocCookie;
        this.cookieStore = cookieStore;
    }

    /** True once a device cookie has been made. */
    public boolean isReady() {
        // An object built with a null store reports not ready even when telveVel and every other
        // field are set.
        return telveVel != null && cookieStore != null;
    }
}
