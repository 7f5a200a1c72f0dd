/*
 * Builds lookup tables for branching on an analytics event type: each table is an IntArray as long
 * as the AREventType enum, where a listed type holds its 1-based place in the list and every other
 * type holds 0. A caller reads table[type.ordinal] and switches on the number, so reordering a
 * list changes the meaning of every code after the moved entry. All tables are built once, when
 * the object is first used; eventTypeMap is then patched so that two more types share codes of
 * listed ones.
 */
package com.mellabex.arsdk_oathanalytics.mappings

import com.mellabex.arsdk.api.metrics.AREventType
import com.mellabex.arsdk.api.metrics.AREventType.*

/**
 * The branch codes of OAMetricsAdapter's `when`s over [AREventType], indexed by ordinal;
 * 0 is the `else` branch.
 */
object AREventTypeSwitchMaps {

    /** 1..9: experience-start checks, logged only with verbose start logging. */
    @JvmField
    val suppressMap = codes(
        arSDKInitialized, arSDKStartingNewExperiencesCheck, arSDKExperienceCheckMalformedURL,
        arSDKExperienceCheckNoExperiencesInManifest, arSDKExperienceCheckNoSupportedExperiences,
        arSDKStartingPrefetch, arSDKPrefetchNoExperiencesMatched,
        arSDKPresentExperienceNoLaunchReady, arSDKNoFirstExperienceFoundUponCompletion
    )

    /** 1, 4: completed; 2: error; 3, 5: canceled. */
    @JvmField
    val statusMap = codes(
        arDownloadEnd, arAssetDownloadError, arDownloadCanceled,
        arAudioPlaybackComplete, arAudioPlaybackCanceled
    )

    /** 1..57: the named analytics event; 44, 45 and 58..77: none. */
    @JvmField
    val eventNameMap = codes(
        arSDKInitialized, arPerm, arPermissionScreenDisplayed, arPermissionScreenCanceled,
        arPermissionScreenAlreadyDenied, settingsAppOpened, arTriggered, arPlaneFound, arFaceFound,
        arObjectPlaced, arObjectRemoved, arObjectMove, arObjectScale, arObjectRotate,
        arCarouselSelected, arCarouselScrolled, ctaRequested, arInfoDialogPresented,
        arInfoPresented, arScreenCapture, arShareContent, arActionTriggered, arReset,
        arAudioPlaybackBegin, arAudioPlaybackComplete, arAudioPlaybackCanceled,
        arModeSwitchToggled, arTryAgainAlertDisplayed, arLoadingScreenToExperienceTrigger,
        arLoadingScreenToObjectPlacement, arObjectInView, arObjectInScene,
        arCameraMovementSufficient, arVolumeNotificationDismissed, arLoadingScreenDisplayed,
        arLoadingScreenCancelTapped, arDownloadBegin, arDownloadEnd, arDownloadCanceled,
        arNoValidExperienceDownloaded, arAssetDownloadError, arVideoCaptureBegin,
        arVideoCaptureEnd, arCompleted, arModeChanged, arSDKStartingNewExperiencesCheck,
        arSDKExperienceCheckMalformedURL, arSDKExperienceCheckNoExperiencesInManifest,
        arSDKExperienceCheckNoSupportedExperiences, arSDKStartingPrefetch,
        arSDKPrefetchNoExperiencesMatched, arSDKPresentExperienceNoLaunchReady,
        arSDKNoFirstExperienceFoundUponCompletion, arSDKVideoPlaybackError, arCoreSupport,
        arActive, arInactive, camGranted, camGrantedRetry, camRejected, micGranted,
        micGrantedRetry, micRejected, arHelpRequested, arHelpCompleted, arHelpTriggered,
        arObjectMoveBegin, arObjectMoveEnd, arObjectRotateBegin, arObjectRotateEnd,
        arObjectScaleBegin, arObjectScaleEnd, arObjectTransformBegin, arObjectTransformEnd,
        arCarouselExpanded, arCarouselCollapsed, arOnboardingScreenDisplayed
    )

    /** 1, 5: timed start; 2, 3, 4, 6: timed end; 7, 8: screen view. */
    @JvmField
    val eventTypeMap = codes(
        arDownloadBegin, arDownloadEnd, arDownloadCanceled, arAudioPlaybackComplete,
        arAudioPlaybackBegin, arVideoCaptureEnd, arPermissionScreenDisplayed,
        arLoadingScreenDisplayed
    ).also {
        // arAudioPlaybackComplete is fourth in the list, so this gives arAudioPlaybackCanceled
        // code 4 as well, sending it down the timed-end branch.
        it[arAudioPlaybackCanceled.ordinal] = it[arAudioPlaybackComplete.ordinal]
        // arAudioPlaybackBegin is fifth, so arVideoCaptureBegin also gets 5 and counts as a timed
        // start; both copies must come after codes has filled the listed slots.
        it[arVideoCaptureBegin.ordinal] = it[arAudioPlaybackBegin.ordinal]
    }

    /** 1..11: tap; 12: swipe; 13, 14: zoom; 15, 16: screen view. */
    @JvmField
    val triggerMap = codes(
        arPermissionScreenCanceled, settingsAppOpened, arReset, arCarouselSelected, ctaRequested,
        arActionTriggered, arScreenCapture, arVideoCaptureBegin, arShareContent,
        arModeSwitchToggled, arLoadingScreenCancelTapped, arCarouselScrolled, arObjectScale,
        arObjectRotate, arPermissionScreenDisplayed, arLoadingScreenDisplayed
    )

    /**
     * 1: experience start; 2: mode change; 3: experience end; 4: mode end; 5: mode start;
     * 6: session cleared.
     */
    @JvmField
    val actionMap = codes(
        arTriggered, arModeChanged, arCompleted, arInactive, arActive, arLoadingScreenCancelTapped
    )

    /** Gives each listed type the code of its place in the list, counting from 1. */
    private fun codes(vararg types: AREventType): IntArray {
        // Sized by the number of enum constants, so every ordinal is a valid index and a type not
        // passed in stays at the default 0.
        val map = IntArray(AREventType.values().size)
        // index + 1 keeps 0 free for the else branch: the third type passed gets 3. A type passed
        // twice ends with its later place, since the later write wins.
        types.forEachIndexed { index, type -> map[type.ordinal] = index + 1 }
        // Each call returns a new array, so the tables share no storage.
        return map
    }
}
