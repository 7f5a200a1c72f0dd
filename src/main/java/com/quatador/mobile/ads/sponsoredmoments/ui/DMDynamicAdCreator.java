package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.quatador.mobile.ads.sponsoredmoments.R;
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdPlacementConfig;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMDynamicMomentsAd;
import com.quatador.mobile.ads.sponsoredmoments.ui.component.DMDynamicAdAdapter;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;
import com.quatador.mobile.analytics.Config;

import java.util.HashMap;

/**
 * handler for DM dynamic ads in both portrait and touch mode. Responsible for creating
 * the view,updating it, notifying the corresponding adapter based on the view pager and
 * handling clicks on the corresponding view within the view pager
 */

public class DMDynamicAdCreator {
    /** ad for the respective dynamic moment */
    public SMAd ad;
    /** touch mode flag for the dynamic moment */
    public boolean touchMode;
    /** reference of the caller SMAdPlacement */
    public SMAdPlacement placement;
    /**
     * Passed to the adapter and used when updating ad params for scrolled articles.
     */
    public SMAdPlacementConfig placementConfig;
    /** adapter that corresponds to the view pager that the dynamic ad creator creates */
    public DMDynamicAdAdapter adapter;
    /** dynamic ad as view pager */
    public ViewPager viewPager;

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * create the DM dynamic ad view and initialize the corresponding settings
     * @param context: the caller context
     * @return the created view
     */
    @NonNull
    public View init(Context context) {
        LayoutInflater layoutInflater = 
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to the placement and returns the
        // placement itself. Each init call adds another copy.
        View view = layoutInflater.inflate(R.layout.dm_dynamic_ad_card, placement);
        ImageView background = view.findViewById(R.id.dynamic_moments_portrait_background);
        RelativeLayout dynamicAdViewPagerContainer =
                view.findViewById(R.id.dynamic_moments_dynamic_ad_view_pager_container);
        // The ad must be an SMDynamicMomentsAd, or this cast throws.
        SMDynamicMomentsAd momentsAd = (SMDynamicMomentsAd) ad;
        String url = momentsAd.getDynamicMomentsPortraitBackground();
        // Without a URL the background image is left empty.
        if (url != null) {
            Glide.with(context)
                    .load(url)
                    .apply(MiscUtils.getRequestOptions())
                    .into(background);
        }
        final RelativeLayout cardContainer = view.findViewById(R.id.sponsored_moments_ad_card_container);
        viewPager = view.findViewById(R.id.dynamic_moments_dynamic_ad_view_pager);
        // Lets neighbouring pages show within the pager's padding.
        viewPager.setClipToPadding(false);
        TabLayout bottomDots = view.findViewById(R.id.vpi);

        // Load the CTA background color from the ad and set it to the
        // selected dots if available
        String ctaBackgroundColor = momentsAd.getDynamicMomentsCTABgColor();
        if (!TextUtils.isEmpty(ctaBackgroundColor)) {
            // Verify that the color begins with #
            if (!ctaBackgroundColor.startsWith("#")) {
                ctaBackgroundColor = "#" + ctaBackgroundColor;
            }
            // Fetch the drawable
            final LayerDrawable selectedDotLayer =
                    (LayerDrawable) context.getResources().getDrawable(R.drawable.dynamic_viewpager_default_dot);
            if (selectedDotLayer != null) {
                // Get the correct drawable and set it's color to that of the ctaBackgroundColor
                final GradientDrawable selectedDot =
                        (GradientDrawable) selectedDotLayer.getDrawable(0);
                if (selectedDot != null) {
                    selectedDot.setColor(Color.parseColor(ctaBackgroundColor));
                }
            }
        }
        // With autoRefresh true, the dots rebuild when the adapter is set below and whenever it
        // changes.
        bottomDots.setupWithViewPager(viewPager, true);
        adapter = new DMDynamicAdAdapter(context, ad, cardContainer, placementConfig, touchMode);
        viewPager.setAdapter(adapter);
        // Outside touch mode, a tap on the container opens the article on the current page.
        if (!touchMode) {
            dynamicAdViewPagerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        // get the article position of the click based on the current item in the viewpager.
                        adapter.handleClick(viewPager.getCurrentItem());
                    }
                }
            });
            viewPager.addOnPageChangeListener(
                    new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                    // Fires on every scroll callback past 40% toward the next page, not once per
                    // page. Example: position 0 at offset 0.5 notifies article 1.
                    if (positionOffset > 0.4 && position != adapter.getCount()) {
                        int articlePosition = position + 1;
                        ((SMDynamicMomentsAd) ad).updateAdParams(placementConfig, articlePosition);
                        ((SMDynamicMomentsAd) ad).notifyAction(articlePosition, cardContainer);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // Logs one card impression per selected page, with that page's creative id and
                    // index.
                    HashMap<String, Object> additionalParams = new HashMap<>();
                    SMDynamicMomentsAd dynamicMomentsAd =
                            ((SMDynamicMomentsAd) ad);
                    additionalParams.put("ad_id",
                            dynamicMomentsAd.getCreativeId(position));
                    additionalParams.put("card_index", position);
                    TrackingUtil.logSponsorsMomentAdEvent(
                            TrackingUtil.SMAdEvents.SM_DYNAMIC_CAROUSEL_CARD_IMPRESSION,
                            Config.EventTrigger.SCREEN_VIEW, additionalParams);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        } else {
            // In touch mode the view pager consumes all touches
            viewPager.setOnTouchListener((v, event) -> true);
        }
        return view;
    }

    public DMDynamicAdCreator(SMAdPlacement placement, SMAd ad,
                    SMAdPlacementConfig placementConfig, boolean touchMode) {
        this.placement = placement;
        this.ad = ad;
        this.placementConfig = placementConfig;
        this.touchMode = touchMode;
    }

    public void pause() {
    }
}
