/*
 * Converts a native ad response into an AdResponse whose map is keyed by ad unit id. parse walks
 * each id's list of native ads. It builds one ad unit from the display and layout type of the
 * first ad whose display type it recognises, and wraps each ad as a CPI or CPC ad. applyPolicies
 * then picks a render policy from the layout and interaction types, and a feedback policy from the
 * unit's display type. All units share one Policies set loaded for the request's theme, and the
 * finished map passes through the default filter chain before it is returned.
 */
package com.yahoo.mobile.client.share.android.ads.core.util;

import com.flurry.android.internal.AdError;
import com.flurry.android.internal.YahooNativeAd;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.YahooRotatorAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdImpl;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdManager;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUnitImpl;
import com.yahoo.mobile.client.share.android.ads.core.impl.filter.AdUnitFilterChain;
import com.yahoo.mobile.client.share.android.ads.core.networkV2.AdResponse;
import com.yahoo.mobile.client.share.android.ads.core.networkV2.YahooAdRequest;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdFeedbackPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdRenderPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryAdResponseParser {

    /**
     * Every kept ad and ad unit is stamped with the request's id. An id is left out of the map
     * when its list is null or empty, or when none of its ads carries a recognised display type.
     */
    public static AdResponse parse(final AdManager adManager, final YahooAdRequest request, final YahooNativeAd nativeAd) {
        // parse and create a list of ad units from these flurry ad units

        Map<String, List<YahooNativeAdUnit>> flurryAdUnitsMap  = nativeAd.getAdUnitsMap();
        String requestId = request.getRequestId();

        final int[] numAds = new int[1];
        numAds[0] = 0;

        // create policies
        AdPolicyUtil.Policies policies = AdPolicyUtil.load(adManager, request.getThemeName());

        // Map to house the final results
        Map<String, YahooAdUnit> yahooAdUnitMap = new HashMap<String, YahooAdUnit>();
        // Determine, what type is an Ad Unit and create an uber object for that
        for (Map.Entry<String, List<YahooNativeAdUnit>> entry : flurryAdUnitsMap.entrySet()) {
            // For each auid, create a new set of list for ads
            YahooAdUnitImpl adUnit = null;
            String auid = entry.getKey();
            List<YahooNativeAdUnit> adsInIU = entry.getValue();
            // validate that the ads as present
            if (adsInIU != null && !adsInIU.isEmpty()) {
                // Collects the wrapped ads for this id. The list is given to the unit's
                // constructor when the unit is made, and again through setAds once the loop ends.
                ArrayList<Ad> yahooUnifiedAdList = new ArrayList<>();
                for (YahooNativeAdUnit adImpl : adsInIU) {
                    // The unit comes from the first ad with a recognised display type, and later
                    // ads only add to it, so their own display and layout types are ignored. Ads
                    // met before the unit exists are wrapped with a null unit.
                    if (adUnit == null) {
                        int adUnitDisplaytype = adImpl.getDisplayType();
                        int adUnitLayoutType = adImpl.getLayoutType();
                        adImpl.getMinAds();
                        adImpl.getMaxAds();
                        // an unknown display type leaves the ad unit unset
                        switch (adUnitDisplaytype) {

                            // Single and full-page units share the single-unit policy; the rotator
                            // below also uses it but is built as a YahooRotatorAdUnit.
                            case YahooAdUnit.DISPLAY_TYPE_SINGLE:
                            case YahooAdUnit.DISPLAY_TYPE_FULLPAGE:
                                adUnit = new YahooAdUnitImpl(adManager, auid, policies.SingleAdUnitPolicy, adUnitDisplaytype, adUnitLayoutType, yahooUnifiedAdList);
                                break;
                            case YahooAdUnit.DISPLAY_TYPE_CAROUSEL:
                                adUnit = new YahooAdUnitImpl(adManager, auid, policies.CarouselAdUnitPolicy, adUnitDisplaytype, adUnitLayoutType, yahooUnifiedAdList);
                                break;
                            case YahooAdUnit.DISPLAY_TYPE_ROTATOR:
                                adUnit = new YahooRotatorAdUnit(adManager, auid, policies.SingleAdUnitPolicy, adUnitDisplaytype, adUnitLayoutType, yahooUnifiedAdList);
                                break;
                        }
                    }
                    AdImpl yahooAd = null;

                    adImpl.setRequestId(requestId);

                    // check interaction type and get appropriate object for that type.
                    if (adImpl.getInteractionTypeVal() == Ad.INTERACTION_TYPE_CPI) {
                        yahooAd = new AdImpl.CPIAdImpl(adUnit, adImpl);
                        // applyPolicies returns the same object it was given, so the CPI cast on
                        // the next line still holds.
                        yahooAd = applyPolicies(yahooAd, adUnit, adImpl, policies);
                        ((AdImpl.CPIAdImpl) yahooAd).setInteractionPolicy(policies.CPIAdInteractionPolicy);
                    } else if (adImpl.getInteractionTypeVal() == Ad.INTERACTION_TYPE_CPC) {
                        yahooAd = new AdImpl.CPCAdImpl(adUnit, adImpl);
                        yahooAd = applyPolicies(yahooAd, adUnit, adImpl, policies);
                    }
                    // Ads whose interaction type is neither CPI nor CPC get no wrapper and are
                    // dropped from the unit.
                    if (yahooAd != null) {
                        yahooUnifiedAdList.add(yahooAd);
                    }
                }
                if(adUnit != null) {
                    adUnit.setSdkPolicy(policies.SDKPolicy);
                    numAds[0] += yahooUnifiedAdList.size();
                    adUnit.setAds(yahooUnifiedAdList);
                }
                else {
                    new AdError(106012, "Invalid display-type for auid: " + auid);
                }
            }
            // Only ids that produced a unit reach the result map.
            if (adUnit != null) {
                adUnit.setRequestId(requestId);
                yahooAdUnitMap.put(entry.getKey(),adUnit);
            }
        }

        // The map returned by the filter chain is the one that goes into the response.
        yahooAdUnitMap = AdUnitFilterChain.getDefault().filter(adManager, yahooAdUnitMap);

        return new AdResponse(null, requestId, yahooAdUnitMap);
    }

    /**
     * Sets the render policy on the given ad, and for single or full-page units also the feedback
     * policy, then returns that same ad. Each layout case takes the CPC variant when the ad is CPC
     * and the CPI variant otherwise, so any non-CPC ad gets CPI policies.
     */
    public static AdImpl applyPolicies(AdImpl yahooAd, YahooAdUnit adUnit, YahooNativeAdUnit adImpl, AdPolicyUtil.Policies policies) {
        AdRenderPolicy renderPolicy;
        // pick the render policy by layout type and interaction type (1 = CPC)
        switch(adImpl.getLayoutType()) {
            case Ad.LAYOUT_TYPE_CARD:
                renderPolicy = yahooAd.getInteractionType() == Ad.INTERACTION_TYPE_CPC ? policies.CPCCardAdRenderPolicy :
                        policies.CPICardAdRenderPolicy;
                break;
            case Ad.LAYOUT_TYPE_FULLPAGE_CARD:
                renderPolicy = yahooAd.getInteractionType() == Ad.INTERACTION_TYPE_CPC ? policies.CPCFullCardAdRenderPolicy :
                        policies.CPIFullCardAdRenderPolicy;
                break;
            // All four avatar layouts, the pencil ones included, share the avatar-expandable
            // policies.
            case Ad.LAYOUT_TYPE_AVATAR_EXPANDABLE:
            case Ad.LAYOUT_TYPE_AVATAR_PENCIL_V2:
            case Ad.LAYOUT_TYPE_CARD_AVATAR_EXPANDABLE:
            case Ad.LAYOUT_TYPE_CARD_AVATAR_PENCIL:
                renderPolicy = yahooAd.getInteractionType() == Ad.INTERACTION_TYPE_CPC ? policies.CPCAvatarExpandableAdRenderPolicy :
                        policies.CPIAvatarExpandableAdRenderPolicy;
                break;
            case Ad.LAYOUT_TYPE_MPP_CARD_AVATAR_EXPANDABLE:
            case Ad.LAYOUT_TYPE_MPP_CARD_AVATAR_PENCIL:
            case Ad.LAYOUT_TYPE_MPP_CARD_AVATAR_PENCIL_SPONSORED:
                renderPolicy = yahooAd.getInteractionType() == Ad.INTERACTION_TYPE_CPC ? policies.CPCMPPExpandableAdRenderPolicy :
                        policies.CPIMPPExpandableAdRenderPolicy;
                break;
            // Layouts not listed fall back to the generic policies; for example a CPC ad with an
            // unlisted layout gets CPCAdRenderPolicy.
            default:
                renderPolicy = yahooAd.getInteractionType() == Ad.INTERACTION_TYPE_CPC ? policies.CPCAdRenderPolicy :
                        policies.CPIAdRenderPolicy;
                break;
        }
        yahooAd.setRenderPolicy(renderPolicy);

        AdFeedbackPolicy adFeedbackPolicy = policies.AdFeedbackPolicy;
        // A null unit, as for an ad wrapped before its unit existed, leaves the feedback policy
        // unset, and so do carousel and rotator units.
        if (adUnit != null) {
            if (adUnit.getDisplayType() == YahooAdUnit.DISPLAY_TYPE_SINGLE ||
                    adUnit.getDisplayType() == YahooAdUnit.DISPLAY_TYPE_FULLPAGE) {
                yahooAd.setFeedbackPolicy(adFeedbackPolicy);
            }
        }

        return yahooAd;
    }
}
