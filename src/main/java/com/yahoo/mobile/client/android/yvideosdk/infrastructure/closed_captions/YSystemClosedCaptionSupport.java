package com.yahoo.mobile.client.android.yvideosdk.infrastructure.closed_captions;

/**
 * The SDK component's access to the system closed-caption settings.
 */
public class YSystemClosedCaptionSupport {

    public YSystemClosedCaptionSupport() {
    }
}
