/*
 * Builds and caches, per theme name, one bundle of ad placement, interaction, feedback, SDK and
 * rendering policies read from remote configuration. load reads the theme's "policy" section and
 * its ":override" counterpart through loadPolicyConfig, which flattens nested JSON into maps keyed
 * by the joined names of underscore-prefixed child objects. Each policy builder is filled from the
 * base maps, then a second builder filled from the override maps is merged into it, and the built
 * results are packed into a Policies holder stored in policiesCache. When the base section yields
 * null, placement, interaction and feedback use the static defaults and all other policies stay
 * null. Repeated calls for one theme return the cached holder without touching configuration
 * again.
 */
package com.yahoo.mobile.client.share.android.ads.core.util;

import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.mobile.client.share.android.ads.AdUnitPlacementPolicy;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdManager;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdFeedbackPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdSDKPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.CPCCardPhoneAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.CPCExpandablePhoneAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.CPCFullCardPhoneAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.CPCFullPhoneAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.CPCMPPExpandablePhoneAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.CPCStreamPhoneAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.CPIAdInteractionPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.CPICardPhoneAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.CPIExpandablePhoneAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.CPIFullCardPhoneAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.CPIFullPhoneAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.CPIMPPExpandablePhoneAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.CPIStreamPhoneAdRenderPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.CarouselAdUnitPolicy;
import com.yahoo.mobile.client.share.android.ads.core.policy.SingleAdUnitPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdPolicyUtil {
    /**
     * Holder of final references to every policy resolved for one theme. All of them except
     * AdUnitsPlacementPolicy, CPIAdInteractionPolicy and AdFeedbackPolicy are null when load found
     * no base config.
     */
    public static class Policies {
        public final String ThemeName;
        public final AdUnitPlacementPolicy AdUnitsPlacementPolicy;
        public final SingleAdUnitPolicy SingleAdUnitPolicy;
        public final CarouselAdUnitPolicy CarouselAdUnitPolicy;
        public final CPCCardPhoneAdRenderPolicy CPCCardAdRenderPolicy;
        public final CPICardPhoneAdRenderPolicy CPICardAdRenderPolicy;
        public final CPCStreamPhoneAdRenderPolicy CPCAdRenderPolicy;
        public final CPIStreamPhoneAdRenderPolicy CPIAdRenderPolicy;
        public final CPCExpandablePhoneAdRenderPolicy CPCExpandableAdRenderPolicy;
        public final CPIExpandablePhoneAdRenderPolicy CPIExpandableAdRenderPolicy;
        /**
         * Same type as CPCExpandableAdRenderPolicy, but load builds it from the avatar section
         * list, so the two can hold different values.
         */
        public final CPCExpandablePhoneAdRenderPolicy CPCAvatarExpandableAdRenderPolicy;
        public final CPIExpandablePhoneAdRenderPolicy CPIAvatarExpandableAdRenderPolicy;
        public final CPCFullPhoneAdRenderPolicy CPCFullAdRenderPolicy;
        public final CPIFullPhoneAdRenderPolicy CPIFullAdRenderPolicy;
        public final CPCFullCardPhoneAdRenderPolicy CPCFullCardAdRenderPolicy;
        public final CPIFullCardPhoneAdRenderPolicy CPIFullCardAdRenderPolicy;
        public final CPIAdInteractionPolicy CPIAdInteractionPolicy;
        public final AdFeedbackPolicy AdFeedbackPolicy;
        public final CPCMPPExpandablePhoneAdRenderPolicy CPCMPPExpandableAdRenderPolicy;
        public final CPIMPPExpandablePhoneAdRenderPolicy CPIMPPExpandableAdRenderPolicy;
        public final AdSDKPolicy SDKPolicy;

        /**
         * The parameter order differs from the field order: interaction and feedback follow the
         * full render policies, and sdkPolicy comes before the two MPP policies. Several
         * parameters share a type, such as the plain and avatar expandable pairs, so swapping two
         * arguments still compiles; callers must follow this exact positional order.
         */
        public Policies(
                final String themeName,
                final AdUnitPlacementPolicy placementPolicy,
                final SingleAdUnitPolicy singleAdUnitPolicy,
                final CarouselAdUnitPolicy carouselAdUnitPolicy,
                final CPCCardPhoneAdRenderPolicy cpcCardAdRenderPolicy,
                final CPICardPhoneAdRenderPolicy cpiCardAdRenderPolicy,
                final CPCStreamPhoneAdRenderPolicy cpcAdRenderPolicy,
                final CPIStreamPhoneAdRenderPolicy cpiAdRenderPolicy,
                final CPCExpandablePhoneAdRenderPolicy cpcExpandableAdRenderPolicy,
                final CPIExpandablePhoneAdRenderPolicy cpiExpandableAdRenderPolicy,
                final CPCExpandablePhoneAdRenderPolicy cpcAvatarExpandableAdRenderPolicy,
                final CPIExpandablePhoneAdRenderPolicy cpiAvatarExpandableAdRenderPolicy,
                final CPCFullPhoneAdRenderPolicy cpcFullAdRenderPolicy,
                final CPIFullPhoneAdRenderPolicy cpiFullAdRenderPolicy,
                final CPIAdInteractionPolicy interactionPolicy,
                final AdFeedbackPolicy feedbackPolicy,
                final CPCFullCardPhoneAdRenderPolicy cpcFullCardAdRenderPolicy,
                final CPIFullCardPhoneAdRenderPolicy cpiFullCardAdRenderPolicy,
                final AdSDKPolicy sdkPolicy,
                final CPCMPPExpandablePhoneAdRenderPolicy cpcMPPExpandableAdRenderPolicy,
                final CPIMPPExpandablePhoneAdRenderPolicy cpiMPPExpandableAdRenderPolicy) {
            ThemeName = themeName;
            AdUnitsPlacementPolicy = placementPolicy;

            SingleAdUnitPolicy = singleAdUnitPolicy;
            CarouselAdUnitPolicy = carouselAdUnitPolicy;
            CPCCardAdRenderPolicy = cpcCardAdRenderPolicy;
            CPICardAdRenderPolicy = cpiCardAdRenderPolicy;
            CPCAdRenderPolicy = cpcAdRenderPolicy;
            CPIAdRenderPolicy = cpiAdRenderPolicy;
            CPCExpandableAdRenderPolicy = cpcExpandableAdRenderPolicy;
            CPIExpandableAdRenderPolicy = cpiExpandableAdRenderPolicy;
            CPCAvatarExpandableAdRenderPolicy = cpcAvatarExpandableAdRenderPolicy;
            CPIAvatarExpandableAdRenderPolicy = cpiAvatarExpandableAdRenderPolicy;
            CPCMPPExpandableAdRenderPolicy = cpcMPPExpandableAdRenderPolicy;
            CPIMPPExpandableAdRenderPolicy = cpiMPPExpandableAdRenderPolicy;
            CPCFullAdRenderPolicy = cpcFullAdRenderPolicy;
            CPIFullAdRenderPolicy = cpiFullAdRenderPolicy;
            CPCFullCardAdRenderPolicy = cpcFullCardAdRenderPolicy;
            CPIFullCardAdRenderPolicy = cpiFullCardAdRenderPolicy;
            CPIAdInteractionPolicy = interactionPolicy;
            AdFeedbackPolicy = feedbackPolicy;
            SDKPolicy = sdkPolicy;
        }
    }

    /**
     * Used by load when the base config is absent; otherwise it is built from config instead. Ads
     * start at least 3 positions from the top and are at least 7 positions apart.
     */
    public static final AdUnitPlacementPolicy defaultPlacementPolicy = new AdUnitPlacementPolicy.Builder()
                                                                            .setMinDistanceFromTop(3)
                                                                            .setMinDistanceBetweenAds(7)
                                                                            .build();
    /**
     * Fallback interaction policy with a show-market timeout of 3000, used only when load finds no
     * base config.
     */
    public static final CPIAdInteractionPolicy defaultInteractionPolicy = new CPIAdInteractionPolicy.Builder()
                                                                                .setShowMarketTimeout(3000)
                                                                                .build();
    /**
     * Feedback starts disabled; load keeps this value when no base config is found.
     */
    public static final AdFeedbackPolicy defaultFeedbackPolicy = new AdFeedbackPolicy.Builder()
                                                                        .setEnabled(false)
                                                                        .build();
    /**
     * Maps a normalized theme name to its built Policies. load reads and writes it while holding
     * the class lock, and no code here removes entries, so the first result for a theme is kept.
     */
    public static final Map<String, Policies> policiesCache = new HashMap<>();

    /**
     * Reads one section of the domain config and flattens it with collectPolicyMaps. The domain
     * name gets the prefix "ymad:3:", so theme "default" reads "ymad:3:default" and its override
     * reads "ymad:3:default:override".
     */
    public static Map<String, Map<String, Object>> loadPolicyConfig(
                final ConfigManager configManager,
                final String domain,
                final String section) {
        Map<String, Map<String, Object>> r = new HashMap<>();
        JSONObject o = configManager.getDomainConfig("ymad:3:" + domain).getJSONObject(section);
        if (o == null) {
            // A null result means the section is absent; load relies on this to choose the static
            // defaults, while an empty map would not trigger them.
            return null;
        }

        try {
            // Starting with a null prefix stores the top-level plain values under the null key,
            // which HashMap allows.
            collectPolicyMaps(r, null, o);
        } catch (JSONException e) {
            // On a JSONException the error is only printed, and the maps gathered before the
            // failure are still returned, so the result can be partial.
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Walks one JSON object and its underscore-prefixed children, adding one map per level to
     * result keyed by the joined prefixes. For example {"a":1,"_render":{"b":2,"_phone":{"c":3}}}
     * gives null→{a:1}, "_render"→{b:2} and "_render_phone"→{c:3}. Two paths that join to the same
     * name, such as a top-level "_a_b" and "_b" inside "_a", share one key, and the map written
     * last replaces the earlier one.
     */
    public static void collectPolicyMaps(
            final Map<String, Map<String, Object>> result,
            final String prefix,
            final JSONObject obj)
            throws JSONException {
        // collect all the data into a single map, exclude any nested JSONObjects
        Map<String, Object> values = new HashMap<String, Object>();
        Iterator<String> iter = obj.keys();
        if (!iter.hasNext()) {
            return;
        }

        while (iter.hasNext()) {
            String key = iter.next();
            // The length check lets an empty key be stored as a plain value instead of failing on
            // charAt. A key that starts with '_' but does not hold an object makes getJSONObject
            // throw, which aborts the whole walk up to loadPolicyConfig.
            if (key.length() > 0 && key.charAt(0) == '_') {
                // recursively collect those into their own maps
                String newPrefix;
                if (prefix != null) {
                    newPrefix = prefix + key;
                } else {
                    newPrefix = key;
                }
                // Children are recorded before this level's own map, because values is only stored
                // after the loop ends.
                collectPolicyMaps(result, newPrefix, obj.getJSONObject(key));
            } else {
                values.put(key, obj.get(key));
            }
        }

        // A level that holds only underscore children gets no entry of its own, so callers can
        // find no map for that prefix.
        if (!values.isEmpty()) {
            result.put(prefix, values);
        }
        return;
    }

    /**
     * Same as calling the two-argument form with the "default" theme, and it takes the same class
     * lock.
     */
    public static synchronized Policies load(final AdManager adManager) {
        return load(adManager, "default");
    }

    /**
     * Synchronized on the class, so concurrent callers for a theme do not build it twice and the
     * cache is not changed during a lookup. A null or empty theme becomes "default" before the
     * lookup, so null, "" and "default" share one cache entry.
     */
    public static synchronized Policies load(final AdManager adManager, String themeName) {
        if (themeName == null || themeName.length() == 0) {
            themeName = "default";
        }

        Policies policies = policiesCache.get(themeName);
        if (policies != null) {
            // A cache hit returns the same instance built earlier, even if the remote config has
            // changed since then.
            return policies;
        }

        ConfigManager configManager = ConfigManager.getInstance(adManager.getContext());

        // Base values come from the theme domain and overrides from the theme name plus
        // ":override"; both read the "policy" section.
        Map<String, Map<String, Object>> loadedConfig =
                                    loadPolicyConfig(configManager, themeName, "policy");
        Map<String, Map<String, Object>> loadedOverride =
                        loadPolicyConfig(configManager, themeName + ":override", "policy");

        // 1. Ad Unit Placement Policy
        AdUnitPlacementPolicy adUnitsPlacementPolicy = defaultPlacementPolicy;
        // Only the base result is checked. The override result may be null and is passed to fill
        // unchanged, so override-only config is ignored when the base section is missing.
        if (loadedConfig != null) {
            adUnitsPlacementPolicy = new AdUnitPlacementPolicy.Builder()
                                                        .fill(loadedConfig)
                                                        .merge(new AdUnitPlacementPolicy.Builder()
                                                                   .fill(loadedOverride))
                                                        .build();
        }

        // 2. CPI Ad Interaction Policy
        CPIAdInteractionPolicy interactionPolicy = defaultInteractionPolicy;
        if (loadedConfig != null) {
            interactionPolicy = new CPIAdInteractionPolicy.Builder()
                                        .fill(loadedConfig)
                                        .merge(new CPIAdInteractionPolicy.Builder()
                                                .fill(loadedOverride))
                                        .build();
        }

        // 3. UI policies
        SingleAdUnitPolicy singleAdUnitPolicy = null;
        CarouselAdUnitPolicy carouselAdUnitPolicy = null;
        CPCCardPhoneAdRenderPolicy cpcCardAdRenderPolicy = null;
        CPICardPhoneAdRenderPolicy cpiCardAdRenderPolicy = null;
        CPCStreamPhoneAdRenderPolicy cpcAdRenderPolicy = null;
        CPIStreamPhoneAdRenderPolicy cpiAdRenderPolicy = null;
        CPCExpandablePhoneAdRenderPolicy cpcExpandableAdRenderPolicy = null;
        CPIExpandablePhoneAdRenderPolicy cpiExpandableAdRenderPolicy = null;
        CPCExpandablePhoneAdRenderPolicy cpcAvatarExpandableAdRenderPolicy = null;
        CPIExpandablePhoneAdRenderPolicy cpiAvatarExpandableAdRenderPolicy = null;
        CPCMPPExpandablePhoneAdRenderPolicy cpcMPPExpandableAdRenderPolicy = null;
        CPIMPPExpandablePhoneAdRenderPolicy cpiMPPExpandableAdRenderPolicy = null;
        CPCFullPhoneAdRenderPolicy cpcFullAdRenderPolicy = null;
        CPIFullPhoneAdRenderPolicy cpiFullAdRenderPolicy = null;
        CPCFullCardPhoneAdRenderPolicy cpcFullCardAdRenderPolicy = null;
        CPIFullCardPhoneAdRenderPolicy cpiFullCardAdRenderPolicy = null;
        // Unlike the render policies, feedback starts from the default, so it is never null in the
        // holder.
        AdFeedbackPolicy feedbackPolicy = defaultFeedbackPolicy;
        AdSDKPolicy sdkPolicy = null;

        // Every policy in this block depends on the base config. Without it they stay null, except
        // feedback, which keeps its default.
        if (loadedConfig != null) {
            // 3.1 Unit
            singleAdUnitPolicy = new SingleAdUnitPolicy.Builder()
                                // load from ad policy
                                .fill(loadedConfig)
                                // load from ad policy, override values
                                .merge(new SingleAdUnitPolicy.Builder().fill(loadedOverride))
                                .build();

            // Unit policies are filled from the maps alone; the render builders below also take
            // the context.
            carouselAdUnitPolicy = new CarouselAdUnitPolicy.Builder()
                                // load from ad policy
                                .fill(loadedConfig)
                                // load from ad policy, override values
                                .merge(new CarouselAdUnitPolicy.Builder().fill(loadedOverride))
                                .build();

            // 3.2 CPC/CPI Card Ad Render Policy
            cpcCardAdRenderPolicy = new CPCCardPhoneAdRenderPolicy.Builder()
                                        // load from ad policy
                                        .fill(loadedConfig, adManager.getContext())
                                        // load from ad policy, override values
                                        .merge(new CPCCardPhoneAdRenderPolicy.Builder().fill(
                                                loadedOverride, adManager.getContext()))
                                        .build();

            // Built in the same way as the CPC card policy, with the CPI builder type.
            cpiCardAdRenderPolicy = new CPICardPhoneAdRenderPolicy.Builder()
                                        // load from ad policy
                                        .fill(loadedConfig, adManager.getContext())
                                        // load from ad policy, override values
                                        .merge(new CPICardPhoneAdRenderPolicy.Builder().fill(
                                                loadedOverride, adManager.getContext()))
                                        .build();

            // 3.3 CPC/CPI Stream Ad Render Policy
            cpcAdRenderPolicy = new CPCStreamPhoneAdRenderPolicy.Builder()
                                            // load from ad policy
                                            .fill(loadedConfig, adManager.getContext())
                                            // load from ad policy, override values
                                            .merge(new CPCStreamPhoneAdRenderPolicy.Builder()
                                                        .fill(loadedOverride, adManager.getContext()))
                                    .build();

            // Stream policies use the two-argument fill, so the builder picks its own sections.
            cpiAdRenderPolicy = new CPIStreamPhoneAdRenderPolicy.Builder()
                                        // load from ad policy
                                        .fill(loadedConfig, adManager.getContext())
                                        // load from ad policy, override values
                                        .merge(new CPIStreamPhoneAdRenderPolicy.Builder()
                                                .fill(loadedOverride, adManager.getContext()))
                                        .build();

            // 3.4 CPC/CPI Expandable Ad Render Policy
            cpcExpandableAdRenderPolicy = new CPCExpandablePhoneAdRenderPolicy.Builder()
                            // load from ad policy
                            .fill(loadedConfig, adManager.getContext())
                            // load from ad policy, override values
                            .merge(new CPCExpandablePhoneAdRenderPolicy.Builder() .fill(
                                            loadedOverride, adManager.getContext()))
                            .build();

            // Same steps as the CPC expandable policy above, but with the CPI builder.
            cpiExpandableAdRenderPolicy = new CPIExpandablePhoneAdRenderPolicy.Builder()
                            // load from ad policy
                            .fill(loadedConfig, adManager.getContext())
                            // load from ad policy, override values
                            .merge(new CPIExpandablePhoneAdRenderPolicy.Builder() .fill(
                                            loadedOverride, adManager.getContext()))
                            .build();

            // 3.5 CPC/CPI Avatar Expandable Ad Render Policy
            {
                // These names match keys made by collectPolicyMaps, so a JSON path _render →
                // _phone → _avatar → _cpc lands under "_render_phone_avatar_cpc". The list holds
                // the CPC and CPI names, and the same list is given to both builders.
                List<String> sectionNames = new ArrayList<String>();
                sectionNames.add("_render");
                sectionNames.add("_render_phone");
                sectionNames.add("_render_phone_avatar");
                sectionNames.add("_render_phone_avatar_cpc");
                sectionNames.add("_render_phone_avatar_cpi");

                // Uses the same builder type as the plain expandable policy; only the explicit
                // section list makes it read the avatar sections.
                cpcAvatarExpandableAdRenderPolicy = new CPCExpandablePhoneAdRenderPolicy.Builder()
                            // load from ad policy
                            .fill(loadedConfig, adManager.getContext(), sectionNames)
                            // load from ad policy, override values
                            .merge(new CPCExpandablePhoneAdRenderPolicy.Builder() .fill(
                                            loadedOverride, adManager.getContext(), sectionNames))
                            .build();

                // Uses the same section list as the CPC avatar policy, including the "_cpc" entry.
                cpiAvatarExpandableAdRenderPolicy = new CPIExpandablePhoneAdRenderPolicy.Builder()
                            // load from ad policy
                            .fill(loadedConfig, adManager.getContext(), sectionNames)
                            // load from ad policy, override values
                            .merge(new CPIExpandablePhoneAdRenderPolicy.Builder() .fill(
                                            loadedOverride, adManager.getContext(), sectionNames))
                            .build();
            }

            // 3.6 CPC/CPI Full Ad Render Policy
            cpcFullAdRenderPolicy = new CPCFullPhoneAdRenderPolicy.Builder()
                                        // load from ad policy
                                        .fill(loadedConfig, adManager.getContext())
                                        // load from ad policy, override values
                                        .merge(new CPCFullPhoneAdRenderPolicy.Builder()
                                                .fill(loadedOverride, adManager.getContext()))
                                        .build();

            // Built in the same way as the CPC full policy, with the CPI builder type.
            cpiFullAdRenderPolicy = new CPIFullPhoneAdRenderPolicy.Builder()
                                        // load from ad policy
                                        .fill(loadedConfig, adManager.getContext())
                                        // load from ad policy, override values
                                        .merge(new CPIFullPhoneAdRenderPolicy.Builder()
                                                .fill(loadedOverride, adManager.getContext()))
                                        .build();

            // 3.7 MPP Policy
            {
                // Mirrors the avatar list, but with the "_mpp_avatar" section names.
                List<String> sectionNames = new ArrayList<String>();
                sectionNames.add("_render");
                sectionNames.add("_render_phone");
                sectionNames.add("_render_phone_mpp_avatar");
                sectionNames.add("_render_phone_mpp_avatar_cpc");
                sectionNames.add("_render_phone_mpp_avatar_cpi");

                // The MPP builders take the three-argument fill, so only the listed sections feed
                // them.
                cpcMPPExpandableAdRenderPolicy = new CPCMPPExpandablePhoneAdRenderPolicy.Builder()
                        // load from ad policy
                        .fill(loadedConfig, adManager.getContext(), sectionNames)
                        // load from ad policy, override values
                        .merge(new CPCMPPExpandablePhoneAdRenderPolicy.Builder() .fill(
                                loadedOverride, adManager.getContext(), sectionNames))
                        .build();

                // Built in the same way as the CPC MPP policy, with the same list and the CPI
                // builder type.
                cpiMPPExpandableAdRenderPolicy = new CPIMPPExpandablePhoneAdRenderPolicy.Builder()
                        // load from ad policy
                        .fill(loadedConfig, adManager.getContext(), sectionNames)
                        // load from ad policy, override values
                        .merge(new CPIMPPExpandablePhoneAdRenderPolicy.Builder() .fill(
                                loadedOverride, adManager.getContext(), sectionNames))
                        .build();
            }

            // 3.8 CPC/CPI Full Card Ad Render Policy
            cpcFullCardAdRenderPolicy = new CPCFullCardPhoneAdRenderPolicy.Builder()
                                            // load from ad policy
                                            .fill(loadedConfig, adManager.getContext())
                                            // load from ad policy, override values
                                            .merge(new CPCFullCardPhoneAdRenderPolicy.Builder()
                                                    .fill(loadedOverride, adManager.getContext()))
                                            .build();

            // Built in the same way as the CPC full card policy, with the CPI builder type.
            cpiFullCardAdRenderPolicy = new CPIFullCardPhoneAdRenderPolicy.Builder()
                                            // load from ad policy
                                            .fill(loadedConfig, adManager.getContext())
                                            // load from ad policy, override values
                                            .merge(new CPIFullCardPhoneAdRenderPolicy.Builder()
                                                    .fill(loadedOverride, adManager.getContext()))
                                            .build();

            // 3.9 Feedback Policy
            feedbackPolicy = new AdFeedbackPolicy.Builder()
                                 // load from ad policy
                                 .fill(loadedConfig, adManager.getContext())
                                 // load from ad policy, override values
                                 .merge(new AdFeedbackPolicy.Builder()
                                         .fill(loadedOverride, adManager.getContext()))
                                 .build();

            // 3.10 SDK Policy
            sdkPolicy = new AdSDKPolicy.Builder()
                    // load from ad policy
                    .fill(loadedConfig, adManager.getContext())
                    // load from ad policy, override values
                    .merge(new AdSDKPolicy.Builder()
                            .fill(loadedOverride, adManager.getContext()))
                    .build();
        }

        // Arguments follow the constructor's positional order, not the field order. The normalized
        // theme name is stored, not the raw argument.
        policies = new Policies(themeName,
                adUnitsPlacementPolicy,
                singleAdUnitPolicy,
                carouselAdUnitPolicy,
                cpcCardAdRenderPolicy,
                cpiCardAdRenderPolicy,
                cpcAdRenderPolicy, cpiAdRenderPolicy,
                cpcExpandableAdRenderPolicy, cpiExpandableAdRenderPolicy,
                cpcAvatarExpandableAdRenderPolicy, cpiAvatarExpandableAdRenderPolicy,
                cpcFullAdRenderPolicy, cpiFullAdRenderPolicy,
                interactionPolicy,
                feedbackPolicy,
                cpcFullCardAdRenderPolicy, cpiFullCardAdRenderPolicy,
                sdkPolicy,
                cpcMPPExpandableAdRenderPolicy, cpiMPPExpandableAdRenderPolicy
                );
        // A holder built from defaults because config was missing is cached too, so later calls
        // for this theme keep returning it.
        policiesCache.put(themeName, policies);
        return policies;
    }
}
