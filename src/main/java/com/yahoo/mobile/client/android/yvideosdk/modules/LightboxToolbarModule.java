/*
 * Dagger module that hands the caller's list of toolbar icon controllers to the lightbox scope.
 * There, LightboxModule's autoplay provider scans the list for pop-out and cast controllers. The
 * same list object passed in is returned.
 */
package com.yahoo.mobile.client.android.yvideosdk.modules;

import com.yahoo.mobile.client.android.yvideosdk.component.LightboxActivityScope;
import com.yahoo.mobile.client.android.yvideosdk.ui.lightbox.LightboxToolbar;

import dagger.Provides;

import java.util.List;

@dagger.Module
public class LightboxToolbarModule {
    private List<LightboxToolbar.IconController> iconControllers;

    public LightboxToolbarModule(List<LightboxToolbar.IconController> controllers) {
        iconControllers = controllers;
    }

    @Provides
    @LightboxActivityScope
    public List<LightboxToolbar.IconController> provideToolbarControllers() {
        return this.iconControllers;
    }
}
