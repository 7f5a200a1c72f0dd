package com.yahoo.mobile.client.share.android.ads.core.impl;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.android.ads.AdSpace;
import com.yahoo.mobile.client.share.android.ads.AdUIManager;
import com.yahoo.mobile.client.share.android.ads.AdUnitPlacementPolicy;
import com.yahoo.mobile.client.share.android.ads.YahooAdOptions;
import com.yahoo.mobile.client.share.android.ads.core.YmadThreadManager;
import com.yahoo.mobile.client.share.android.ads.core.networkV2.AdRequestScheduler;
import com.yahoo.mobile.client.share.android.ads.core.util.AdPolicyUtil;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.YahooAdView;

import java.util.List;

/**
 * The ad UI manager that {@code YahooAdUIManagerFactory} makes: it fetches ad units for ad spaces
 * through the ad module, gives the placement policy of the options' theme, and makes the views that
 * ad units bind into.
 */
public class YahooAdUIManager implements AdUIManager {
    private final AdManager adManager;

    public YahooAdUIManager(String apiKey, Context context) {
        this.adManager = new AdManagerImpl(apiKey, context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    public AdManager getAdManager() {
        return adManager;
    }

    /** With a key the ad server refused before, the listener is told at once and nothing is sent. */
    @Override
    public void fetchAds(@NonNull List<AdSpace> placements, @Nullable YahooAdOptions adOptions,
                         @NonNull final AdFetchListener listener) {
        if (adManager.isInvalidKey()) {
            YmadThreadManager.getInstance().postOnMainHandler(() -> listener.onAdFetchFailure("Invalid API key"));
            return;
        }
        new AdRequestScheduler(placements, adOptions, this, listener).schedule();
    }

    @Override
    public View createViewForRecyclerView(@NonNull Context context) {
        return new YahooAdView(context);
    }

    @Override
    public AdUnitPlacementPolicy getPlacementPolicy(@Nullable YahooAdOptions adOptions) {
        String themeName = adOptions == null || adOptions.getThemeName() == null ? "default" : adOptions.getThemeName();
        return AdPolicyUtil.load(adManager, themeName).AdUnitsPlacementPolicy;
    }
}
