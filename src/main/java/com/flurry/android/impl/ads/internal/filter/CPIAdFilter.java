package com.flurry.android.impl.ads.internal.filter;

import android.text.TextUtils;

import com.flurry.android.internal.YahooNativeAdUnit;

/** An install ad (interaction type 2) is kept only if it names the app's package. */
public class CPIAdFilter implements AdFilter {
    @Override
    public boolean filter(YahooNativeAdUnit adUnit) {
        return adUnit.getInteractionTypeVal() != 2 || !TextUtils.isEmpty(adUnit.getPackageName());
    }
}
