/*
 * Manages a carousel that shows every ad of a unit, with one AdViewManager per ad built up front.
 * createView and convertView stamp the list position on each per-ad manager and hand them to an
 * AdCarouselContainerView, with this object as both view state and impression listener.
 * currentAdIndex is changed through setCurrentAdIndex and chooses which ad getCurrentAd and
 * handleImpression use. Impression parameters combine the list position saved by handleImpression
 * with a card's carousel index.
 */
package com.yahoo.mobile.client.share.android.ads.core.views.managers;

import android.content.Context;
import android.view.View;

import com.flurry.android.internal.AdParams;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUIManager;
import com.yahoo.mobile.client.share.android.ads.core.impl.Ylog;
import com.yahoo.mobile.client.share.android.ads.core.util.DisplayUtils;
import com.yahoo.mobile.client.share.android.ads.core.views.AdCarouselAdapter;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.AdCarouselContainerView;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.AdViewBase;

import java.util.List;

final class AdCarouselContainerViewManager extends AdContainerViewManager 
implements AdCarouselContainerView.ViewState,
           AdCarouselContainerView.CarouselImpressionListener
{
    
    /**
     * One manager per ad, in the same order as unit.getAds(); the array size is fixed when the
     * manager is built.
     */
    public AdViewManager[] viewManagers;
    public AdCarouselAdapter adapter;
    public int position;
    /**
     * Index into unit.getAds(). getCurrentAd throws IndexOutOfBoundsException if the index is out
     * of range.
     */
    public int currentAdIndex = 0;
    
    public AdCarouselContainerViewManager(YahooAdUIManager uiManager, YahooAdUnit unit){
        super(uiManager, unit);
        
        List<Ad> ads = unit.getAds();
        int size = ads.size();
        
        viewManagers = new AdViewManager[size];
        for(int i = 0; i < size; i ++){
            viewManagers[i] = AdViewManager.createViewManager(getUIManager(), ads.get(i));
        }
        
        // A single adapter is shared by every carousel view this manager creates.
        adapter = new AdCarouselAdapter();
    }
    
    @Override
    public boolean canConvertView(View view) {
        return view instanceof AdCarouselContainerView;
    }

    @Override
    public void convertView(View view, int position) {
        // Views of any other type are ignored silently, matching canConvertView.
        if (!(view instanceof AdCarouselContainerView)){
            return;
        }
        
        AdCarouselContainerView carousel = (AdCarouselContainerView)view;
        
        for (AdViewManager adViewManager : viewManagers){
            adViewManager.position = position;
        }
        carousel.update(getUnit(), viewManagers, this, this);
    }

    @Override
    public View createView(Context appContext, int position) {
        // The width in dp comes from the first ad: CPI or CPC gives 330 for the card layout and
        // 350 for any other layout. For example, CPC with a non-card layout gives 350 dp before
        // conversion. Any other interaction type leaves the width at 0.
        int carouselWidth = 0;
        Ad ad = getUnit().getAd();
        int interactionType = ad.getInteractionType();
        int layoutType = ad.getLayoutType();
        if(interactionType == Ad.INTERACTION_TYPE_CPI) {
            carouselWidth = 330;
            if(layoutType != Ad.LAYOUT_TYPE_CARD) {
                carouselWidth = 350;
            }
        } else if (interactionType == Ad.INTERACTION_TYPE_CPC) {
            carouselWidth = 330;
            if (layoutType != Ad.LAYOUT_TYPE_CARD) {
                carouselWidth = 350;
            }
        }
        carouselWidth = DisplayUtils.toPixels(appContext, carouselWidth);
        AdCarouselContainerView view = new AdCarouselContainerView(appContext, adapter, carouselWidth);
        for (AdViewManager adViewManager : viewManagers){
            adViewManager.position = position;
        }
        view.update(getUnit(), viewManagers, this, this);
        
        return view;
    }
    
    /**
     * Before the first handleImpression, this.position is still 0, so each card's impression
     * reports list position 0.
     */
    public final AdParams buildImpressionParams(int position){
        return AdParams.buildCarouselImpression(this.position, position);
    }

    @Override
    public void setCurrentAdIndex(int index) {
        currentAdIndex = index;
    }

    @Override
    public int getCurrentAdIndex() {
        return currentAdIndex;
    }

    @Override
    public Ad getCurrentAd() {
        List<Ad> ads = getUnit().getAds();
        return ads.get(currentAdIndex);        
    }

    @Override
    public void onAdShown(AdViewBase carouselItem, int index) {
        // The shown card's own ad is notified, using that card's carousel index.
        getUnit().getAds().get(index).notifyCarouselCardShown(buildImpressionParams(index), carouselItem);
    }
    
    @Override
    public YahooAdUnit getYahooAdUnit() {
        return this.getUnit();
    }
    
    @Override
    public void handleImpression(int position, View container) {
        Ad ad = getUnit().getAds().get(currentAdIndex);
        // A null entry in the ad list ends impression handling after logging.
        if (ad == null) {
            Ylog.e("AdCarouselContainerViewManager", "Ad is not found, faile to handle impression");
            return;
        }
        
        // The position is stored before any parameters are built, so both the per-card and
        // current-ad impressions carry the new list position.
        this.position = position;
        
        if (viewManagers != null){
            int size = viewManagers.length;
            for (int i = 0; i < size; i++) {
                // Each per-ad manager gets parameters for its own carousel index i.
                viewManagers[i].setInteractionParams(buildImpressionParams(i));
            }
        }
        
        int carouselIndex = currentAdIndex;
        // Reports the impression only for the card currently shown.
        ad.notifyShown(AdParams.buildCarouselImpression(this.position, carouselIndex), container);
    }
    
    @Override
    public int refresh() {
        // Returns the fixed status 1 without changing any state.
        return 1;
    }
}
