/*
 * Picks and builds the view class of each card layout type. viewClass maps the ad's layout type to
 * one of four view classes, and both createView and canConvertView go through it, so the only view
 * this manager accepts for reuse is one of the kind it would build. The carousel card view comes
 * from a static helper that does not depend on any ad.
 */
package com.yahoo.mobile.client.share.android.ads.core.views.managers;

import android.content.Context;
import android.view.View;

import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUIManager;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.CardAdView;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.CardAvatarExpandableAdView;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.CarouselCardAdView;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.FullPageCardAdView;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.IAdView;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.MPPCardAvatarExpandableAdView;

/**
 * The view manager of card layouts: 6 card, 7 full-page card, 9 to 11 card with avatar, 12 to 14
 * card with avatar and more-info page.
 */
public class CardAdViewManager extends AdViewManager {

    public CardAdViewManager(YahooAdUIManager uiManager, Ad ad) {
        super(uiManager, ad);
    }

    /**
     * Needs no ad or manager instance: the caller supplies the view state and interaction listener
     * for the carousel card view.
     */
    public static View createCarouselCardView(Context context, IAdView.ViewState viewState,
                                              IAdView.InteractionListener listener) {
        return CarouselCardAdView.createCarouselCardAdView(context, viewState, listener);
    }

    private Class<?> viewClass() {
        int layoutType = ad.getLayoutType();
        if (layoutType == Ad.LAYOUT_TYPE_CARD) {
            return CardAdView.class;
        } else if (layoutType == Ad.LAYOUT_TYPE_FULLPAGE_CARD) {
            return FullPageCardAdView.class;
        } else if (layoutType >= Ad.LAYOUT_TYPE_MPP_CARD_AVATAR_EXPANDABLE) {
            return MPPCardAvatarExpandableAdView.class;
        }
        return CardAvatarExpandableAdView.class;
    }

    @Override
    public View createView(Context context) {
        // Dispatching on the chosen class keeps this in step with canConvertView, so a view made
        // here is always one it would accept.
        Class<?> viewClass = viewClass();
        if (viewClass == CardAdView.class) {
            return CardAdView.createCardAdView(context, this, this);
        } else if (viewClass == FullPageCardAdView.class) {
            return FullPageCardAdView.createFullPageCardAdView(context, this, this);
        } else if (viewClass == MPPCardAvatarExpandableAdView.class) {
            return MPPCardAvatarExpandableAdView.createExpandableAdView(context, this, this, true);
        }
        return CardAvatarExpandableAdView.createExpandableAdView(context, this, this);
    }

    @Override
    public boolean canConvertView(View view) {
        // Compares exact classes, so even a subclass of the wanted view is not reused.
        return view != null && view.getClass() == viewClass();
    }
}
