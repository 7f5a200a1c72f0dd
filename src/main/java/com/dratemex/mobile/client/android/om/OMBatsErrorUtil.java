/*
 * Gives each open measurement report type its lowercase wire code. toString returns that code, so
 * concatenation or logging yields, for example, "om_warn" rather than OM_WARN_CODE.
 */
package com.dratemex.mobile.client.android.om;

/**
 * Codes and messages of the warnings that open measurement reports to BATS.
 */
public enum OMBatsErrorUtil {
    OM_WARN_CODE("om_warn"),
    OM_ERROR_CODE("om_error"),
    EXCEPTION("exception"),
    STARTED_SESSION("started_session"),
    LATE_CREATION_FOR_ID("late_creation_for_id"),
    DUPLICATE_AD_EVENT_SESSION("duplicate_ad_event_session"),
    DUPLICATE_EVENT_ID_IN_LIVE_INSTREAM_BREAK_MANAGER("duplicate_event_id_in_live_instream_break_manager"),
    DASH_TOO_MANY_EVENT_MESSAGES("dash_too_many_event_messages"),
    AD_SESSION_WRAPPER_FACTORY_EXCEPTION("ad_session_wrapper_factory_exception"),
    AD_SESSION_WRAPPER_FACTORY_PRUNED_UNUSED_WRAPPER("ad_session_wrapper_factory_pruned_unused_wrapper"),
    PENDING_AD_SESSION_WRAPPER_WARNING_SIZE_EXCEEDED("pending_ad_session_wrapper_warning_size_exceeded"),
    OM_AD_PLAYBACK_ERROR("om_ad_playback_error");

    private final String value;

    OMBatsErrorUtil(String value) {
        this.value = value;
    }

    /**
     * Code that maps a string back to a constant has to compare against toString, since valueOf
     * and name() use the constant name.
     */
    @Override
    public String toString() {
        return value;
    }
}
