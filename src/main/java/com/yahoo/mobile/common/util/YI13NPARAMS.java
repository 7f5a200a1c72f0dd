/*
 * Defines shared constants and two small enums, with no logic beyond the enums' getters. Every
 * field is implicitly public static final: a long run of String values, two booleans and one int.
 * The comment headers group the strings by app area: screen names, event names, parameter names
 * and the fixed values that go with them. Nothing here keeps state or needs calls in any order.
 * Code reads the constants by name or through a class that implements the interface. Each enum
 * pairs its constants with fixed integers that getValue() returns.
 */
package com.yahoo.mobile.common.util;

/**
 * Each field is a compile-time constant, so javac copies its value into every class that reads it;
 * after changing a value, rebuild every user, or older class files keep sending the old string.
 */
public interface YI13NPARAMS {
    /**
     * IS_MENU_ITEM and NOT_MENU_ITEM are the literals true and false, so passing either constant
     * gives the same call as passing the literal.
     */
    boolean IS_MENU_ITEM = true;
    boolean NOT_MENU_ITEM = false;
    String SCREEN_NAME = "screen_name";
    String LINK_NAME = "link_name";
    String SCREEN_VIEW = "ScreenView";
    String CAT = "cat";
    String CAT_NEWS = "news_cat";
    String CAT_POLL = "poll_cat";
    String CAT_SENT = "sent_cat";
    String SEC = "sec";
    String CPOS = "cpos";
    String SPOS = "spos";
    String POS = "pos";
    String G = "g";
    String R_CODE = "r";
    String CT = "ct";
    String _REQ = "_req";
    String ITC = "itc";
    /**
     * ID holds "pstaid", not "id", and ID_PARENT adds "_p" to that. Code that matches on the
     * string must use these values, not the field names.
     */
    String ID = "pstaid";
    String ID_PARENT = "pstaid_p";
    String ID_POLL = "pollid";
    String SN = "sn";
    String BPOS = "bpos";
    String PCT = "pct";
    String PKGT = "pkgt";
    String PT = "pt";
    String SLK = "slk";
    String TITLE = "title";
    String CCODE = "ccode";
    String URL = "url";
    /**
     * LAYOUT and STREAM_LAYOUT both hold "layout". Either field yields the same string, so a
     * receiver cannot tell which one was used.
     */
    String LAYOUT = "layout";
    String COUNT = "count";
    String CONTENT = "content";
    String TYPE = "type";
    String CLICK_SHARE_LIVE_BTN = "Live_Sharebtn_Click";
    String CLICK_CHECKIN = "Live_Check-in_Click";
    String CLICK_LIVE_FAVOR = "Live_Favor_Click";
    String CLICK_SHOPPING = "Live_VSentry_Click";
    String CLICK_STICKER = "Live_Sticker_Click";
    String CLICK_LIVE_CHEERS = "Live_Cheers_Click";
    String CLICK_SUBMIT_LIVE_CHAT = "Live_SubmitChat_Click";
    String CLICK_VSOVERLAY = "Live_VSoverlay_Click";

    String ACTION_BAR_ICON_CLICK = "header_icon_click";
    String ACTION_BAR_MENU_SELECT = "header_menu_select";

    String ACTION_BAR_CLICK_TYPE_MY = "my";
    /**
     * Same value as SHARE_BTN_DEST_SAVE ("save"), so the string alone does not show which group it
     * came from.
     */
    String ACTION_BAR_CLICK_TYPE_SAVE = "save";
    String ACTION_BAR_CLICK_TYPE_LIKE = "like";
    String ACTION_BAR_CLICK_TYPE_MBOX = "mbox";
    /**
     * Several values here differ from their field names: CARD sends "layout-card", THUMBNAIL sends
     * "layout-thumb" and SETTINGS sends "navigation". Search by value when tracing what was
     * emitted.
     */
    String ACTION_BAR_CLICK_TYPE_CARD = "layout-card";
    String ACTION_BAR_CLICK_TYPE_MENU = "menu";
    String ACTION_BAR_CLICK_TYPE_SETTINGS = "navigation";
    String ACTION_BAR_CLICK_TYPE_THUMBNAIL = "layout-thumb";
    String ACTION_BAR_CLICK_TYPE_FONTSIZE = "font-size";


