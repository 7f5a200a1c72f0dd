/*
 * Static helpers that send sponsored-moments ad events and network telemetry to the OathAnalytics
 * logger, plus the event names and parameter keys that callers use to build those calls. Ad events
 * go through logSponsorsMomentAdEvent, which starts from default event params, adds the caller's
 * custom map and always logs a STANDARD event. Telemetry has two paths: a generic telemetry event
 * whose failures are swallowed, and a network telemetry call carrying URL, latency and size. The
 * SMAdEvents enum turns each constant into the string name that is actually logged, and the class
 * keeps no mutable state.
 */
package com.quatador.mobile.ads.sponsoredmoments.analytics;

import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.EventParamMap;
import com.quatador.mobile.analytics.OathAnalytics;
import com.quatador.mobile.analytics.TelemetryParamMap;

import java.util.Map;

public class TrackingUtil {

    /**
     * Any exception thrown by the logger is caught and dropped, so a telemetry failure never
     * reaches the caller; the extra map is handed over as given.
     */
    public static void logSponsorsMomentTelemetryEvent(SMAdEvents smAdEvents, Map<String, String> extraTelemetryParams) {
        try {
            OathAnalytics.logTelemetryEvent(smAdEvents.getEventName(), extraTelemetryParams, true);
        } catch (Exception e) {
            // telemetry failures are ignored
        }
    }

    /**
     * Builds a fresh telemetry map on every call; the foreground flag is read at the moment of
     * logging, and ignoreSampling(false) leaves the event subject to normal sampling. Unlike the
     * method above, exceptions from the logger propagate.
     */
    public static void logTelemetryEvent(SMAdEvents adEvent, String requestUrl, Long latency, int size, Long responseCode) {
        OathAnalytics.logTelemetry(adEvent.getEventName(),
                requestUrl,
                latency,
                size,
                TelemetryParamMap.withDefaults()
                        .ignoreSampling(false)
                        .isAppForeground(OathAnalytics.isAppForeground())
                        .bytesReceived(responseCode));
    }


            /**
             * Each constant carries the exact name sent to analytics, and constant names and
             * logged names differ in places, such as SPONSORED_MOMENTS_EMPTY_AD_RESPONSE logging
             * sponsored_moments_empty_ad_in_map, so match dashboards against the string, not the
             * constant.
             */
            public enum SMAdEvents {
        SPONSORED_MOMENTS_AD_REQUESTED("sponsored_moments_ad_requested"),
        SPONSORED_MOMENTS_AD_FETCH_FAILED("sponsored_moments_ad_fetch_failed"),
        SPONSORED_MOMENTS_AD_LIST_REQUESTED("sponsored_moments_ad_list_requested"),
        SPONSORED_MOMENTS_AD_LIST_FETCH_FAILED("sponsored_moments_ad_list_fetch_failed"),
        SPONSORED_MOMENTS_AD_MUTE_BUTTON_TAPPED("sponsored_moments_ad_mute_button_tapped"),
        SPONSORED_MOMENTS_AD_VIEW("sponsored_moments_ad_view"),
        SPONSORED_MOMENTS_AD_TAPPED("sponsored_moments_ad_tapped"),
        SPONSORED_MOMENTS_AD_INFO_ICON_TAPPED("sponsored_moments_ad_info_icon_tapped"),
        SPONSORED_MOMENTS_AD_VIEW_CREATION_FAILED("sponsored_moments_ad_view_creation_failed"),
        SPONSORED_MOMENTS_AD_PANORAMA_SCROLL("sm_ad_panorama_scroll"),
        SM_DYNAMIC_CAROUSEL_CARD_IMPRESSION("sm_dynamic_carousel_card_impression"),
        SM_DYNAMIC_CAROUSEL_CARD_TAP("sm_dynamic_carousel_card_tap"),
        SM_CAROUSEL_AD_PORTRAIT_BACKGROUND_MISSING("sm_carousel_ad_portrait_background_missing"),
        SM_AD_DWELL_TIME("sm_ad_dwell_time"),
        SM_AD_PLAYABLE_MOMENTS_FULL_SCREEN_DWELL_TIME("sm_ad_playable_full_screen_dwell_time"),
        SM_AD_PLAYABLE_MOMENTS_PLAYABLE_CLICK("sm_ad_playable_click"),
        SPONSORED_MOMENTS_AD_UNIT_QUEUE_PARSING_FAILED("sponsored_moments_ad_unit_queue_parsing_failed"),
        SPONSORED_MOMENTS_EMPTY_AD_RESPONSE("sponsored_moments_empty_ad_in_map"),
        SPONSORED_MOMENTS_AD_PARSE_FAILURE("sponsored_moments_ad_parse_failure"),
        SPONSORED_MOMENTS_AD_FEATURE("sponsored_moments_ad_feature"),
        LARGE_CARD_AD_VIEW_CREATION_FAILED("grahpical_large_card_ad_view_creation_failed"),
        GRAPHICAL_AD_CAROUSEL_CARD_IMPRESSION("graphical_ad_carousel_card_impression"),
        GRAPHICAL_AD_CAROUSEL_CARD_TAP("graphical_ad_carousel_card_tap"),
        SPONSORED_MOMENTS_AR_SUPPORTED("sponsored_moments_ar_supported"),
        SPONSORED_MOMENTS_AR_AD_FETCH_FAILED("sponsored_moments_ar_ad_fetch_failed"),
        SPONSORED_MOMENTS_AR_AD_ASSETS_FETCH_FAILED("sponsored_moments_ar_ad_assets_fetch_failed"),
        SPONSORED_MOMENTS_AD_FETCH_DELAYED("sponsored_moments_ad_fetch_delayed"),
        SPONSORED_MOMENTS_AD_FETCH_INVALID("sponsored_moments_ad_fetch_invalid"),
        /**
         * This logged name has no sponsored-moments prefix, so it is shared in form with generic
         * request events.
         */
        SPONSORED_MOMENTS_URL_NETWORK_REQUEST("url_request"),

