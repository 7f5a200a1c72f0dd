/*
 * Supplies ViewPager pages for a dynamic moments ad: one center-cropped ImageView per card image
 * URL, filled by Glide. The page count is the size of the ad's card URL list. Each page's view is
 * also its key object, so instantiateItem returns the same view that destroyItem removes. Outside
 * touch mode each card gets an AdClickListener built with this adapter and the card's position.
 * handleClick logs a tap event for a position, then updates and notifies the ad for that position.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdPlacementConfig;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMDynamicMomentsAd;
import com.quatador.mobile.ads.sponsoredmoments.ui.AdClickListener;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;
import com.quatador.mobile.analytics.Config;

import java.util.HashMap;

/**
 * The pages of a dynamic moments ad: one card image per ad unit; a tap on a card reports a click
 * for that card.
 */
public class DMDynamicAdAdapter extends PagerAdapter {
    private final Context context;
    private final SMDynamicMomentsAd ad;
    private final View cardContainer;
    private final SMAdPlacementConfig placementConfig;
    private final boolean touchMode;

    public DMDynamicAdAdapter(Context context, SMAd ad, View cardContainer, SMAdPlacementConfig placementConfig,
                              boolean touchMode) {
        this.context = context;
        // The cast throws ClassCastException for any ad that is not an SMDynamicMomentsAd.
        this.ad = (SMDynamicMomentsAd) ad;
        this.cardContainer = cardContainer;
        this.placementConfig = placementConfig;
        this.touchMode = touchMode;
    }

    @Override
    public int getCount() {
        return ad.cardImageUrls.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page matches its key only when the key is that very view.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView card = new ImageView(context);
        card.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(ad.getCardImageUrl(position)).apply(MiscUtils.getRequestOptions()).into(card);
        // In touch mode the card gets no click listener.
        if (!touchMode) {
            card.setOnClickListener(new AdClickListener(this, position, 2));
        }
        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Reports a click on the card at the given position.
     */
    public void handleClick(int position) {
        HashMap<String, Object> params = new HashMap<>();
        // The creative id and card index come from the same position, so the event names the
        // tapped card; position 2 logs card_index 2 with that card's creative id.
        params.put("ad_id", ad.getCreativeId(position));
        params.put("card_index", position);
        TrackingUtil.logSponsorsMomentAdEvent(TrackingUtil.SMAdEvents.SM_DYNAMIC_CAROUSEL_CARD_TAP,
                Config.EventTrigger.TAP, params);
        // The tap is logged before the ad's params are updated and the click is notified for the
        // position.
        ad.updateAdParams(placementConfig, position);
        ad.notifyClicked(position);
    }
}
