/*
 * Full-page manager that adds nothing to AdSingleContainerViewManager, so it shows one ad at a
 * time exactly like it.
 */
package com.yahoo.mobile.client.share.android.ads.core.views.managers;

import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUIManager;

final class AdFullPageContainerViewManager extends AdSingleContainerViewManager{
    
    public AdFullPageContainerViewManager(YahooAdUIManager uiManager, YahooAdUnit unit){
        super(uiManager, unit);
    }
    
}
