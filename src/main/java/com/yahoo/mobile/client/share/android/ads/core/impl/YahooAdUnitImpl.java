package com.yahoo.mobile.client.share.android.ads.core.impl;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.AdCustomTheme;
import com.yahoo.mobile.client.share.android.ads.YahooAdOptions;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.YahooRotatorAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdSDKPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdUnitPolicy;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.YahooAdView;
import com.yahoo.mobile.client.share.android.ads.core.views.managers.AdContainerViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad unit as the response parser builds it: the ads of one ad unit section, with the unit policy,
 * display and layout type, and the space, request and options it was fetched for. Its views come
 * from the container view manager that fits its display type (single, carousel, rotator or full page).
 */
public class YahooAdUnitImpl implements YahooAdUnit {
    private final AdManager adManager;
    private final String adUnitSectionName;
    private final AdUnitPolicy renderPolicy;
    private final int displayType;
    private final int layoutType;
    private List<Ad> ads;
    private AdSDKPolicy sdkPolicy;
    private String requestId;
    private String regID;
    private String adSpaceName;
    private YahooAdOptions adOptions;
    private YahooAdUIManager adUIManager;
    private AdCustomTheme theme;
    private boolean themeChanged;
    private AdContainerViewManager containerViewManager;

    /** Refreshes a rotator unit's ad and tells its listener how that went. */
    public final class YahooAdViewManager {
        private YahooRotatorAdUnit.AdRefreshedListener listener;

        public void setAdRefreshedListener(YahooRotatorAdUnit.AdRefreshedListener listener) {
            this.listener = listener;
        }

        /** Status 0 or 3 (moved on to the next ad) is a refresh; 2 (no ad left) a failure. */
        public void refresh() {
            int status = getContainerViewManager().refresh();
            themeChanged = false;
            if (listener == null) {
                return;
            }
            if (status == 0 || status == 3) {
                listener.onRefreshed();
            } else if (status == 2) {
                listener.onRefreshFailure();
            }
        }
    }

    private final YahooAdViewManager yahooAdViewManager = new YahooAdViewManager();

    public YahooAdUnitImpl(AdManager adManager, String adUnitSectionName, AdUnitPolicy renderPolicy,
                           int displayType, int layoutType, List<Ad> ads) {
        this.adManager = adManager;
        this.adUnitSectionName = adUnitSectionName;
        this.renderPolicy = renderPolicy;
        this.displayType = displayType;
        this.layoutType = layoutType;
        this.ads = ads == null ? new ArrayList<Ad>() : ads;
    }

    private AdContainerViewManager getContainerViewManager() {
        if (containerViewManager == null) {
            containerViewManager = AdContainerViewManager.create(adUIManager, this);
        }
        return containerViewManager;
    }

    /** A view the manager can convert is reused; otherwise a new one is made. Either counts as shown. */
    @Override
    public View createView(int position, @NonNull Context context, @Nullable View convertView) {
        AdContainerViewManager manager = getContainerViewManager();
        View view;
        if (convertView != null && manager.canConvertView(convertView)) {
            manager.convertView(convertView, position);
            view = convertView;
        } else {
            view = manager.createView(context.getApplicationContext(), position);
        }
        manager.handleImpression(position, view);
        return view;
    }

    /** Binds into a view from {@code AdUIManager.createViewForRecyclerView}. */
    @Override
    public void bindViewForRecyclerView(int position, @NonNull Context context, @NonNull View convertView) {
        YahooAdView adView = (YahooAdView) convertView;
        adView.setYahooAdUnit(this);
        adView.setContainerView(createView(position, context, adView.getContainerView()));
        adView.onPostViewHierarchyCreated(context.getApplicationContext());
    }

    @Override
    public void destroy() {
        containerViewManager = null;
    }

    @Override
    public Ad getAd() {
        return ads.isEmpty() ? null : ads.get(0);
    }

    @Override
    public List<Ad> getAds() {
        return ads;
    }

    public void setAds(List<Ad> ads) {
        this.ads = ads;
    }

    @Override
    public String getAdSpaceName() {
        return adSpaceName;
    }

    public void setAdSpaceName(String adSpaceName) {
        this.adSpaceName = adSpaceName;
    }

    @Override
    public int getAdCount() {
        return ads.size();
    }

    @Override
    public int getDisplayType() {
        return displayType;
    }

    @Override
    public int getLayoutType() {
        return layoutType;
    }

    @Override
    public String getRegID() {
        return regID;
    }

    public void setRegID(String regID) {
        this.regID = regID;
    }

    /** A new theme is applied on the next refresh of a rotator unit, which then redraws its ad. */
    @Override
    public void setAdCustomTheme(AdCustomTheme theme) {
        this.theme = theme;
        this.themeChanged = true;
    }

    public AdCustomTheme getTheme() {
        return theme;
    }

    public boolean isThemeChanged() {
        return themeChanged;
    }

    public AdUnitPolicy getRenderPolicy() {
        return renderPolicy;
    }

    public String getAdUnitSectionName() {
        return adUnitSectionName;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public void setSdkPolicy(AdSDKPolicy sdkPolicy) {
        this.sdkPolicy = sdkPolicy;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setAdOptions(YahooAdOptions adOptions) {
        this.adOptions = adOptions;
    }

    public void setAdUIManager(YahooAdUIManager adUIManager) {
        this.adUIManager = adUIManager;
    }

    public YahooAdViewManager getYahooAdViewManager() {
        return yahooAdViewManager;
    }
}
