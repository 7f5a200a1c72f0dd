package com.flurry.android.common.ads;

/** A kind of ad that a request may allow or block. */
public enum AdCapability {
    VIDEO("video"),
    PANORAMA("panorama"),
    AR("ar");

    public final String id;

    AdCapability(String id) {
        this.id = id;
    }
}
