package com.yahoo.mobile.client.share.android.ads.core.info;

/** Fixed values of the ad views. */
public final class YahooConstants {
    /** Room (dp) kept between the sponsor name and the Learn More button of a card ad. */
    public static final int SPONSOR_NAME_BUFFER = 10;

    private YahooConstants() {
    }
}