        /*Promotions lifecycle events*/
        SPONSORED_MOMENTS_PROMOTION_FETCH("sm_promotions_fetch"),
        SPONSORED_MOMENTS_PROMOTION_FETCH_FAILED("sm_promotions_fetch_failed"),
        SPONSORED_MOMENTS_PROMOTION_FETCH_NO_ITEMS("sm_promotions_fetch_no_items"),
        SPONSORED_MOMENTS_PROMOTION_VIEW_CREATED("sm_promotions_view_created"),
        SPONSORED_MOMENTS_PROMOTION_VIEW_IMPRESSION("sm_promotions_view_impression"),
        SPONSORED_MOMENTS_PROMOTION_VIEW_TAP("sm_promotions_view_tap"),
        SPONSORED_MOMENTS_PROMOTION_IN_VIEW_TIME("sm_promotions_in_view_time"),
        SPONSORED_MOMENTS_PROMOTION_VIEW_CTA("sm_promotions_view_cta"),
        SPONSORED_MOMENTS_PROMOTION_VIEW_CTA_CLICK("sm_promotions_view_cta_click"),

        /*Ad feedback events*/
        SPONSORED_MOMENTS_AD_FEEDBACK_INTENT_SWIPE("sm_ad_feedback_intent_swipe"),
        SPONSORED_MOMENTS_AD_FEEDBACK_INTENT_CLICK("sm_ad_feedback_intent_click"),
        SPONSORED_MOMENTS_AD_FEEDBACK_AD_INFO("sm_ad_feedback_menu_ad_info"),
        SPONSORED_MOMENTS_AD_FEEDBACK_MENU_AD_CLOSE("sm_ad_feedback_menu_ad_close"),
        SPONSORED_MOMENTS_AD_FEEDBACK_POSITIVE("sm_ad_feedback_menu_positive"),
        SPONSORED_MOMENTS_AD_FEEDBACK_NEGATIVE("sm_ad_feedback_menu_negative"),
        SPONSORED_MOMENTS_AD_FEEDBACK_GO_AD_FREE("sm_ad_feedback_menu_goadfree"),
        SPONSORED_MOMENTS_AD_FEEDBACK_OPTIONAL_MENU_ITEM("sm_ad_feedback_menu_option"),
        SPONSORED_MOMENTS_AD_FEEDBACK_MENU_CLOSE("sm_ad_feedback_menu_close"),
        SPONSORED_MOMENTS_AD_FEEDBACK_GIVE_FEEDBACK_OPTIONS_ERROR("sm_ad_feedback_givefeedback_options_error"),
        SPONSORED_MOMENTS_AD_FEEDBACK_GIVE_FEEDBACK("sm_ad_feedback_givefeedback"),
        SPONSORED_MOMENTS_AD_FEEDBACK_GIVE_FEEDBACK_OPTION("sm_ad_feedback_givefeedback_option"),
        SPONSORED_MOMENTS_AD_FEEDBACK_GIVE_FEEDBACK_CLOSE("sm_ad_feedback_givefeedback_close")
        ;

