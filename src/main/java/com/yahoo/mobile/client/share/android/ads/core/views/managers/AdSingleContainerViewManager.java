/*
 * Shows one ad of a unit at a time inside an AdSingleContainerView. adIndex chooses the ad, and
 * viewManager is the per-ad manager built for it. The constructor starts at the first ad and
 * builds its manager, and code that changes adIndex must call refreshViewManager to rebuild it.
 * Views are created or recycled through the per-ad manager and styled by applyRenderPolicy.
 * Impressions are reported with stream parameters for the list position.
 */
package com.yahoo.mobile.client.share.android.ads.core.views.managers;

import android.content.Context;
import android.view.View;

import com.flurry.android.internal.AdParams;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUIManager;
import com.yahoo.mobile.client.share.android.ads.core.impl.Ylog;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.AdContainerView;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.AdSingleContainerView;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.AdViewBase;

import java.util.List;

class AdSingleContainerViewManager extends AdContainerViewManager
    implements AdContainerView.ViewState
{
    
    /**
     * Index into the unit's ads; getCurrentAd clamps it to the last ad.
     */
    public int adIndex;
    public AdParams impressionParams;
    
    public AdViewManager viewManager;
    
    public AdSingleContainerViewManager(YahooAdUIManager uiManager, YahooAdUnit unit){
        super(uiManager, unit);
        
        adIndex = 0;  // Start with the first ad.
 
        // getCurrentAd needs at least one ad: with an empty list, ads.get(-1) throws
        // IndexOutOfBoundsException.
        refreshViewManager();
    }

    @Override
    public boolean canConvertView(View convertView) {
        if(convertView == null){
            return false;
        }

        if(!(convertView instanceof AdSingleContainerView)){
            return false;
        }

        if(viewManager == null){
            return false;
        }
        
        AdSingleContainerView containerView = (AdSingleContainerView)convertView;
        View adView = containerView.getAdView();
        
        // Recycling is allowed only when the current ad's manager accepts the inner ad view.
        return viewManager.canConvertView(adView);
    }
    
    @Override
    public void convertView(View convertView, int position){
        // The check is repeated so that a view that cannot be converted is left untouched.
        if(!canConvertView(convertView)){
            return;
        }
        
        AdSingleContainerView containerView = (AdSingleContainerView)convertView;
        viewManager.position = position;
        View view = containerView.getAdView();
        viewManager.convertView(view, containerView);
        
        // The policy is applied again so a recycled container picks up the unit's current policy
        // and theme.
        applyRenderPolicy(containerView, getYahooAdUnit());
    }
    
    @Override
    public View createView(Context appContext, int position){
        AdSingleContainerView containerView = new AdSingleContainerView(appContext);
        
        applyRenderPolicy(containerView, getYahooAdUnit());

        if(viewManager != null){
            // The cast requires the per-ad manager to create an AdViewBase.
            AdViewBase adView = (AdViewBase)viewManager.createView(appContext);
            containerView.setAdView(adView);
            viewManager.position = position;
        }
        
        return containerView;
    }
    
    public void refreshViewManager() {
        viewManager = AdViewManager.createViewManager(getUIManager(), getCurrentAd());
    }

    @Override //AdContainerView.ViewState
    public YahooAdUnit getYahooAdUnit() {
        return getUnit();
    }

    @Override // AdContainerView.ViewState
    public Ad getCurrentAd() {
        List<Ad> ads = getYahooAdUnit().getAds();
        // Clamps in place: with 3 ads and adIndex 5, adIndex becomes 2 and the third ad is
        // returned.
        if (adIndex >= ads.size()) {
            adIndex = ads.size() - 1;
        }
        return ads.get(adIndex);
    }
    
    @Override
    public void handleImpression(int position, View container) {
        if (getCurrentAd() == null) {
            Ylog.e("AdSingleContainerViewManager", "Ad is not found, faile to handle impression");
            return;
        }
        
        // Stream impression parameters are built from the list position alone.
        impressionParams = AdParams.buildStreamImpression(position);
        
        if (viewManager != null) {
            viewManager.setInteractionParams(impressionParams);
        }
        // The impression is reported only when parameters were built.
        if (impressionParams != null) {
            getCurrentAd().notifyShown(impressionParams, container);
        }
    }

    @Override
    public int refresh() {
        return 1;
    }
}