    String EVENT_TYPE = "m_type";
    String EVENT_ID = "m_id";
    String EVENT_TITLE = "m_title";
    String MSG_ID = "msg_id";
    String MSG_TXT = "msg_txt";
    String MSG_TOPIC = "msg_topic";
    String LOGIN_PROMPT = "hrloginprompt";
    String LOGIN_STATE = "l_state";
    String BUCKET = "bucket";
    /**
     * The value is capitalised "Experiment". String.equals is case-sensitive, so "experiment"
     * would not match it.
     */
    String EXPERIEMENT = "Experiment";

    String BACK = "Back";
    String FONT_SIZE = "fontsize";

    //Stream
    String STREAM_SCREENVIEW = "Stream_List";
    /**
     * Values in this file mix styles, such as "Stream_List" here and "stream_displayed" on the
     * next field. Copy the exact case when adding or comparing values.
     */
    String STREAM_PAGEVIEW = "stream_displayed";
    String HOME_SCREENVIEW = "home_view_classic";
    String PROFILE_SCREENVIEW = "profile_view_classic";
    String STREAM_LAYOUT = "layout";
    /**
     * The nine search screen names follow one pattern: area "home", "news" or "tv", then "_srch_",
     * then "landing", "listing" or "noresult". The *_NONE_* fields map to "noresult"; for example,
     * TV_SEARCH_NONE_SCREENVIEW is "tv_srch_noresult".
     */
    String HOME_SEARCH_LANDING_SCREENVIEW = "home_srch_landing";
    String HOME_SEARCH_LISTING_SCREENVIEW = "home_srch_listing";
    String HOME_SEARCH_NONE_SCREENVIEW = "home_srch_noresult";
    String NEWS_SEARCH_LANDING_SCREENVIEW = "news_srch_landing";
    String NEWS_SEARCH_LISTING_SCREENVIEW = "news_srch_listing";
    String NEWS_SEARCH_NONE_SCREENVIEW = "news_srch_noresult";
    String TV_SEARCH_LANDING_SCREENVIEW = "tv_srch_landing";
    String TV_SEARCH_LISTING_SCREENVIEW = "tv_srch_listing";
    String TV_SEARCH_NONE_SCREENVIEW = "tv_srch_noresult";

    //Home Search
    String HOME_SEARCH_CATEGORY = "home_srch";
    String HOME_SEARCH_NEARBY_CLICK = "home_nearby_click";
    String HOME_SEARCH_NEARBY_READ = "home_nearby_read";
    String HOME_SEARCH_CLICK_ENTRY = "home_srch_entry_click";
    String HOME_RECREATION_CLICK = "home_recreation_click";
    String HOME_RECREATION_AD_CLICK = "home_recreation_ad_click";
    String HOME_RECREATION_READ = "home_recreation_read";

    //News Search
    String NEWS_SEARCH_CATEGORY = "news_srch";
    /**
     * News and TV search share the same four click suffixes: autocomplete, entry, listing and
     * queryappend. They differ only in the "news_" or "tv_" prefix.
     */
    String NEWS_SEARCH_CLICK_AUTOCOMPLETE = "news_srch_autocomplete_click";
    String NEWS_SEARCH_CLICK_ENTRY = "news_srch_entry_click";
    String NEWS_SEARCH_CLICK_LISTING = "news_srch_listing_click";
    String NEWS_SEARCH_CLICK_QUERYAPPEND = "news_srch_queryappend_click";

    //TV Search
    String TV_SEARCH_CATEGORY = "tv_srch";
    String TV_SEARCH_CLICK_AUTOCOMPLETE = "tv_srch_autocomplete_click";
    String TV_SEARCH_CLICK_ENTRY = "tv_srch_entry_click";
    String TV_SEARCH_CLICK_LISTING = "tv_srch_listing_click";
    String TV_SEARCH_CLICK_QUERYAPPEND = "tv_srch_queryappend_click";

