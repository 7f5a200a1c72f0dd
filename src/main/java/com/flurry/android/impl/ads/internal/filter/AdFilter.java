package com.flurry.android.impl.ads.internal.filter;

import com.flurry.android.internal.YahooNativeAdUnit;

/** Decides whether a served ad may be handed on; true keeps it. */
public interface AdFilter {
    boolean filter(YahooNativeAdUnit adUnit);
}
