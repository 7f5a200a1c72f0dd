/*
 * Single-ad manager that moves to the next ad of the unit on each refresh and rebuilds the per-ad
 * view manager for it. When the unit reports a changed theme, createView and convertView step
 * adIndex back by one, stopping at 0, while the parent does its work, then restore it.
 */
package com.yahoo.mobile.client.share.android.ads.core.views.managers;

import android.content.Context;
import android.view.View;

import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUIManager;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUnitImpl;

final class AdRotatorContainerViewManager extends AdSingleContainerViewManager {

    public AdRotatorContainerViewManager(YahooAdUIManager uiManager, YahooAdUnit unit) {
        super(uiManager, unit);
    }

    @Override
    public void convertView(View convertView, int position) {
        int currentAdIndex = adIndex;
        YahooAdUnitImpl unitImpl = (YahooAdUnitImpl)getUnit();
        if (unitImpl.isThemeChanged()) {
            if (adIndex > 0) {
                adIndex--;
            }
        }
        super.convertView(convertView, position);
        adIndex = currentAdIndex;
    }

    @Override
    public View createView(Context appContext, int position) {
        int currentAdIndex = adIndex;

        YahooAdUnitImpl unitImpl = (YahooAdUnitImpl)getUnit();
        if (unitImpl.isThemeChanged()) {
            if (adIndex > 0) {
                adIndex--;
            }
        }
        final View view = super.createView(appContext, position);
        adIndex = currentAdIndex;
        return view;
    }

    @Override
    public int refresh() {
        adIndex ++;
        
        int terminatingIndex = getUnit().getAdCount();
        int preloadThreshold = 1;
        // Running past the last ad returns 2 without rebuilding. With 4 ads, reaching adIndex 4
        // gives 2.
        if (adIndex >= terminatingIndex) {
            return 2;
        }
        
        // With 4 ads, adIndex 2 gives 2+1+1=4, which is at least 4, so the manager is rebuilt and
        // 3 is returned. adIndex 1 gives 3, which rebuilds and returns 0.
        if (adIndex + preloadThreshold + 1 >= terminatingIndex) {
            refreshViewManager();
            return 3;
        }
        
        refreshViewManager();
        return 0;
    }
}
