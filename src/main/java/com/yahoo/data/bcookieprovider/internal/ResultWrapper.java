/*
 * A mutable scratch record that one refresh or set operation fills in as each stage's callback
 * reports; its public fields mirror the InternalCallback parameters. Boxed fields stay null until
 * some stage sets them, and mTelveVelSource starts at -1, as in CookieData.
 */
package com.yahoo.data.bcookieprovider.internal;

import java.net.HttpCookie;
import java.util.List;

/**
 * Collects the partial results of one refresh or set operation.
 */
public class ResultWrapper {
    public HttpCookie mTelveVel;
    public String mTelveVelValue;
    public int mTelveVelSource = -1;
    public boolean mTelveVelEOL;
    public boolean mIsTelveVelSet;
    public HttpCookie mAOCookie;
    public String mAIM;
    public Boolean mOptout;
    public Boolean mConfigOptout;
    public String mAdId;
    public String mAmazonAdId;
    public Boolean mLimitAdTracking;
    public String mAndroidId;
    public String mDI;
    public String mDeviceIdSource;
    public String mHashedMacAddress;
    public String mOOCCookie;
    public List<HttpCookie> mOOCCookieList;
    public HttpCookie a1YahooCookie;
}
