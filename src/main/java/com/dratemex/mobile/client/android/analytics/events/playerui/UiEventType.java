/*
 * Maps each UI event to the short string tag that the event classes return from type(). toString
 * yields that tag instead of the constant name, and fromString maps a tag back to its constant,
 * falling back to UNDEFINED. The nested Params enum holds parameter key strings in the same way,
 * and all tags here are distinct.
 */
package com.dratemex.mobile.client.android.analytics.events.playerui;

public enum UiEventType {

    EXPERIENCE_UPDATE("exp_update"),
    VIDEO_PLAY_PAUSE_TAP("ui_pp"),
    PLAYBACK_SCRUB("ui_seek"),
    PLAYBACK_SKIP("ui_skip"),
    VOLUME_TAP("ui_tv"),
    VOLUME_CHANGE("ui_cv"),
    CHROME_TOGGLE("ui_tc"),
    FULLSCREEN_TOGGLE("ui_ft"),
    CAPTIONS_TOGGLE("ui_cctog"),
    CAPTIONS_LANGUAGE_CHANGE("ui_cclng"),
    CAPTIONS_STYLE_CHANGE("ui_ccstl"),
    CAPTIONS_SETTINGS_DEEP_LINK_TAP("ui_ccstg"),
    DISPLAY_MODE_TOGGLE("ui_fs"),
    REPLAY_TAP("ui_esrpl"),
    CAST_TAP("ui_chrmc"),
    CAST_CONNECTION("ui_cstcn"),
    CAST_PLAY_PAUSE("ui_cstpp"),
    CAST_DEVICE_SELECTION("ui_cstdvs"),
    CAST_CONNECTION_CANCEL("ui_cstcnc"),
    CAST_DISCONNECT("ui_cstdc"),
    CAST_DISCONNECT_SUCCESS("ui_cstdcs"),
    CAST_DISCONNECT_CANCEL("ui_cstdcc"),
    AUDIO_STREAM_LANGUAGE_CHANGE("ui_aslng"),
    /**
     * Returned by fromString when no event type matches.
     */
    UNDEFINED("undefined");

    /**
     * The tag that toString returns, for example "ui_pp" for VIDEO_PLAY_PAUSE_TAP.
     */
    private final String mStringValue;

    /**
     * Every constant here uses the one-argument constructor, so this flag is true for each of
     * them.
     */
    private final boolean canSendWhilePlayingAd;

    /**
     * Pairs each parameter name with its key string, read directly through the public final key
     * field; Params has no lookup method and no toString override.
     */
    public enum Params {

        LOAD_TIME("ffdt"),
        PROVIDER_ID("v_provid"),
        VIDEO_TITLE("title"),
        V_SEC("V_sec"),
        DISPLAY_MODE("disp"),
        DURATION_WATCHED("dur"),
        DURATION_WATCHED_SINCE_LAST_EVENT("dur_d"),
        AUTOPLAY_LATENCY("apl"),
        USER_CLICK_LATENCY("ucl"),
        HLS_PRE("hlspre"),
        RESUMED("rsm"),
        PLAYBACK_POSITION("play_pos"),
        WATCHED_PERCENT("watchpct"),
        STALL_TIME("stall_t"),
        ERROR("error"),
        ERROR_TYPE("err_type"),
        VALUE("value"),
        VALUE_E("value_e"),
        BUFFERING_INFO("buff_info"),
        RENDERER_CREATION_TIME("trcreate"),
        PLAYER_INIT_TIME("tinit"),
        PLAYER_CONSTRUCTION_TIME("consl"),
        METADATA_FETCH_TIME("tmeta_call"),
        URL("url"),
        LATENCY("latency"),
        HTTP_CODE("http_code"),
        RESP_LEN("resp_len"),
        INSTRUMENT("instrument"),
        INFO("info"),
        PLAYER_RENDERER_TYPE("prt"),
        PLAYER_TYPE("pltype"),
        AUTOPLAY("auto"),
        CDN("cdn"),
        STREAM_TYPE("st"),
        OBSERVED_BITRATE("ob"),
        INDICATED_BITRATE("bit"),
        MAX_ALLOWED_BITRATE("mab"),
        SITE("site"),
        PLAYER_VERSION("pver"),
        EXO_VERSION("exo_ver"),
        PLAYER_SESSION("pls"),
        VIDEO_SESSION("vs"),
        VIDEO_LENGTH("vlng"),
        VIDEO_ID("pstaid"),
        VIDEO_TYPE("type"),
        RANDOM("t"),
        SPACE_ID("s"),
        META_SRC("metasrc"),
        LMS_ID("lms_id"),
        PSZ("psz"),
        LBL("lbl"),
        SYND("synd"),
        SND("snd"),
        PLAYER_LOCATION("loc"),
        CONTINUOUS_PLAY_COUNT("cont"),
        CLOSED_CAPTION_SETTING("ccap"),
        CLOSED_CAPTION_AVAILABLE("ccav"),
        RC_MODE("rcmode"),
        ERROR_CODE("ecode"),
        ERROR_STRING("estring"),
        EXPERIENCE_NAME("expn"),
        EXPERIENCE_MODE("expm"),
        EXPERIENCE_TYPE("expt"),
        EVENT_TAG_KEY("_V"),
        PLAYLIST_ID("pl_uuid"),
        PLAYLIST_INTR("pl_intr"),
        ATLAS_MARKER("am");

        /**
         * Keys are compared nowhere in this enum, so their case, for example "V_sec" or "_V", is
         * kept exactly as written.
         */
        public final String key;

        Params(String key) {
            this.key = key;
        }

    }

    /**
     * Delegates with true, so a constant declared with only a tag gets the flag set.
     */
    UiEventType(final String cValue) {
        this(cValue, true);
    }

    UiEventType(final String stringValue, boolean canSendWhilePlayingAd) {
        this.mStringValue = stringValue;
        this.canSendWhilePlayingAd = canSendWhilePlayingAd;
    }

    /**
     * name() still returns the constant name, for example "PLAYBACK_SCRUB", while toString returns
     * "ui_seek". The event classes' type() methods depend on the latter.
     */
    @Override
    public String toString() {
        return mStringValue;
    }

    /**
     * Scans constants in declaration order and compares tags case-insensitively, so "UI_SEEK"
     * returns PLAYBACK_SCRUB. A constant name such as "PLAYBACK_SCRUB" matches no tag and gives
     * UNDEFINED, and null also gives UNDEFINED because equalsIgnoreCase(null) is false.
     */
    public static UiEventType fromString(String value) {
        for (UiEventType eventType : values()) {
            if (eventType.toString().equalsIgnoreCase(value)) {
                return eventType;
            }
        }
        // Reached only when no tag matched; "undefined" itself already matches UNDEFINED inside
        // the loop.
        return UNDEFINED;
    }
}
