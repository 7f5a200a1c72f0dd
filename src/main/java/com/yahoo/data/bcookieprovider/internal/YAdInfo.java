package com.yahoo.data.bcookieprovider.internal;

/**
 * The advertising ids of the device and its limit-ad-tracking setting (null when unknown).
 */
public class YAdInfo {
    public String mAdvertiserId;
    public String mAmazonAdvertiserId;
    public Boolean mLimitAdTracking;

    public YAdInfo(String advertiserId, String amazonAdvertiserId, Boolean limitAdTracking) {
        mAdvertiserId = advertiserId;
        mAmazonAdvertiserId = amazonAdvertiserId;
        mLimitAdTracking = limitAdTracking;
    }
}
