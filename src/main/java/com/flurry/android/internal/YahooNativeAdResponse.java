package com.flurry.android.internal;

/** The ad server's answer to one native-ad request, as received. */
public class YahooNativeAdResponse {
    private final String body;

    public YahooNativeAdResponse(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return body;
    }
}
