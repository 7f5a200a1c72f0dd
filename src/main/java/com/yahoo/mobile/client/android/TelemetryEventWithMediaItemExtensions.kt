/*
 * Turns video-annotation telemetry events into BATS events and hands each one to a
 * BatsEventProcessor. The shared builder reads the event's media item, break item, video and
 * player sessions and the SAPI config singleton into one CommonSapiDataBuilderInputs. Each
 * outputToBats extension wraps its event in an anonymous BatsEvent. That object builds the common
 * data from those inputs, names one VideoAnnotationBeacon, and adds its own event-specific beacon
 * fields in transformForBats. Every extension sends its event at once. The nine event wrappers
 * differ only in the beacon name and the fields added.
 */
package com.yahoo.mobile.client.android

import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEventWithMediaItem
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationClickEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationDisplayEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationDoneEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationEnterEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationErrorEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationExitEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationInitEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationLoadEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationReadyEvent
import com.dratemex.mobile.client.android.mediaitemprovider.utils.combineWith
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.CommonSapiDataBuilderInputs
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.CommonSapiBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.beacon.VideoAnnotationBeacon
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem
import com.yahoo.mobile.client.android.yvideosdk.analytics.SnoopyManager

/**
 * Builds the inputs shared by every annotation beacon. The event must carry a SapiMediaItem and a
 * non-null SapiBreakItem, or the casts below throw before anything is built.
 */
fun TelemetryEventWithMediaItem.createCommonSapiBatsInputData(): CommonSapiDataBuilderInputs {
    // Unchecked narrowing: any other media item type fails here with a ClassCastException.
    val mediaItem = this.mediaItem as SapiMediaItem
    // Casting to a non-null type also means a null breakItem throws here rather than passing null
    // on.
    val breakItem = this.breakItem as SapiBreakItem

    // Each PAL value falls back independently when skyhighAdsDelegate, palInfo or the field itself
    // is null. A missing delegate gives -1 for nonce init time, 0 for palInit and an empty string
    // for palErr.
    val nonceInitTimeInMs = mediaItem.skyhighAdsDelegate?.palInfo?.nonceManagerInitMs ?: -1L
    val palInit = mediaItem.skyhighAdsDelegate?.palInfo?.palInit ?: 0
    val palError = mediaItem.skyhighAdsDelegate?.palInfo?.palErr ?: ""

    // Arguments are positional, so their order must match the CommonSapiDataBuilderInputs
    // constructor exactly; inserting or reordering one silently shifts every later value. The
    // literals are the same for every event. nextRandomInt(), the session fields and the config
    // are read anew on each call.
    return CommonSapiDataBuilderInputs(
            false,
            "vsdk-android",
            "V",
            "pb",
            "8.20.2",
            "exoplayer2",
            "app",
            nextRandomInt(),
            this.oathVideoAnalyticsConfigAppName,
            sapiConfig.region,
            nonceInitTimeInMs,
            palInit,
            palError,
            SnoopyManager.getSpaceIdStatic(),
            "csai",
            sapiConfig.bucketGroup,
            sapiConfig.om,
            sapiConfig.pal,
            this.videoSession.videoSessionId,
            this.playerSession.getPlayerSessionId(),
            this.videoSession.muteLevel,
            this.videoSession.isAutoplay,
            mediaItem,
            breakItem,
            this.videoSession.currentPositionMs,
            this.playerSession.playerDimensions,
            this.currentPlaylistPosition
    )
}

/**
 * The getter has no backing field, so each read calls SapiMediaItemProviderConfig.getInstance()
 * again. The builder above reads it four times per build.
 */
private val sapiConfig: SapiMediaItemProviderConfig
    get() = SapiMediaItemProviderConfig.getInstance()

/**
 * Emits a click beacon carrying the annotation index, action and click data, plus type and
 * playback time from the common params.
 */
