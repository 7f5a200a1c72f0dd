/*
 * Lists each kind of telemetry event. Every constant is paired with the lowercase string that
 * event classes return from type(), and with a flag saying whether it may be sent while an ad
 * plays. A static map keyed by the upper-cased strings lets fromString turn a received string back
 * into a constant, with OTHERS as the fallback. Constants built with only a string get the flag
 * set to false.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import java.util.HashMap;
import java.util.Map;

public enum TelemetryEventType {

    // Things related to the player
    PLAYER_REQUESTED("player_requested"),
    PLAYER_INITIALIZED("player_initialized"),
    PLAYER_LOADED("player_loaded"),
    PLAYER_SIZE_AVAILABLE("player_size_available"),
    VIDEO_PREPARING("player_preparing"),
    VIDEO_PREPARED("player_prepared"),
    PLAYER_RELEASED("player_released"),

    PLAYBACK_BEGUN("playback_begun"),
    PLAYING("playing"),

    // Buffering related
    BUFFER_START("buffer_start"),
    BUFFER_FINISH("buffer_finish"),

    CONTENT_CHANGED("content_changed", true),
    FIRSTFRAME_RENDERED("firstframe_rendered", true),
    OM_DISABLED("om_disabled", true),

    VIDEO_STARTED("video_started"),
    VIDEO_PROGRESS("video_progress"),
    VIDEO_STALLED("video_stalled"),
    VIDEO_BIT_RATE_CHANGED("video_bitrate_changed"),
    VIDEO_RESUMED("video_resumed"),
    VIDEO_COMPLETED("video_completed"),
    VIDEO_INCOMPLETE("video_incomplete"),
    VIDEO_INCOMPLETE_WITH_BREAK_ITEM("video_incomplete_with_break_item"),
    VIDEO_ABR("video_abr"),
    VIDEO_SYNC("video_sync"),
    SYNC_DEBUG_INFO("sync_debug_info"),
    METADATA_OUTPUT("metadata_output"),
    NETWORK_REQUEST("network_request"),
    VIDEO_API("v_api"),
    CLEAR_VIDEO_SURFACE("clear_video_surface"),

    EXTRA_COMMON_PARAMS("extra_common_params"),

    // Player layer events
    PLAYBACK_STATE_CHANGED("Plaback", true),
    PLAY_REQUESTED("play_requested", true),
    PAUSE_REQUESTED("pause_requested", true),
    SURFACE_CHANGED("surface_changed"),
    CONTAINER_LAYOUT_CHANGED("container_layout_changed", true),
    POPOUT_BEGIN("popout_begin", true),
    NOT_IN_POPOUT("not_in_popout", true),
    CONTAINER_VIEW_CHANGED("container_view_changed", true),

    SEEK_REQUESTED("seek_requested"),
    SEEK_COMPLETED("seek_completed"),

    // Events for Live In Stream Ad
    LIVE_IN_STREAM_BREAK_ITEM_CREATED("live_in_stream_break_item_created", true),
    LIVE_IN_STREAM_BREAK_ITEM_STARTED("live_in_stream_break_item_started", true),
    LIVE_IN_STREAM_BREAK_ITEM_ENDED("live_in_stream_break_item_ended", true),

    // Volume changes
    VOLUME_CHANGE("vol_change", true),
    VOLUME_CHANGE_OM("vol_change_om", true),

    VIDEO_ERROR("error"),
    VIDEO_OM_ERROR("error_om"),
    VIDEO_WARN("warn"),

    // Open measurement events.
    OM_AD_EVENT("om_ad_event"),

    // General purpose ad break event.
    AD_BREAK_EVENT("ad_break_event", true),


    // Ad events
    AD_COMPLETE_EVENT("ad_complete_event", true),
    AD_START_EVENT("ad_start", true),
    AD_MORE_INFO_TAP_EVENT("ad_click", true),
    AD_SKIP_TAP_EVENT("ad_skip", true),
    SCREEN_MODE_EVENT("screen_mode", true),
    WEBVIEW_CREATED_EVENT("webview_created_event", true),

    OTHERS("non_core"),
    NO_AD_FOUND_EVENT("no_ad_found_event"),
    AD_REQUEST_TIME_OUT_EVENT("ad_request_time_out_event"),
    AD_RESOLUTION_EVENT("ad_resolution_event"),
    AD_PLAY_EVENT("ad_play"),
    AD_STAGE_REACHED_TB("ad_staged_reached_tb"),
    HIDE_CHROME("hide_chrome"),
    OPSS("opss"),

    // Annotation events
    VIDEO_ANNOTATION_LOAD_EVENT("va_load"),
    VIDEO_ANNOTATION_READY_EVENT("va_ready"),
    VIDEO_ANNOTATION_DONE_EVENT("va_done"),
    VIDEO_ANNOTATION_INIT_EVENT("va_init"),
    VIDEO_ANNOTATION_ENTER_EVENT("va_enter"),
    VIDEO_ANNOTATION_EXIT_EVENT("va_exit"),
    VIDEO_ANNOTATION_CLICK_EVENT("va_click"),
    VIDEO_ANNOTATION_DISPLAY_EVENT("va_ui"),
    VIDEO_ANNOTATION_ERROR_EVENT("va_error"),

    CAST_WARN_EVENT("cast_error"),
    CAST_INFO_EVENT("cast_warn"),
    CAST_CONN_CHANGE_EVENT("cast_conn_change"),
    ;

    /**
     * Named values for the flag, so that the one-argument constructor states its default by name.
     */
    private static final boolean CAN_SEND_WHILE_PLAYING_AD = true;
    private static final boolean CANNOT_SEND_WHILE_PLAYING_AD = false;

    /**
     * The keys are the upper-cased wire strings, not the constant names. "VIDEO_BITRATE_CHANGED"
     * is a key, while "VIDEO_BIT_RATE_CHANGED" is not.
     */
    public static Map<String, TelemetryEventType> nameToTypes = new HashMap<>();
    private final String mStringValue;
    private final boolean canSendWhilePlayingAd;

    static {
        // This loop can call values() because enum constants are built before the static
        // initializers that follow them. The map field is declared above this block, so it already
        // exists here; moving its declaration below the block would leave it null. If two
        // constants ever shared a string, the later one in declaration order would overwrite the
        // earlier key.
        for (TelemetryEventType eventType : values()) {
            nameToTypes.put(eventType.toString().toUpperCase(), eventType);
        }
    }

    TelemetryEventType(String name) {
        // The one-argument form marks the event as not sendable while an ad plays.
        this(name, CANNOT_SEND_WHILE_PLAYING_AD);
    }

    TelemetryEventType(String name, boolean canSendWhilePlayingAd) {
        mStringValue = name;
        this.canSendWhilePlayingAd = canSendWhilePlayingAd;
    }

    public static TelemetryEventType fromString(String name) {
        // The input is upper-cased to match the keys, so "Seek_Requested" resolves to
        // SEEK_REQUESTED. An unmatched string such as "VIDEO_BIT_RATE_CHANGED" falls through to
        // OTHERS, and a null name throws NullPointerException at toUpperCase.
        TelemetryEventType retValue = nameToTypes.get(name.toUpperCase());
        return (retValue != null) ? retValue : OTHERS;
    }

    public boolean canSendWhilePlayingAd() {
        return canSendWhilePlayingAd;
    }

    @Override
    public String toString() {
        // Returns the wire string rather than the constant name, while name() still gives the
        // constant name. The map keys and every event's type() rely on this override.
        return mStringValue;
    }
}