    //My Save
    String MY_SAVE_CLICK = "my_savelist_click";
    String MY_SAVE_SCREENVIEW = "mysave";

    //My Follow
    String MY_FOLLOW_CLICK = "my_followchannel_click";
    String MY_FOLLOW_SCREENVIEW = "myfollow";
    String MY_FOLLOW_TAG_CLICK = "my_followtag_click";
    String MY_FOLLOW_TAG_SCREENVIEW = "mytag";
    String MY_FOLLOW_PROVIDER_CLICK = "my_followprovider_click";
    String MY_FOLLOW_PROVIDER_SCREENVIEW = "myprovider";

    //Profile
    String PROFILE_SETTING_CLICK = "profile_setting_click";
    String PROFILE_BADGE_CLICK = "profile_badge_click";
    String PROFILE_FOLLOWCHANNEL_CLICK = "profile_followchannel_click";
    String PROFILE_FOLLOWCHANNEL_BTN_CLICK = "profile_followchannel_btn_click";

    //TV
    String TV_CLICK_REMINDER = "tv_reminderbtn_click";
    String TV_CLICK_TAB = "tv_tab_click";
    String TV_SWIPE_TAB = "tv_tab_swipe";
    String TV_PLAYER_VOLUME = "tv_player_volume";
    String TV_PLAYER_FULLSCREEN = "tv_player_fullscreen";
    String TV_LIVESCHEDULE_CLICK_VIDEO = "tv_liveschedule_video_click";
    String TV_LIVESCHEDULE_CLICK_LIVECHAT = "tv_liveschedule_livechat_click";
    String TV_LIVESCHEDULE_CLICK_SHARE = "tv_liveschedule_share_click";
    String TV_CHANNELOVERVIEW_CLICK_VIDEO = "tv_channeloverview_video_click";
    String TV_CHANNELOVERVIEW_CLICK_CATEGORYTAG = "tv_channeloverview_categorytag_click";
    String TV_CHANNELOVERVIEW_CLICK_CATEGORY = "tv_channeloverview_category_click";
    /**
     * The field is named PORMOTE but its string contains "promote", so a text search for one
     * spelling misses the other.
     */
    String TV_CHANNELOVERVIEW_CLICK_PORMOTE = "tv_channeloverview_promote_click";
    String TV_CHANNELOVERVIEW_CLICK_CHANNEL = "tv_channeloverview_channel_click";
    String TV_CHANNELCONTENT_CLICK_VIDEO = "tv_channelcontent_video_click";
    String TV_CHANNELCONTENT_CLICK_AVATAR  = "tv_channelcontent_avatar_click";
    String TV_CHANNELCONTENT_CLICK_LIVECHAT = "tv_channelcontent_livechat_click";
    String TV_CHANNELCONTENT_CLICK_SHARE = "tv_channelcontent_share_click";
    String TV_CHANNELFOLLOW_CLICK_VIDEO = "tv_channelfollow_video_click";
    String TV_CHANNELFOLLOW_CLICK_CHANNEL = "tv_channelfollow_channel_click";
    String TV_CHANNELCATEGORY_CLICK_VIDEO = "tv_channelcategory_video_click";
    String TV_CHANNELCATEGORY_CLICK_CHANNEL = "tv_channelcategory_channel_click";
    String TV_FOLLOWBTN_CLICK = "tv_followbtn_click";
    /**
     * TV_STREAM_CLICK_DATE is an event name, while TV_DATE_SLOT and TV_DIRECTION hold the plain
     * strings "date_slot" and "direction". None of the three carries a "tv_" prefix in the same
     * way.
     */
    String TV_STREAM_CLICK_DATE = "tv_date_slot_click";
    String TV_DATE_SLOT = "date_slot";
    String TV_DIRECTION = "direction";
    String TV_STREAM_VIEW = "tv_stream_view";
    String TV_STREAM_SCROLL = "tv_stream_scroll";
    String TV_STREAM_SWIPE = "tv_stream_swipe";
    String TV_STREAM_VIDEOPLAYER_CLICK = "tv_stream_videoplayer_click";
    String TV_STREAM_VIDEOINFO_CLICK = "tv_stream_videoinfo_click";