fun VideoAnnotationClickEvent.outputToBats(batsEventProcessor: BatsEventProcessor) {
    // The anonymous object captures the click event as its receiver, so
    // createCommonSapiBatsInputData and the fields below resolve against that event.
    val batsEvent = object : BatsEvent {
        // Being a computed property, every read rebuilds the common data. transformForBats reads
        // it twice, so the params map and the logging object come from two separate builds. Each
        // build has its own nextRandomInt() call and its own read of values such as
        // currentPositionMs.
        override val commonSapiBatsData: CommonSapiBatsData get() {
            return createCommonSapiBatsInputData().build()
        }

        // mapOf keeps entries in insertion order. Values may be null, which the Map<String, Any?>
        // type allows.
        override fun transformForBats(): Map<String, Any?> {
            val paramsMap: Map<String, Any?> = mapOf(
                    VideoAnnotationBeacon.ANNOTATION_INDEX.beaconName to annotationIndex,
                    VideoAnnotationBeacon.ANNOTATION_ACTION.beaconName to annotationAction,
                    VideoAnnotationBeacon.ANNOTATION_CLICK_DATA.beaconName to annotationClickData,
                    VideoAnnotationBeacon.ANNOTATION_TYPE.beaconName to videoAnnotationCommonParams.annotationType,
                    VideoAnnotationBeacon.PLAYBACK_TIME.beaconName to videoAnnotationCommonParams.playbackTime
            )

            // The order here is common params, then event params, then the logging object. Which
            // value wins on a duplicate key depends on combineWith, so changing the order may
            // change the output.
            return commonSapiBatsData.toParamsMap()
                    .combineWith(paramsMap)
                    .combineWith(commonSapiBatsData.loggingObject)
        }

        // Recomputed on every read, but it always yields the same constant, VA_CLICK's beacon
        // name.
        override val beaconName: String get() {
            return VideoAnnotationBeacon.VA_CLICK.beaconName
        }

        // Sends to the processor passed into process, which need not be the one given to the
        // enclosing extension.
        override fun process(batsEventProcessor: BatsEventProcessor) {
            batsEventProcessor.outputToBats(this)
        }
    }

    // Sends the event right away; nothing here queues or retries it.
    batsEventProcessor.outputToBats(batsEvent)
}

/**
 * Ready beacon: only annotation type and playback time, read directly from the event rather than
 * from a common-params object.
 */
fun VideoAnnotationReadyEvent.outputToBats(batsEventProcessor: BatsEventProcessor) {
    val batsEvent = object : BatsEvent {
        override val commonSapiBatsData: CommonSapiBatsData get() {
            return createCommonSapiBatsInputData().build()
        }

        override fun transformForBats(): Map<String, Any?> {
            val paramsMap: Map<String, Any?> = mapOf(
                    VideoAnnotationBeacon.ANNOTATION_TYPE.beaconName to annotationType,
                    VideoAnnotationBeacon.PLAYBACK_TIME.beaconName to playbackTime
            )
            // Same combination order as the click beacon, and it also builds the common data
            // twice.
            return commonSapiBatsData.toParamsMap()
                    .combineWith(paramsMap)
                    .combineWith(commonSapiBatsData.loggingObject)
        }

        override val beaconName: String get() {
            return VideoAnnotationBeacon.VA_READY.beaconName
        }

        override fun process(batsEventProcessor: BatsEventProcessor) {
            batsEventProcessor.outputToBats(this)
        }
    }

    batsEventProcessor.outputToBats(batsEvent)
}

/**
 * Load beacon: adds the handler URL to annotation type and playback time.
 */
fun VideoAnnotationLoadEvent.outputToBats(batsEventProcessor: BatsEventProcessor) {
    val batsEvent = object : BatsEvent {
        override val commonSapiBatsData: CommonSapiBatsData get() {
            return createCommonSapiBatsInputData().build()
        }

        override fun transformForBats(): Map<String, Any?> {
            val paramsMap: Map<String, Any?> = mapOf(
                    VideoAnnotationBeacon.HANDLER_URL.beaconName to handlerUrl,
                    VideoAnnotationBeacon.ANNOTATION_TYPE.beaconName to annotationType,
                    VideoAnnotationBeacon.PLAYBACK_TIME.beaconName to playbackTime
            )
            // The handler URL travels as an ordinary parameter, combined before the logging
            // object.
            return commonSapiBatsData.toParamsMap()
                    .combineWith(paramsMap)
                    .combineWith(commonSapiBatsData.loggingObject)
        }

        override val beaconName: String get() {
            return VideoAnnotationBeacon.VA_LOAD.beaconName
        }

        override fun process(batsEventProcessor: BatsEventProcessor) {
            batsEventProcessor.outputToBats(this)
        }
    }

    batsEventProcessor.outputToBats(batsEvent)
}

/**
 * Done beacon: carries the same two fields as the ready beacon and differs only in its beacon
 * name, VA_DONE.
 */
