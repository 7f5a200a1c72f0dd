package com.flurry.android.impl.ads.internal.filter;

import android.text.TextUtils;

import com.flurry.android.internal.YahooNativeAdUnit;

/** Keeps ads that have an id and a known interaction type (1 click-through, 2 install). */
public class BasicAdFilter implements AdFilter {
    @Override
    public boolean filter(YahooNativeAdUnit adUnit) {
        int interactionType = adUnit.getInteractionTypeVal();
        return !TextUtils.isEmpty(adUnit.getId()) && (interactionType == 1 || interactionType == 2);
    }
}