    //Video
    String VIDEO_UUID = "video_uuid";
    String VIDEO_PLAYER_CLICK = "videoplayer_click";

    /**
     * The VIDEO_* values below are plain words such as "pip", "mute" and "share", with no shared
     * prefix. The pip variants add "pip_" to "fullscreen" and "close".
     */
    String VIDEO_PIP = "pip";
    String VIDEO_FULLSCREEN = "fullscreen";
    String VIDEO_CLOSE = "close";
    String VIDEO_PIP_FULLSCREEN = "pip_fullscreen";
    String VIDEO_PIP_CLOSE = "pip_close";
    String VIDEO_MUTE = "mute";
    String VIDEO_UNMUTE = "unmute";
    String VIDEO_SHARE = "share";


    String SHOW_SMART_RATING = "Show_Smart_Rating";
    String CLICK_SMART_RATING = "Click_Smart_Rating";
    String CLICK_BOTTOMNAVIGATION = "bottomnavigation_click";
    String SIDEBAR_FEEDBACK = "feedback";
    String CLICK_CLOSE = "click_close";

    //Stream feedback
    String SELECT_MAIL_MODE = "select_mail_mode";

    //Content Scheme
    int Poll_TITLE_LEN = 20;
    String CATEGORY_SCREENVIEW = "Category_Setup";
    String CATEGORY_MOVE = "Category_Move";
    String CATEGORY_ADD = "Category_Add";
    String CATEGORY_DELETE = "Category_Delete";
    String CATEGORY_COUNT = "Category_Count";
    String CATEGORY_RESET = "Set_Default";
    String STREAM_CLICK = "stream_article_click";
    String STREAM_CLICK_COMMENT = "stream_article_comment_click";
    String STREAM_CLICK_SHARE = "stream_share_click";
    String STREAM_CLICK_AD = "stream_ad_click";
    String STREAM_SHOW_STREAM_ITEM = "stream_item_visible";
    String STREAM_SHOW_AD_ITEM = "stream_ad_visible";
    String STREAM_SLOT_VIEW = "stream_slot_view";
    String STREAM_SLOT_CLICK = "stream_slot_click";
    String STREAM_CLICK_STREAM_BOTTOM = "Click_Stream_Bottom";
    String ARTICLE_SCREENVIEW = "Article_Detail";
    String ARTICLE_PAGEVIEW = "article_content_read";
    String ARTICLE_SHARE = "article_share_click";
    String ARTICLE_SET_FONT_SIZE = "Set_Font_Size";
    String ARTICLE_SWIPE = "article_nav";
    String ARTICLE_WIKICARD_CLICK = "article_wikicard_click";
    String ARTICLE_WIKICARD_SEARCH = "article_wikicard_search";
    String ARTICLE_WIKICARD_READ = "article_wikicard_read";
    /**
     * ARTICLE_PLAY_VIDEO and VIDEOS_PAGEVIEW both hold "Play_Video", so the sent string is the
     * same whichever field is used.
     */
    String ARTICLE_PLAY_VIDEO = "Play_Video";
    String DISLIKE = "dislike";
    String POLL_SCREENVIEW = "Poll_Detail";
    String POLL_PAGEVIEW = "Poll_Navi";
    String POLL_CLICK_POLL_VOTE = "Click_Poll_Vote";
    String POLLS_PAGEVIEW = "Poll_Category";
    String POLLS_CLICK_POLL = "Click_Poll";
    String CLICK_PACKAGE_NEWS = "Click_Package_News";
    String VIEW_SLIDESHOW = "View_Embed_Slideshow";
    String CLICK_SLIDESHOW = "Click_Embed_Slideshow";
    String CLICK_COMMENT = "Click_Comment";
    String ARTICLE_SCREENVIEW_PACKAGE = "Article_Detail_Package";
    String ARTICLE_EMBED_VIDEO = "article_embedVideo_click";
    String CLICK_SEARCH = "Click_Search";
    String VIDEOS_PAGEVIEW = "Play_Video";
    String POLLS_SCREENVIEW = "Poll_List";
    /**
     * "Play_list" has a lowercase l, unlike "Play_Video" and "Poll_List". Case-sensitive
     * comparisons treat these spellings as distinct.
     */
    String VIDEOS_SCREENVIEW = "Play_list";
    String VIDEOS_CLICK_PLAYLIST = "Click_Playlist";
    String PHOTOS_SCREENVIEW = "Photoview";
    String CLICK_POLL_LIST = "Click_Poll_List";
    String ARTICLE_SCREENVIEW_RELATED = "Article_Detail_Related";

