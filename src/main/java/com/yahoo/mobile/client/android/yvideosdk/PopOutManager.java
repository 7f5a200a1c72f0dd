package com.yahoo.mobile.client.android.yvideosdk;

import com.dratemex.mobile.client.android.player.ui.behaviors.BaseActivityLifecycleCallbacks;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The pop-out (floating) player's manager: registered for the application's activity lifecycle
 * and handed to a presentation's control listener when its pop-out button is pressed.
 */
@Singleton
public class PopOutManager extends BaseActivityLifecycleCallbacks {

    @Inject
    public PopOutManager() {
    }
}
