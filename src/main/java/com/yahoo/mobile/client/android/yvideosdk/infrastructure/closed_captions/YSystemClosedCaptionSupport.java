package com.yahoo.mobile.client.android.yvideosdk.infrastructure.closed_captions;

/**
 * The system closed-caption settings as the SDK's players read them.
 */
public class YSystemClosedCaptionSupport {

    public YSystemClosedCaptionSupport() {
    }
}