    //Hashtag
    String ARTICLE_HASHTAG_CLICK = "article_hashtag_click";
    String ARTICLE_HASHTAG_READ = "article_hashtag_read";

    String ARTICLE_SCREENVIEW_BREAKING = "Article_Detail_Breaking";
    String ARTICLE_VIEW_ALSO_VIEW_NEWS_CLICK = "article_recommend_news_click";
    String ARTICLE_VIEW_ALSO_VIEW_NEWS_READ = "article_recommend_news_read";
    /**
     * Unlike its two siblings, this value leaves out "news": "article_recommend_item_visible"
     * rather than "article_recommend_news_…".
     */
    String ARTICLE_VIEW_ALSO_VIEW_NEWS_ITEM_VISIBLE = "article_recommend_item_visible";

    String ARTICLE_RELATED_NEWS_CLICK = "article_related_news_click";
    String ARTICLE_RELATED_NEWS_READ = "article_related_news_read";
    String ARTICLE_RELATED_VIDEO_CLICK = "article_related_video_click";
    String ARTICLE_RELATED_VIDEOS_READ = "article_related_video_read";
    String ARTICLE_RELATED_ECITEM_CLICK = "article_related_ecitem_click";
    String ARTICLE_RELATED_ECITEM_READ = "article_related_ecitem_read";
    String ARTICLE_OPEN_ACTION_SHEET = "Open_Action_Sheet";
    String SORT = "sort";
    String KEYWORD = "keyword";

    String AD = "ad";
    String REFERRAL = "referral";
    String SCREEN_VIEW_UNKNOWN = "unknown";
    String START_TIME = "start_time";

    String YOUCARD_COMMENT_CLICK = "youcard_comment_click";
    String YOUCARD_NAVIGATION_CLICK = "youcard_navigation_click";

    String TARGET_TYPE = "t_type";
    String TARGET_DEST = "t_dest";
    String DEST = "dest";

    // Share button event
    String ELM = "elm";
    String CLICK_SHARE_BTN = "article_share_btn_click";
    /**
     * The mail destination value is "ymail", not "mail". The other SHARE_BTN_DEST_* values use the
     * plain destination word.
     */
    String SHARE_BTN_DEST_MAIL = "ymail";
    String SHARE_BTN_DEST_WHATSAPP = "whatsapp";
    String SHARE_BTN_DEST_LINE = "line";
    String SHARE_BTN_DEST_TUMBLR = "tumblr";
    String SHARE_BTN_DEST_FACEBOOK = "facebook";
    /**
     * Same string as ACTION_BAR_CLICK_TYPE_SAVE.
     */
    String SHARE_BTN_DEST_SAVE = "save";

    //Home
    String HOME_MY_FOLLOW_STREAM_CLICK = "home_myfollowstrm_click";
    String HOME_TODAY_CLICK = "home_today_click";
    String HOME_GAME_CLICK = "home_game_click";
    String HOME_DIGEST_CLICK = "home_digest_click";
    String HOME_WEATHER_LOCATION_CLICK = "home_weather_location_click";
    String HOME_WEATHER_ALERT_CLICK = "home_weather_alert_click";
    String HOME_ACTION_BAR_SEARCH_CLICK = "home_srch_click";
    String HOME_MY_FOLLOW_STREAM_SLOT_CLICK = "home_myfollowstrm_slot_click";

    String HOME_MY_FOLLOW_STREAM_READ = "home_myfollowstrm_read";
    String HOME_TODAY_READ = "home_today_read";
    String HOME_GAME_READ = "home_game_read";
    String HOME_DIGEST_READ = "home_digest_read";
    String HOME_WEATHER_READ = "home_weather_read";