        /**
         * Set once in the constructor and returned unchanged by getEventName.
         */
        private final String mName;

        SMAdEvents(String eventName) {
            mName = eventName;
        }

        /**
         * Both the event and telemetry paths log this string rather than the enum's name().
         */
        public String getEventName() {
            return mName;
        }
    }


    public static final String AD_UNIT_STRING = "adUnitString";
    public static final String LINK_INTERACTION_PARAM = "itc";

    // ads constants
    public static final String PL_1 = "pl1";
    /**
     * Second of the short dwell keys; PL_1 is the key DwellTracker uses for the playable
     * full-screen dwell value.
     */
    public static final String PL_2 = "pl2";
    /**
     * DwellTracker puts the ad id under this key in both its quadrant and playable dwell events.
     */
    public static final String KEY_CREATIVE_ID = "ad_id";
    public static final String KEY_CARD_INDEX = "card_index";
    public static final String KEY_UNMUTE = "unmute";
    public static final String AD_FEEDBACK_OPTIONAL_MENU_ITEM_ID = "item_id";
    public static final String AD_FEEDBACK_GIVE_FEEDBACK_MENU_ITEM_INDEX = "item_position";
    public static final String KEY_AR_AD_FETCH_ERROR_CODE = "ar_ad_fetch_error_code";
    public static final String KEY_AR_AD_ASSETS_FETCH_ERROR = "ar_ad_assets_fetch_error";
    public static final String AD_UNIT_ERROR_CODE = "adUnitErrorCode";
    public static final String AD_UNIT_AUXILIARY_ERROR_CODE = "adUnitAuxErrorCode";

    /**
     * A null map is allowed and yields an event with only the default params; custom params are
     * merged before userInteraction is set, and every event sent here is marked as a user
     * interaction regardless of the trigger passed in, for example the SCROLL trigger used by
     * dwell events.
     */
    public static void logSponsorsMomentAdEvent(SMAdEvents adEvent, Config.EventTrigger eventTrigger, Map<String, Object> additionalParamsMap) {
        EventParamMap eventParams = EventParamMap.withDefaults();
        if (additionalParamsMap != null) {
            eventParams.customParams(additionalParamsMap);
        }
        // The result of userInteraction is kept as the map to log, so whatever instance the
        // builder returns is the one sent.
        eventParams = eventParams.userInteraction(true);
        OathAnalytics.logEvent(adEvent.getEventName(), Config.EventType.STANDARD, eventTrigger, eventParams);
    }

    public static final String PLACEMENT_ID_STRING = "placementId";
    public static final String SECTION_LIST = "sectionList";

    /**
     * Keys from here to PROMOTIONS_PRODUCT are short parameter names for promotion events; several
     * are terse codes whose meaning is defined by the analytics backend, not here.
     */
    public static final String PROMOTIONS_MODULE = "ad";
    public static final String PROMOTIONS_FORMAT_STRING = "format";
    public static final String PROMOTIONS_PLACEMENT_ID_STRING = "sec";
    public static final String PROMOTIONS_MAB_TEST = "mab_test";
    public static final String PROMOTIONS_EXPERIENCE_ID = "cid";
    public static final String PROMOTIONS_ACTNDATA_STRING = "actnData";
    public static final String PROMOTIONS_EXPERIENCE_SYSTEMS = "t1";
    public static final String PROMOTIONS_PRODUCT = "pdid";

    /**
     * Holds only constant names with no logged string attached, unlike SMAdEvents, so any value
     * sent for it depends on how callers convert the constant.
     */
    public enum LinkInteractionType {
        NAV_LINK,
        ON_PAGE,
        PAGE_HOVER
    }

}