fun VideoAnnotationDoneEvent.outputToBats(batsEventProcessor: BatsEventProcessor) {
    val batsEvent = object : BatsEvent {
        override val commonSapiBatsData: CommonSapiBatsData get() {
            return createCommonSapiBatsInputData().build()
        }

        override fun transformForBats(): Map<String, Any?> {
            val paramsMap: Map<String, Any?> = mapOf(
                    VideoAnnotationBeacon.ANNOTATION_TYPE.beaconName to annotationType,
                    VideoAnnotationBeacon.PLAYBACK_TIME.beaconName to playbackTime
            )
            return commonSapiBatsData.toParamsMap()
                    .combineWith(paramsMap)
                    .combineWith(commonSapiBatsData.loggingObject)
        }

        override val beaconName: String get() {
            return VideoAnnotationBeacon.VA_DONE.beaconName
        }

        override fun process(batsEventProcessor: BatsEventProcessor) {
            batsEventProcessor.outputToBats(this)
        }
    }

    batsEventProcessor.outputToBats(batsEvent)
}

/**
 * Init beacon: adds the annotation count and app context to annotation type and playback time.
 */
fun VideoAnnotationInitEvent.outputToBats(batsEventProcessor: BatsEventProcessor) {
    val batsEvent = object : BatsEvent {
        override val commonSapiBatsData: CommonSapiBatsData get() {
            return createCommonSapiBatsInputData().build()
        }

        override fun transformForBats(): Map<String, Any?> {
            val paramsMap: Map<String, Any?> = mapOf(
                    VideoAnnotationBeacon.ANNOTATION_COUNT.beaconName to annotationCount,
                    VideoAnnotationBeacon.APP_CONTEXT.beaconName to appContext,
                    VideoAnnotationBeacon.ANNOTATION_TYPE.beaconName to annotationType,
                    VideoAnnotationBeacon.PLAYBACK_TIME.beaconName to playbackTime
            )
            return commonSapiBatsData.toParamsMap()
                    .combineWith(paramsMap)
                    .combineWith(commonSapiBatsData.loggingObject)
        }

        override val beaconName: String get() {
            return VideoAnnotationBeacon.VA_INIT.beaconName
        }

        override fun process(batsEventProcessor: BatsEventProcessor) {
            batsEventProcessor.outputToBats(this)
        }
    }

    batsEventProcessor.outputToBats(batsEvent)
}

/**
 * Enter beacon: its sequence counter, index and both start times come from the event and from
 * videoAnnotationStartTimeParams, and type and playback time from videoAnnotationCommonParams.
 */
fun VideoAnnotationEnterEvent.outputToBats(batsEventProcessor: BatsEventProcessor) {
    val batsEvent = object : BatsEvent {
        override val commonSapiBatsData: CommonSapiBatsData get() {
            return createCommonSapiBatsInputData().build()
        }

        override fun transformForBats(): Map<String, Any?> {
            // The ENTER_OR_EXIT_TIME and SAPI_START_END_TIME keys are shared with the exit beacon.
            // Here they carry the player's enter time and the SAPI start time.
            val paramsMap: Map<String, Any?> = mapOf(
                    VideoAnnotationBeacon.ANNOTATION_SEQUENCE.beaconName to annotationSequenceCounter,
                    VideoAnnotationBeacon.ANNOTATION_INDEX.beaconName to annotationIndex,
                    VideoAnnotationBeacon.ENTER_OR_EXIT_TIME.beaconName to videoAnnotationStartTimeParams.playerEnterAnnotationTime,
                    VideoAnnotationBeacon.SAPI_START_END_TIME.beaconName to videoAnnotationStartTimeParams.annotationSapiStartTime,
                    VideoAnnotationBeacon.ANNOTATION_TYPE.beaconName to videoAnnotationCommonParams.annotationType,
                    VideoAnnotationBeacon.PLAYBACK_TIME.beaconName to videoAnnotationCommonParams.playbackTime
            )

            return commonSapiBatsData.toParamsMap()
                    .combineWith(paramsMap)
                    .combineWith(commonSapiBatsData.loggingObject)
        }

        override val beaconName: String get() {
            return VideoAnnotationBeacon.VA_ENTER.beaconName
        }

        override fun process(batsEventProcessor: BatsEventProcessor) {
            batsEventProcessor.outputToBats(this)
        }
    }

    batsEventProcessor.outputToBats(batsEvent)
}

/**
 * Exit beacon: it reuses the enter beacon's time keys, filling them with the player time when a
 * cue exists and the SAPI end time.
 */
