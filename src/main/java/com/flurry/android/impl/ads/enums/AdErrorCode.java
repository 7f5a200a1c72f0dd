package com.flurry.android.impl.ads.enums;

/** Error codes of the ad module. */
public enum AdErrorCode {
    kNoAds(106001),
    kAdServerError(106002),
    kAdDisplayError(106010);

    public final int id;

    AdErrorCode(int id) {
        this.id = id;
    }
}
