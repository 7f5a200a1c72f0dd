/*
 * Holds two kinds of strings in one enum: the names of the video annotation beacons, from init to
 * done or error, and the short parameter keys those beacons carry.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.beacon

/**
 * Beacon names (VA_*) and parameter names of the video annotation beacons.
 */
enum class VideoAnnotationBeacon(val beaconName: String) {
    VA_INIT("va_init"),
    VA_LOAD("va_load"),
    VA_READY("va_ready"),
    VA_ENTER("va_enter"),
    VA_EXIT("va_exit"),
    VA_UI("va_ui"),
    VA_CLICK("va_click"),
    VA_DONE("va_done"),
    VA_ERROR("va_error"),
    /**
     * From here on the entries are parameter keys rather than beacon names, though they share the
     * beaconName property.
     */
    ANNOTATION_TYPE("anntype"),
    ANNOTATION_INDEX("annidx"),
    ANNOTATION_COUNT("anncnt"),
    ANNOTATION_SEQUENCE("annseq"),
    ANNOTATION_ACTION("annact"),
    ANNOTATION_CLICK_DATA("anndata"),
    ANNOTATION_DISPLAYED("anndisp"),
    ANNOTATION_DISPLAY_MESSAGE("anndispmsg"),
    ANNOTATION_ERROR_CODE("annerrcode"),
    ANNOTATION_ERROR_STRING("annerrstr"),
    PLAYBACK_TIME("pbtime"),
    ENTER_OR_EXIT_TIME("eetime"),
    SAPI_START_END_TIME("sapiset"),
    APP_CONTEXT("appctx"),
    HANDLER_URL("hdlrurl")
}
