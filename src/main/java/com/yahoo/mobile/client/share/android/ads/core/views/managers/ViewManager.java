package com.yahoo.mobile.client.share.android.ads.core.views.managers;

import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUIManager;

/** Base of the managers that make and fill ad views: the UI manager they work for. */
public abstract class ViewManager {
    private final YahooAdUIManager uiManager;

    public ViewManager(YahooAdUIManager uiManager) {
        this.uiManager = uiManager;
    }

    public YahooAdUIManager getUIManager() {
        return uiManager;
    }
}