fun VideoAnnotationExitEvent.outputToBats(batsEventProcessor: BatsEventProcessor) {
    val batsEvent = object : BatsEvent {
        override val commonSapiBatsData: CommonSapiBatsData get() {
            return createCommonSapiBatsInputData().build()
        }

        override fun transformForBats(): Map<String, Any?> {
            // Unlike the enter beacon, there is no sequence counter here, and the times are read
            // directly from the event instead of a start-time params object.
            val paramsMap: Map<String, Any?> = mapOf(
                    VideoAnnotationBeacon.ANNOTATION_INDEX.beaconName to annotationIndex,
                    VideoAnnotationBeacon.ENTER_OR_EXIT_TIME.beaconName to playerTimeWhenCueExists,
                    VideoAnnotationBeacon.SAPI_START_END_TIME.beaconName to annotationSapiEndTime,
                    VideoAnnotationBeacon.ANNOTATION_TYPE.beaconName to videoAnnotationCommonParams.annotationType,
                    VideoAnnotationBeacon.PLAYBACK_TIME.beaconName to videoAnnotationCommonParams.playbackTime
            )

            return commonSapiBatsData.toParamsMap()
                    .combineWith(paramsMap)
                    .combineWith(commonSapiBatsData.loggingObject)
        }

        override val beaconName: String get() {
            return VideoAnnotationBeacon.VA_EXIT.beaconName
        }

        override fun process(batsEventProcessor: BatsEventProcessor) {
            batsEventProcessor.outputToBats(this)
        }
    }

    batsEventProcessor.outputToBats(batsEvent)
}

/**
 * Display beacon: it reports whether the annotation was displayed, along with a display message,
 * the enter time and the index.
 */
fun VideoAnnotationDisplayEvent.outputToBats(batsEventProcessor: BatsEventProcessor) {
    val batsEvent = object : BatsEvent {
        override val commonSapiBatsData: CommonSapiBatsData get() {
            return createCommonSapiBatsInputData().build()
        }

        override fun transformForBats(): Map<String, Any?> {
            val paramsMap: Map<String, Any?> = mapOf(
                    VideoAnnotationBeacon.ANNOTATION_INDEX.beaconName to annotationIndex,
                    VideoAnnotationBeacon.ENTER_OR_EXIT_TIME.beaconName to playerEnterAnnotationTime,
                    VideoAnnotationBeacon.ANNOTATION_DISPLAYED.beaconName to videoAnnotationDisplayParams.annotationDisplayed,
                    VideoAnnotationBeacon.ANNOTATION_DISPLAY_MESSAGE.beaconName to videoAnnotationDisplayParams.annotationDisplayMessage,
                    VideoAnnotationBeacon.ANNOTATION_TYPE.beaconName to videoAnnotationCommonParams.annotationType,
                    VideoAnnotationBeacon.PLAYBACK_TIME.beaconName to videoAnnotationCommonParams.playbackTime
            )

            return commonSapiBatsData.toParamsMap()
                    .combineWith(paramsMap)
                    .combineWith(commonSapiBatsData.loggingObject)
        }

        // The display event is sent under VA_UI, not a beacon named for display.
        override val beaconName: String get() {
            return VideoAnnotationBeacon.VA_UI.beaconName
        }

        override fun process(batsEventProcessor: BatsEventProcessor) {
            batsEventProcessor.outputToBats(this)
        }
    }

    batsEventProcessor.outputToBats(batsEvent)
}

/**
 * Error beacon: it sends the error code and error string along with annotation type and playback
 * time.
 */
fun VideoAnnotationErrorEvent.outputToBats(batsEventProcessor: BatsEventProcessor) {
    val batsEvent = object : BatsEvent {
        override val commonSapiBatsData: CommonSapiBatsData get() {
            return createCommonSapiBatsInputData().build()
        }

        override fun transformForBats(): Map<String, Any?> {
            val paramsMap: Map<String, Any?> = mapOf(
                    VideoAnnotationBeacon.ANNOTATION_ERROR_CODE.beaconName to errorCode,
                    VideoAnnotationBeacon.ANNOTATION_ERROR_STRING.beaconName to errorString,
                    VideoAnnotationBeacon.ANNOTATION_TYPE.beaconName to annotationType,
                    VideoAnnotationBeacon.PLAYBACK_TIME.beaconName to playbackTime
            )

            // Combined in the same order as the other beacons, so the error fields sit between the
            // common params and the logging object.
            return commonSapiBatsData.toParamsMap()
                    .combineWith(paramsMap)
                    .combineWith(commonSapiBatsData.loggingObject)
        }

        // Recomputed on every read, but it always yields the VA_ERROR beacon name.
        override val beaconName: String get() {
            return VideoAnnotationBeacon.VA_ERROR.beaconName
        }

        override fun process(batsEventProcessor: BatsEventProcessor) {
            batsEventProcessor.outputToBats(this)
        }
    }

    batsEventProcessor.outputToBats(batsEvent)
}
