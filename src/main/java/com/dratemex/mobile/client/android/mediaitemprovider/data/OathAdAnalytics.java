/*
 * Enumerates parameter names for ad beacon requests. Each constant pairs its Java name with a
 * short key string; getKey and toString both return that key, so a constant can be concatenated
 * straight into a parameter string.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data;

/**
 * Parameter keys of the ad beacons; toString() gives the key.
 */
public enum OathAdAnalytics {
    EVENT_TAG_KEY("evt_tag"),
    PLAYBACK_EVENT_TAG_KEY("pbevt_tag"),
    VIDEO_ID("vid"),
    VIDEO_TYPE("vtype"),
    LMS_ID("lmsid"),
    VIDEO_SESSION("vsid"),
    PLAYER_SESSION("psid"),
    SITE("site"),
    REGION("region"),
    SRC("src"),
    EXPERIENCE_NAME("expn"),
    SPACE_ID("spaceid"),
    NONCEMANAGERINIT("nmi"),
    OM("om"),
    PAL("pal"),
    OMINIT("ominit"),
    OMINITERR("ominiterr"),
    PALINITERR("paliniterr"),
    PALINIT("palinit"),
    PLAYER_RENDERER_TYPE("prtype"),
    PSZ("psz"),
    PLAYER_VERSION("pver"),
    BCKT("bckt"),
    SND("snd"),
    AUTOPLAY("auto"),
    PLAYER_TYPE("ptype"),
    REF_ID("refid"),
    CONT("cont"),
    QUARTILE("quartile"),
    AD_PROG("adprog"),
    AD_COMP("adcomp"),
    AD_DELIVER("addeliver"),
    OM_KEY_EVENT("omevt"),
    DURATION_WATCHED("dw"),
    DURATION_WATCHED_SINCE_LAST_EVENT("dwsle"),
    TAKEN("taken"),
    AD_RESOLVER_ERROR_CODE("arerrcode"),
    AD_RESOLVER_ERROR_STRING("arerrstr"),
    AD_RESOLUTION_LATENCY_MS("arlat"),
    AD_NETWORK_LATENCY_MS("anlat"),
    AD_RESPONSE_PARSE_TIME_MS("arptime"),
    AD_INITIALIZATION_LATENCY_MS("ailat"),
    AD_PERIOD_LENGTH("apl"),
    USER_CONTENT_LENGTH("ucl"),
    REASON("reason"),
    PLAYBACK_PHASE_STATE("pbphase"),
    R_CODE("r_code"),
    POS("pos"),
    ERROR_CODE("errcode"),
    ERROR_TEXT("errtxt"),
    VIDEO_PLAY_ERROR_CODE("vperrcode"),
    STAGE("stage");

    private final String key;

    OathAdAnalytics(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Because of this override, string concatenation yields the key, e.g. VIDEO_ID + "=1" gives
     * "vid=1"; name() and valueOf still use the constant name such as VIDEO_ID.
     */
    @Override
    public String toString() {
        return key;
    }
}
