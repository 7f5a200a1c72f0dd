/*
 * Static helpers that build parameter maps and forward analytics events to OathAnalytics, as
 * standard events or as screen views. Integer reason codes are mapped to the library's
 * Config.ReasonCode enum. Most screen-view paths also leave a crash-report breadcrumb and store
 * the page in a shared static screen name, which the action-bar logger later reads back. The many
 * stream, content, TV, ad and share loggers each fill an EventParams map with short keys and pass
 * it to a logEvent or logScreenView overload. A nested CCodeMap mirrors a string map into
 * SharedStore as one delimited string.
 */
package com.yahoo.mobile.common.util;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.EventParamMap;
import com.quatador.mobile.analytics.OathAnalytics;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.InstrumentationInfo;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;
import com.yahoo.mobile.common.store.SharedStore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Analytics logging helpers built on OathAnalytics.
 */
public class Yi13nUtils {
    /**
     * Source-retention IntDef lets lint check that int reason arguments are one of the five codes
     * below; it has no effect at runtime.
     */
    @IntDef({REASON_CODE_PERSONALIZATION,
            REASON_CODE_PUSH_NOTIFICATION,
            REASON_CODE_TELEMETRY,
            REASON_CODE_ALWAYS_YI13N,
            REASON_CODE_USER_ANALYTICS
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Reason {
    }

    /**
     * These numbers serve only as switch keys in toReasonCode and never reach the analytics
     * library directly.
     */
    public static final int REASON_CODE_PERSONALIZATION = 1;

    public static final int REASON_CODE_PUSH_NOTIFICATION = 2;

    public static final int REASON_CODE_TELEMETRY = 3;

    public static final int REASON_CODE_ALWAYS_YI13N = 4;

    public static final int REASON_CODE_USER_ANALYTICS = 5;

    /**
     * Last page passed to setScreenName. It is null until the first screen view is logged, and
     * getScreenName and logClickActionBar read it.
     */
    public static String sCurrentScreenName;


    /**
     * Code 5 and every unknown int share the default branch. For example, 0 or 9 both yield
     * USER_ANALYTICS instead of failing.
     */
    public static Config.ReasonCode toReasonCode(@Reason int reason) {
        switch (reason) {
            case REASON_CODE_PERSONALIZATION:
                return Config.ReasonCode.PERSONALIZATION;
            case REASON_CODE_PUSH_NOTIFICATION:
                return Config.ReasonCode.PUSH_NOTIFICATION;
            case REASON_CODE_TELEMETRY:
                return Config.ReasonCode.TELEMETRY;
            case REASON_CODE_ALWAYS_YI13N:
                return Config.ReasonCode.ALWAYS_YI13N;
            case REASON_CODE_USER_ANALYTICS:
            default:
                return Config.ReasonCode.USER_ANALYTICS;
        }
    }


    /**
     * String-keyed map of custom event parameters. A second put with the same key overwrites the
     * first value.
     */
    public static class EventParams extends HashMap<String, Object> {
        public EventParams() {
        }

        /**
         * Plain put that discards the previous value; use add when chaining.
         */
        public void addToStore(String key, Object value) {
            put(key, value);
        }

        /** Adds a parameter and returns these params, for chaining. */
        public EventParams add(String key, Object value) {
            put(key, value);
            return this;
        }

        /**
         * Copies every entry of the given map; the values stay Strings.
         */
        public EventParams(Map<String, String> map) {
            super(map);
        }
    }

    public static void setScreenName(String screenName) {
        sCurrentScreenName = screenName;
    }

    /**
     * Bundles one event's name, interaction flag, params and resolved reason for logEvent(long,
     * EventLog).
     */
    public static class EventLog {
        public final String eventName;
        public final boolean userInteraction;
        public final EventParams params;
        public final Config.ReasonCode reasonCode;

        public EventLog(String eventName, boolean userInteraction, EventParams params) {
            // Defaults the reason to user analytics.
            this(eventName, userInteraction, params, REASON_CODE_USER_ANALYTICS);
        }

        /**
         * Despite its name, the last argument is a reason code. toReasonCode converts it, so
         * unknown values become USER_ANALYTICS.
         */
        public EventLog(String eventName, boolean userInteraction, EventParams params, int version) {
            this.eventName = eventName;
            this.userInteraction = userInteraction;
            this.params = params;
            this.reasonCode = toReasonCode(version);
        }

    }

    public static String getScreenName() {
        return sCurrentScreenName;
    }

    public static void logScreenView(String pageString, boolean userInteraction) {
        // Default params plus the interaction flag only; no event space id or custom params are
        // sent.
        OathAnalytics.logEvent(pageString, Config.EventType.SCREEN_VIEW, Config.EventTrigger.SCREEN_VIEW, EventParamMap.withDefaults().userInteraction(userInteraction));
        // The breadcrumb records the page in crash reports before the screen name is updated.
        YCrashManager.leaveBreadcrumb("ScreenView:" + pageString);
        setScreenName(pageString);
    }


    /**
     * An event named exactly "ScreenView" is sent as a screen view, with the screen_name param as
     * the page. If that key is absent, nothing is logged and the current screen name stays the
     * same. Every other name is sent as a standard event.
     */
    public static void logEvent(long eventSpaceId, EventLog log) {
        if ("ScreenView".equals(log.eventName)) {
            // log.params must be non-null. A non-String value under screen_name throws
            // ClassCastException.
            String screenName = (String) log.params.get("screen_name");
            if (screenName != null) {
                // The full params map, including screen_name itself, goes along as custom params.
                // The screen-view branch does not pass log.reasonCode.
                OathAnalytics.logEvent(screenName, Config.EventType.SCREEN_VIEW, Config.EventTrigger.SCREEN_VIEW,
                        EventParamMap.withDefaults()
                                .eventSpaceId(eventSpaceId)
                                .userInteraction(log.userInteraction)
                                .customParams(log.params)
                );
                YCrashManager.leaveBreadcrumb("ScreenView:" + screenName);
                setScreenName(screenName);
            }
        } else {
            // Only this branch forwards the EventLog's reason code.
            OathAnalytics.logEvent(log.eventName, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED,
                    EventParamMap.withDefaults()
                            .eventSpaceId(eventSpaceId)
                            .userInteraction(log.userInteraction)
                            .customParams(log.params)
                            .reasonCode(log.reasonCode)
            );
        }
    }

    /**
     * Standard event with no event space id or reason code, so the library defaults apply to both.
     * EventParams arguments without a reason resolve to this overload.
     */
    public static void logEvent(String name, boolean userInteraction, Map<String, ?> customParams) {
        OathAnalytics.logEvent(name, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED,
                EventParamMap.withDefaults()
                        .userInteraction(userInteraction)
                        .customParams(customParams)
        );
    }

    /**
     * Like the map overload but with an explicit reason converted by toReasonCode.
     */
    public static void logEvent(String name, boolean userInteraction, EventParams customParams, int reason) {
        OathAnalytics.logEvent(name, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED,
                EventParamMap.withDefaults()
                        .userInteraction(userInteraction)
                        .customParams(customParams)
                        .reasonCode(toReasonCode(reason))
        );
    }

    public static void logEvent(String name, long eventSpaceId, boolean userInteraction, Map<String, ?> customParams) {
        OathAnalytics.logEvent(name, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED,
                EventParamMap.withDefaults()
                        .eventSpaceId(eventSpaceId)
                        .userInteraction(userInteraction)
                        .customParams(customParams)
        );
    }

    /**
     * Sends a single custom param: the source name under "sn".
     */
    public static void logEvent(String name, long eventSpaceId, boolean userInteraction, String sourceName) {
        EventParams params = new EventParams();
        params.addToStore("sn", sourceName);

        OathAnalytics.logEvent(name, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED,
                EventParamMap.withDefaults()
                        .eventSpaceId(eventSpaceId)
                        .userInteraction(userInteraction)
                        .customParams(params)
        );
    }

    /**
     * Adds linked views and an SDK name on top of the space-id overload.
     */
    public static void logEvent(String name, long eventSpaceId, boolean userInteraction, Map<String, Object> customParams,
                                List<Map<String, String>> linkedViews, String sdkName) {
        OathAnalytics.logEvent(name, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED,
                EventParamMap.withDefaults()
                        .eventSpaceId(eventSpaceId)
                        .userInteraction(userInteraction)
                        .customParams(customParams)
                        .linkedViews(linkedViews)
                        .sdkName(sdkName)
        );
    }

    /**
     * Same flow as the two-argument logScreenView, with a space id and custom params added.
     */
    public static void logScreenView(String pageString, long eventSpaceId, boolean userInteraction, Map<String, ?> customParams) {
        OathAnalytics.logEvent(pageString, Config.EventType.SCREEN_VIEW, Config.EventTrigger.SCREEN_VIEW,
                EventParamMap.withDefaults()
                        .eventSpaceId(eventSpaceId)
                        .userInteraction(userInteraction)
                        .customParams(customParams)
        );
        YCrashManager.leaveBreadcrumb("ScreenView:" + pageString);
        setScreenName(pageString);
    }

    /**
     * Unlike the other screen-view loggers, this one leaves no breadcrumb and does not update the
     * current screen name.
     */
    public static void logScreenView(String pageString, long eventSpaceId, boolean userInteraction, Map<String, Object> customParams,
                                     List<Map<String, String>> linkedViews, String sdkName) {
        OathAnalytics.logEvent(pageString, Config.EventType.SCREEN_VIEW, Config.EventTrigger.SCREEN_VIEW,
                EventParamMap.withDefaults()
                        .eventSpaceId(eventSpaceId)
                        .userInteraction(userInteraction)
                        .customParams(customParams)
                        .linkedViews(linkedViews)
                        .sdkName(sdkName)
        );
    }


    /**
     * String map persisted under pref_ccode_list as "key,value" pairs joined by ";". For example,
     * the entries a→x and b→y are stored as "a,x;b,y", in HashMap iteration order. getInstance
     * loads it from SharedStore on first use.
     */
    public static class CCodeMap extends HashMap<String, String> {
        /**
         * Cached instance, set by getInstance on the first call and reused afterwards.
         */
        public static CCodeMap ccodeMap;

        private CCodeMap() {
            // An empty stored string gives an empty array, so the map starts with no entries.
            String ccodeList = SharedStore.getInstance().getString("pref_ccode_list", "");
            String[] ccodeListArray = StringUtils.split(ccodeList, ";");
            for (String ccode : ccodeListArray) {
                // The first comma-separated piece is the key and the second is the value. A pair
                // with no comma would throw ArrayIndexOutOfBoundsException on split[1].
                String[] split = ccode.split(",");
                // super.put skips the overriding put below, which would rewrite the whole stored
                // string for every loaded entry.
                super.put(split[0],
                        split[1]); // ccode
            }
        }

        /**
         * Builds the map from SharedStore on the first call and returns that same instance
         * afterwards.
         */
        public static CCodeMap getInstance() {
            if (ccodeMap == null) {
                ccodeMap = new CCodeMap();
            }
            return ccodeMap;
        }

        @Override
        public void clear() {
            // Removes the stored string as well as the in-memory entries, so both stay empty until
            // the next put.
            SharedStore.getInstance().remove("pref_ccode_list");
            super.clear();
        }

        @Override
        public String put(String key, String value) {
            // Null or empty keys and values are dropped and return null, the same as a put with no
            // previous mapping. This keeps empty pieces out of the stored string.
            if (key == null || key.equals("") || value == null || value.equals("")) {
                return null;
            }
            String previous = super.put(key, value);
            //write to sharedStore immediately
            List<String> ccodeListToWrite = new ArrayList<>();
            // Each accepted put re-serialises the whole map, so after put the store matches the
            // in-memory contents.
            for (Entry entry : this.entrySet()) {
                ccodeListToWrite.add(entry.getKey() + "," + entry.getValue());
            }
            SharedStore.getInstance().setString("pref_ccode_list", StringUtils.join(ccodeListToWrite, ";"));
            return previous;
        }
    }


    /**
     * Gives "card" when the stream uses card view and "thumb" otherwise; stream and ad events send
     * it as the layout param.
     */
    public static String getLayoutType() {
        return
                StreamStyleManager.isOpenCardView()
                        ? "card"
                        : "thumb";
    }


    /**
     * pstaid is the content uuid, and cpos is the position exactly as passed in.
     */
    public static void logClickStreamItem(long spaceId, String newsCat, int itemPos, Content itemContent) {
        EventParams params = new EventParams();
        params.addToStore("news_cat", newsCat);
        params.addToStore("cpos", itemPos);
        params.addToStore("pstaid", itemContent.getUuid()); // use content uuid
        params.addToStore("type", itemContent.getType());
        params.addToStore("title", itemContent.getTitle());
        params.addToStore("layout", getLayoutType());
        Yi13nUtils.logEvent("stream_article_click", spaceId, true, params);
    }

    /**
     * Same event name as logClickStreamItem, but pstaid holds the content link because out-link
     * items are identified by URL.
     */
    public static void logClickOutLinkStreamItem(long spaceId, String newsCat, int itemPos, Content itemContent) {
        EventParams params = new EventParams();
        params.addToStore("news_cat", newsCat);
        params.addToStore("cpos", itemPos);
        params.addToStore("pstaid", itemContent.getLink()); // use content url for OutLink
        params.addToStore("type", itemContent.getType());
        params.addToStore("title", itemContent.getTitle());
        params.addToStore("layout", getLayoutType());
        Yi13nUtils.logEvent("stream_article_click", spaceId, true, params);
    }

    /**
     * Null content logs nothing. Visibility is logged as non-interactive. For "outlink" content
     * pstaid is the link, otherwise the uuid, matching the two click loggers.
     */
    public static void logShowStreamItem(long spaceId, int pos, String newsCat, Content content) {
        if (content != null) {
            EventParams params = new EventParams();
            params.addToStore("news_cat", newsCat);
            params.addToStore("type", content.getType());
            params.addToStore("pstaid", "outlink".equals(content.getType())
                    ? content.getLink()
                    : content.getUuid());
            params.addToStore("title", content.getTitle());
            params.addToStore("cpos", pos);
            params.addToStore("layout", getLayoutType());
            Yi13nUtils.logEvent("stream_item_visible", spaceId, false, params);
        }
    }

    /**
     * The sub-category name goes under news_cat.
     */
    public static void logClickSubCategory(long spaceId, String subCat) {
        EventParams params = new EventParams();
        params.addToStore("news_cat", subCat);
        Yi13nUtils.logEvent("stream_subcat_click", spaceId, true, params);
    }

    /**
     * No space id is available, so this goes through the standard overload without one.
     */
    public static void logClickShortcutWidget(String newsCat, String type, String pstaid) {
        EventParams params = new EventParams();
        params.addToStore("news_cat", newsCat);
        params.addToStore("type", type);
        params.addToStore("pstaid", pstaid);

        Yi13nUtils.logEvent("stream_widget_click", true, params);
    }

    /**
     * Empty; calling it logs nothing.
     */
    public static void logShowInStreamWidget(long spaceId, String newsCat) {
    }

    /**
     * Logged as a screen view, so it also sets the current screen name and leaves a ScreenView
     * breadcrumb. It then adds a ContentPage breadcrumb with the title and uuid.
     */
    public static void logContentPageView(long spaceId, String screen, String pt, String newsCat, Content content) {
        EventParams params = new EventParams();
        params.addToStore("pt", pt);
        params.addToStore("news_cat", newsCat);
        params.addToStore("pstaid", content.getUuid());
        params.addToStore("type", content.getType());
        params.addToStore("title", content.getTitle());
        Yi13nUtils.logScreenView(screen, spaceId, true, params);
        YCrashManager.leaveBreadcrumb("ContentPage:" + content.getTitle() + "," + content.getUuid());
    }

    /**
     * Field-by-field variant. Its breadcrumb carries type and title instead of title and uuid.
     */
    public static void logContentPageView(long spaceId, String screen, String pt, String pstaid, String newscat, String type, String title) {
        EventParams params = new EventParams();
        params.addToStore("pt", pt);
        params.addToStore("news_cat", newscat);
        params.addToStore("pstaid", pstaid);
        params.addToStore("type", type);
        params.addToStore("title", title);
        Yi13nUtils.logScreenView(screen, spaceId, true, params);
        YCrashManager.leaveBreadcrumb("ContentPage:" + type + "," + title);
    }

    /**
     * Sent without a space id, through the standard map overload.
     */
    public static void logClickStreamItemComment(String newsCat, int itemPos, Content itemContent) {
        EventParams params = new EventParams();
        params.addToStore("news_cat", newsCat);
        params.addToStore("cpos", itemPos);
        params.addToStore("title", itemContent.getTitle());
        params.addToStore("type", itemContent.getType());
        params.addToStore("pstaid", itemContent.getUuid());
        Yi13nUtils.logEvent("stream_article_comment_click", true,
                params);
    }

    public static void logContentClick(long spaceId, String name, String newsCat, Content content) {
        EventParams params = new EventParams();
        params.addToStore("news_cat", newsCat);
        params.addToStore("pstaid", content.getUuid());
        params.addToStore("type", content.getType());
        params.addToStore("title", content.getTitle());
        Yi13nUtils.logEvent(name, spaceId, true, params);
    }

    public static void logContentClickComment(long spaceId, String newsCat, String title) {
        EventParams params = new EventParams();
        params.addToStore("news_cat", newsCat);
        params.addToStore("title", title);
        Yi13nUtils.logEvent("Click_Comment", spaceId, true, params);
    }

    /**
     * Same as the space-id source-name overload, but without an event space id.
     */
    public static void logEvent(final String name, boolean userInteraction, String sourceName) {
        EventParams params = new EventParams();
        params.addToStore("sn", sourceName);

        OathAnalytics.logEvent(name, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED,
                EventParamMap.withDefaults()
                        .userInteraction(userInteraction)
                        .customParams(params)
        );
    }

    public static void putLoginState(EventParams params, boolean isLoggedInState) {
        // Login state is coded as 2 when logged in and 1 otherwise.
        params.addToStore("l_state", (isLoggedInState ? 2 : 1));
    }

    /* Click_Playlist */
    public static void logVideosList(final int cpos, final Content itemContent, String name) {
        // The playlist name goes under "sn" alongside the item's uuid, position, type and title.
        EventParams params = new EventParams();
        params.addToStore("pstaid", itemContent.getUuid());
        params.addToStore("cpos", cpos);
        params.addToStore("type", itemContent.getType());
        params.addToStore("title", itemContent.getTitle());
        params.addToStore("sn", name);
        Yi13nUtils.logEvent("Click_Playlist", true, params);
    }

    /**
     *  Smart Rating
     */
    public static void logClickSmartRating(String dest) {
        // The destination string is the only param.
        EventParams params = new EventParams();
        params.addToStore("dest", dest);
        Yi13nUtils.logEvent("Click_Smart_Rating", true, params);

    }

    /**
     * A left swipe logs "left"; anything else logs "right".
     */
    public static void logSwipeTvStream(long spaceId, String dateSlot, boolean isSwipeLeft) {
        EventParams params = new EventParams();
        params.addToStore("date_slot", dateSlot);
        params.addToStore("direction", isSwipeLeft ? "left" : "right");
        Yi13nUtils.logEvent("tv_stream_swipe", spaceId, true, params);
    }

    public static void logClickTvDate(long spaceId, String dateSlot) {
        EventParams params = new EventParams();
        params.addToStore("date_slot", dateSlot);
        Yi13nUtils.logEvent("tv_date_slot_click", spaceId, true, params);
    }

    /**
     * Direction is "up" when scrolling up, otherwise "down", and cpos is the position as passed
     * in.
     */
    public static void logScrollTvStream(long spaceId, String dateSlot, boolean isScrollUp, int cpos) {
        EventParams params = new EventParams();
        params.addToStore("date_slot", dateSlot);
        params.addToStore("direction", isScrollUp ? "up" : "down");
        params.addToStore("cpos", cpos);
        Yi13nUtils.logEvent("tv_stream_scroll", spaceId, true, params);
    }


    /**
     * Logs nothing when there is no config or no bucket name. Otherwise it sends a non-interactive
     * Experiment event carrying the bucket.
     */
    public static void logExperiment(ConfigManager.Config config) {
        if (config == null || config.getBucketName() == null) {
            return;
        }

        EventParams params = new EventParams();
        params.addToStore("bucket", config.getBucketName());

        logEvent("Experiment", false, params);
    }

    /**
     * The page string becomes a standard event name, not a screen view. The uuid argument goes
     * under pstaid and the pstaid argument under pstaid_p, with the user-analytics reason.
     */
    public static void logVAVContentVisible(String pageString, String uuid, String pstaid, InstrumentationInfo info) {
        EventParams params = new EventParams();
        params.addToStore("pstaid", uuid);
        params.addToStore("pstaid_p", pstaid);
        params.addToStore("ccode", info.getCcode());
        params.addToStore("_req", info.getRid());
        logEvent(pageString, true, params, REASON_CODE_USER_ANALYTICS);
    }

    /**
     * Content click plus the parent id as pstaid_p and the instrumentation ccode and request id;
     * info must be non-null.
     */
    public static void logVAVContentClick(long spaceId, String name, String newsCat, Content content, String pstaid, InstrumentationInfo info) {
        EventParams params = new EventParams();
        params.addToStore("news_cat", newsCat);
        params.addToStore("pstaid", content.getUuid());
        params.addToStore("pstaid_p", pstaid);
        params.addToStore("type", content.getType());
        params.addToStore("title", content.getTitle());
        params.addToStore("ccode", info.getCcode());
        params.addToStore("_req", info.getRid());
        logEvent(name, spaceId, true, params);
    }

    /**
     * The event type goes under type and the event name under news_cat.
     */
    public static void logSmartTopClick(long spaceId, String eventType, String eventName, String pstaid, String title, int cpos) {
        EventParams params = new EventParams();
        params.addToStore("type", eventType);
        params.addToStore("news_cat", eventName);
        params.addToStore("pstaid", pstaid);
        params.addToStore("title", title);
        params.addToStore("cpos", cpos);
        logEvent("stream_smarttop_article_click", spaceId, true, params);
    }

    public static void logClickAdStreamItem(long spaceId, String newsCat, Ad ad) {
        EventParams params = new EventParams();
        params.addToStore("news_cat", newsCat);
        // t_type is added only when the ad's interaction type maps to "site" or "app".
        String targetType = getTargetType(ad);
        if (targetType != null) {
            params.addToStore("t_type", targetType);
        }
        params.addToStore("layout", getLayoutType());
        Yi13nUtils.logEvent("stream_ad_click", spaceId, true, params);
    }

    public static void logShowStreamAdItem(long spaceId, String newsCat, Ad ad) {
        EventParams params = new EventParams();
        // A null ad still logs stream_ad_visible, but with only the layout param and no news_cat
        // or t_type.
        if (ad != null) {
            params.addToStore("news_cat", newsCat);
            String targetType = getTargetType(ad);
            if (targetType != null) {
                params.addToStore("t_type", targetType);
            }
        }
        params.addToStore("layout", getLayoutType());
        Yi13nUtils.logEvent("stream_ad_visible", spaceId, true, params);
    }

    public static void logClickActionBar(String itemType, boolean hasMenu) {
        EventParams params = new EventParams();
        // The value may be null if no screen view has been logged yet.
        params.addToStore("screen_name", Yi13nUtils.getScreenName());
        params.addToStore("type", itemType);
        // hasMenu picks the event name: a menu selection or a plain icon click.
        logEvent(hasMenu ? "header_menu_select" : "header_icon_click", true, params);

    }

    public static void logTvFullScreen(long spaceId, String dateSlot, boolean isFullScreen) {
        EventParams params = new EventParams();
        // The param key repeats the event name and holds "on" or "off".
        params.addToStore("tv_player_fullscreen", isFullScreen ? "on" : "off");
        params.addToStore("date_slot", dateSlot);
        logEvent("tv_player_fullscreen", spaceId, true, params);
    }

    public static void logTvMute(long spaceId, String dateSlot, boolean isMute) {
        EventParams params = new EventParams();
        params.addToStore("tv_player_volume", isMute ? "mute" : "unmute");
        params.addToStore("date_slot", dateSlot);
        logEvent("tv_player_volume", spaceId, true, params);
    }

    /**
     * The page string is used as the event name.
     */
    public static void logClickMyItem(String pageString, String title, String pstaid, long spaceId) {
        EventParams params = new EventParams();
        params.addToStore("title", title);
        params.addToStore("pstaid", pstaid);
        Yi13nUtils.logEvent(pageString, spaceId, true, params);
    }

    public static void logSmartTopAction(long spaceId, String eventType, String eventName, String pstaid, String title, int cpos, String action) {
        EventParams params = new EventParams();
        params.addToStore("type", eventType);
        params.addToStore("news_cat", eventName);
        params.addToStore("pstaid", pstaid);
        params.addToStore("title", title);
        params.addToStore("cpos", cpos);
        // Only the "shown" and "swipe" actions log. Any other action, including null, builds the
        // params and sends nothing.
        if ("shown".equals(action)) {
            logEvent("stream_smarttop_article_read", spaceId, true, params);
        } else if ("swipe".equals(action)) {
            logEvent("stream_smarttop_article_swipe", spaceId, true, params);
        }
    }

    /**
     * LiveStream
     **/

    public static void logSubmitLiveChat(long spaceId, String title) {
        // The title is sent under pstaid.
        EventParams params = new EventParams();
        params.addToStore("pstaid", title);
        Yi13nUtils.logEvent("Live_SubmitChat_Click", spaceId, true, params);
    }

    public static void logShareLiveClick(long spaceId, String title, String dest) {
        EventParams params = new EventParams();
        params.addToStore("pstaid", title);
        params.addToStore("dest", dest);
        Yi13nUtils.logEvent("Live_Sharebtn_Click", spaceId, true, params);
    }

    /**
     * The save is therefore logged as an article_share_btn_click event.
     */
    public static void logClickSaveBtnInArticle(String id, String type, String title, String newscat) {
        //log click share button with "save" as destination
        logClickShareBtn(id, type, title, "save", newscat);
    }

    /**
     * The stream variant logs stream_share_click directly, with dest fixed to "save" and the
     * position as cpos.
     */
    public static void logClickSaveBtnInStream(String id, String type, String title, String subCat, int position) {
        EventParams params = new EventParams();
        params.addToStore("pstaid", id);
        params.addToStore("type", type);
        params.addToStore("title", title);
        params.addToStore("dest", "save");
        params.addToStore("news_cat", subCat);
        params.addToStore("cpos", position);
        Yi13nUtils.logEvent("stream_share_click", true, params);
    }

    public static void logClickShareBtn(String id, String type, String title, String dest, String subCat) {
        EventParams params = new EventParams();
        params.addToStore("pstaid", id);
        params.addToStore("type", type);
        params.addToStore("title", title);
        params.addToStore("dest", dest);
        params.addToStore("news_cat", subCat);
        Yi13nUtils.logEvent("article_share_btn_click", true, params);

    }

    /**
     * CPC ads map to "site" and CPI ads to "app". A null ad or any other interaction type gives
     * null, and callers then leave out t_type.
     */
    @Nullable
    public static String getTargetType(Ad ad) {
        if (ad != null) {
            switch (ad.getInteractionType()) {
                case Ad.INTERACTION_TYPE_CPC:
                    return "site";
                case Ad.INTERACTION_TYPE_CPI:
                    return "app";
            }
        }
        return null;
    }

    /**
     * cpos is made 1-based, so position 0 is logged as 1. ct and ad are set to 1 and itc to 0 on
     * every call.
     */
    public static void logAds(String name, int position, String pstaid, String sourceName) {
        EventParams params = new EventParams();
        Integer one = 1;
        params.addToStore("ct", one);
        params.addToStore("itc", 0);
        params.addToStore("ad", one);
        params.addToStore("cpos", position + 1);
        params.addToStore("pstaid", pstaid);
        params.addToStore("sn", sourceName);
        logEvent(name, true, params);
    }
}
