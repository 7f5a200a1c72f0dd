/*
 * Checks DisplayAdViewFactory's bind on an inflated display_ad_card_v1 layout: markup in the ad's
 * content is loaded into the card's SMDisplayAdWebView, and content without markup loads nothing.
 * Ads are parsed with Gson from a one-placement, one-offer JSON response.
 */
package com.quatador.mobile.ads.sponsoredmoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.quatador.mobile.ads.sponsoredmoments.display.model.DisplayAd;
import com.quatador.mobile.ads.sponsoredmoments.display.model.response.AdResponse;
import com.quatador.mobile.ads.sponsoredmoments.promotions.view.DisplayAdViewFactory;
import com.quatador.mobile.ads.sponsoredmoments.ui.component.SMDisplayAdWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The display ad job: the returned markup is shown in the display ad card's web view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayAdViewTest {

    /**
     * contentJson becomes the only element of the single html offer's content array under
     * placement p, and the DisplayAd is named after that placement, so each test supplies just
     * that element.
     */
    private static DisplayAd displayAd(String contentJson) {
        AdResponse response = new Gson().fromJson(
                "{\"placements\":[{\"name\":\"p\",\"offers\":[{\"type\":\"html\",\"content\":[" + contentJson + "]}]}]}",
                AdResponse.class);
        return new DisplayAd("p", response);
    }

    /**
     * Inflated with a null parent, so the card is a detached view carrying no layout params from a
     * container.
     */
    private static View card() {
        return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.display_ad_card_v1, null);
    }

    @Test
    public void bindLoadsTheMarkupIntoTheWebView() {
        View card = card();
        View bound = DisplayAdViewFactory.Companion.createDisplayAdView(RuntimeEnvironment.getApplication())
                .bind(null, displayAd("{\"content\":{\"markup\":\"<div>ad</div>\"}}"), card);

        // bind fills the card it is given and returns that same instance rather than a new view.
        assertSame(card, bound);
        SMDisplayAdWebView webView = card.findViewById(R.id.display_ad_webview);
        assertEquals("<div>ad</div>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void anAdWithoutMarkupLeavesTheWebViewEmpty() {
        View card = card();
        DisplayAdViewFactory.Companion.createDisplayAdView(RuntimeEnvironment.getApplication())
                .bind(null, displayAd("{\"content\":{}}"), card);

        SMDisplayAdWebView webView = card.findViewById(R.id.display_ad_webview);
        // A null last call means loadDataWithBaseURL was not invoked on the web view at all.
        assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());
    }
}
