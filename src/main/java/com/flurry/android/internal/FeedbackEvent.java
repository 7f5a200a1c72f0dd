package com.flurry.android.internal;

/** Feedback given on an ad: the event name, the ad's domain, the chosen value and its label. */
public class FeedbackEvent extends YmadEvent {
    public final String eventName;
    public final String domain;
    public final String value;
    public final String label;
    public final YahooNativeAdUnit ad;

    public FeedbackEvent(String eventName, String domain, String value, String label, YahooNativeAdUnit ad) {
        this.eventName = eventName;
        this.domain = domain;
        this.value = value;
        this.label = label;
        this.ad = ad;
    }
}
