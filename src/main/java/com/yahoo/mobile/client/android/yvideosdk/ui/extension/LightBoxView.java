package com.yahoo.mobile.client.android.yvideosdk.ui.extension;

import android.content.Context;
import android.util.AttributeSet;

import com.dratemex.mobile.client.android.player.ui.PlayerView;
import com.valsatec.mobile.client.android.opss.ui.GestureOutcome;

/**
 * The lightbox's player view. The debug gesture on it opens the OPSS overlay, as on any player view.
 */
public class LightBoxView extends PlayerView {

    public LightBoxView(Context context) {
        super(context);
    }

    public LightBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The gesture-outcome callback of a lightbox view.
     */
    public static void onGestureOutcome(LightBoxView view, GestureOutcome outcome) {
        if (outcome == GestureOutcome.OPSS) {
            view.showOpss();
        }
    }
}