    String HOME_MY_FOLLOW_STREAM_ITEM_VISIBLE = "home_myfollowstrm_item_visible";
    String HOME_MY_FOLLOW_STREAM_SLOT_VISIBLE = "home_myfollowstrm_slot_visible";

    String HOME_TODAY_SWIPE = "home_today_swipe";
    String HOME_WEATHER_SWIPE = "home_weather_swipe";

    String CLICK_PUSH = "Click_Push";

    /**
     * Although the fields are named EVERYDAY_*, every value in this block starts with "stream_".
     * SHORTCUT_WIDGET_CLICK follows the same prefix.
     */
    String EVERYDAY_CLICK_SMARTTOP  = "stream_smarttop_navi_click";
    String EVERYDAY_CLICK_SETTINGS  = "stream_everyday_setting_click";
    String EVERYDAY_CLICK_MORE = "stream_everyday_more_click";
    String EVERYDAY_EXTENSION_CLICK  = "stream_everyday_extension_click";
    String EVERYDAY_EXTENSION_MORE_CLICK = "stream_everyday_extension_more_click";
    String EVERYDAY_EXTENSION_CONTENT_CLICK = "stream_everyday_content_click";
    String SHORTCUT_WIDGET_CLICK = "stream_widget_click";

    String STREAM_SMART_TOP_ARTICLE_READ = "stream_smarttop_article_read";
    String STREAM_SUB_CATEGORY_CLICK = "stream_subcat_click";
    String STREAM_SMART_TOP_ARTICLE_CLICK = "stream_smarttop_article_click";
    String STREAM_SMART_TOP_ARTICLE_SWIPE = "stream_smarttop_article_swipe";
    String STREAM_CLICK_BREAKING_NEWS = "stream_breaking_click";
    String OPEN_SIDEBAR = "Open_Sidebar";

    //App Launch Source Event
    String APP_LAUNCH_PRELOAD = "Preload";
    String APP_LAUNCH_FACEBOOK = "applaunch_facebook";
    String APP_LAUNCH_URI = "applaunch_uri";
    String APP_LAUNCH_APPLINK = "applaunch_applink";
    String APP_LAUNCH_DEEPLINK = "applaunch_deeplink";
    /**
     * The name says EVENT_ but the value "notification_received_app" ends in "_app". It is grouped
     * here with the launch-source values.
     */
    String EVENT_NOTIFICATION_RECEIVED = "notification_received_app";

    //Content Type
    enum Ct {
        /** Story article */
        STORY(1),

        /** Blog post */
        BLOGPOST(2),

        /** Video */
        CAVIDEO(3);

        /**
         * Assigned only by the constructor and read only by getValue(), so each constant's number
         * stays fixed after loading.
         */
        private int value;

        /**
         * Enum constructors are implicitly private. Only the three constants above call this one,
         * with 1, 2 and 3.
         */
        Ct(int value){
            this.value = value;
        }

        /**
         * For Ct, the returned number is ordinal() + 1: STORY gives 1 and CAVIDEO (ordinal 2)
         * gives 3. Reordering the constants would change ordinal() but not getValue(), so persist
         * or send getValue().
         */
        public int getValue(){
            return this.value;
        }
    }

    //Package Type Enum:
    enum Pkgt {
        /** thumbnail */
        THUMBNAIL(15),

        /** none */
        NONE(2),

        /** megatron */
        MEGATRON(1);

        /**
         * Set once per constant by the constructor. The numbers 15, 2 and 1 are not in declaration
         * order, so they are not derived from position.
         */
        private int value;

        /**
         * Called only by THUMBNAIL, NONE and MEGATRON, with 15, 2 and 1.
         */
        Pkgt(int value){
            this.value = value;
        }

        /**
         * getValue() does not follow ordinal(): THUMBNAIL has ordinal 0 but returns 15, and
         * MEGATRON has ordinal 2 but returns 1. To map a number back, loop over values() and
         * compare getValue(); for example, 2 yields NONE.
         */
        public int getValue(){
            return this.value;
        }
    }

}
