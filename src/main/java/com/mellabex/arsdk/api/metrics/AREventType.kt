/*
 * Lists every analytics event the SDK can report, and in the companion object the string keys for
 * the extra-parameter map sent with an event. ARMetrics.logEvent takes one of these constants and
 * a map keyed by the companion strings. It fills in the experience id, AR mode and camera name
 * itself, then passes the event to the adapter and to subscribers registered for that type.
 * arTriggered starts an experience: its objUID becomes the stored experience id added to later
 * events. Subscribing with a null type registers the handler under every constant from values(),
 * so a new constant here also reaches such subscribers.
 */
package com.mellabex.arsdk.api.metrics

/**
 * Contains all the possible event types for the ARSDK.
 */
enum class AREventType {
    arSDKInitialized,

    // AR access
    arPerm,
    arPermissionScreenDisplayed,
    arPermissionScreenCanceled,
    arPermissionScreenAlreadyDenied,
    settingsAppOpened,

    // AR Download
    arDownloadBegin,
    /**
     * Like arDownloadBegin, this constant and the three after it make logEvent send objUID under
     * expIDKey and pass a null objUID to the adapter.
     */
    arDownloadEnd,
    arDownloadCanceled,
    arAssetDownloadError,
    arNoValidExperienceDownloaded,

    // AR triggers
    arTriggered,
    /**
     * Last event sent with the stored experience id; logEvent clears it, so later events carry no
     * expIDKey until the next arTriggered.
     */
    arCompleted,
    arReset,
    arInfoDialogPresented,
    arInfoPresented,
    /**
     * Requires an ARMode under arModeKey, and logEvent drops this event's objUID.
     */
    arModeChanged,
    arModeSwitchToggled,

    // Perf
    arLoadingScreenToExperienceTrigger,
    /**
     * PerformanceMetrics sends this at most once per loading-screen display, with the elapsed
     * milliseconds under eventDurationKey; displayed at 1500 and placed at 4200 gives 2700.
     */
    arLoadingScreenToObjectPlacement,
    arObjectInView,
    arObjectInScene,

    // Loading screen tracking
    arLoadingScreenDisplayed,
    arLoadingScreenCancelTapped,

    // Plane detection + tracking in scene
    arPlaneFound,
    arFaceFound,
    arObjectPlaced,
    arObjectRemoved,
    arObjectMove,
    arObjectRotate,
    arObjectScale,

    // Carousel actions
    arCarouselSelected,
    arCarouselScrolled,
    ctaRequested,
    arActionTriggered,

    // Sharing
    arScreenCapture,
    arVideoCaptureBegin,
    arVideoCaptureEnd,
    arShareContent,

    // Audio in scene
    arAudioPlaybackBegin,
    arAudioPlaybackComplete,
    arAudioPlaybackCanceled,

    // Camera movement detection
    arCameraMovementSufficient,

    // Automatic launch triggers
    arSDKStartingNewExperiencesCheck,
    arSDKExperienceCheckMalformedURL,
    arSDKExperienceCheckNoExperiencesInManifest,
    arSDKExperienceCheckNoSupportedExperiences,
    arSDKStartingPrefetch,
    arSDKPrefetchNoExperiencesMatched,
    arSDKPresentExperienceNoLaunchReady,
    arSDKNoFirstExperienceFoundUponCompletion,

    // Video playback error
    arSDKVideoPlaybackError,

    // AR Activity launch
    arCoreSupport,
    arActive,
    arInactive,

    // AR Permission alerts
    camGranted,
    camGrantedRetry,
    camRejected,
    micGranted,
    micGrantedRetry,
    micRejected,

    // AR Volume tracking
    arVolumeNotificationDismissed,

    // AR Help requested
    arHelpRequested,
    arHelpCompleted,
    arHelpTriggered,

    // Object manipulation
    arObjectMoveBegin,
    arObjectMoveEnd,
    arObjectRotateBegin,
    arObjectRotateEnd,
    arObjectScaleBegin,
    arObjectScaleEnd,
    arObjectTransformBegin,
    arObjectTransformEnd,

    // Carousel
    arCarouselExpanded,
    arCarouselCollapsed,

    // Onboarding
    arOnboardingScreenDisplayed,

    // Try Again Dialog
    arTryAgainAlertDisplayed;

    companion object
    {
	    // logEvent writes devCameraNameKey itself once a camera name is known, replacing any
	    // caller value.
	    const val actionEntityKey = "action_entity"
	    const val actionSourceKey = "action_source"
	    const val arCoreAvailabilityKey = "availability"
	    const val arCoreVersionKey = "version"
	    // For arModeChanged and arTriggered the caller passes an ARMode; logEvent stores its
	    // asString() form and copies it into later events that omit this key.
	    const val arModeKey = "ar_mode"
	    // When present, logEvent expects an ARMode here and replaces it with its asString() form.
	    const val arNewModeKey = "ar_new_mode"
	    const val arPlaneUUIDKey = "ar_plane_uuid"
	    const val assetURLKey = "asset_url"
	    const val audioDurationKey = "audio_duration"
	    const val audioPercentPlayedKey = "audio_percent_played"
	    const val camMovementRangeXKey = "ar_cam_mr_x"
	    const val camMovementRangeYKey = "ar_cam_mr_y"
	    const val camMovementRangeZKey = "ar_cam_mr_z"
	    const val camThresholdKey = "ar_cam_thresh"
	    // Must hold an ARCameraType on arTriggered; its asString() is remembered for later events.
	    const val devCameraNameKey = "dev_camera_name"
	    const val devPermKey = "dev_perm"
	    const val devPrevPermKey = "dev_prev_perm"
	    const val devTypeKey = "dev_type"
	    const val errorDescKey = "error_desc"
	    const val eventDurationKey = "event_duration"
	    // logEvent overwrites this key whenever it has an experience id for the event.
	    const val expIDKey = "exp_id"
	    const val experienceCompletionScoreKey = "completion_score"
	    const val objScaleKey = "obj_scale"
	    const val objRotXKey = "obj_rot_x"
	    const val objRotYKey = "obj_rot_y"
	    const val objRotZKey = "obj_rot_z"
	    @Suppress("DEPRECATION") @Deprecated(message = "Use objScaleKey.")
	    const val objScaleXKey = "obj_scale_x"
	    @Suppress("DEPRECATION") @Deprecated(message = "Use objScaleKey.")
	    const val objScaleYKey = "obj_scale_y"
	    @Suppress("DEPRECATION") @Deprecated(message = "Use objScaleKey.")
	    const val objScaleZKey = "obj_scale_z"
	    const val objTransXKey = "obj_trans_x"
	    const val objTransYKey = "obj_trans_y"
	    const val objTransZKey = "obj_trans_z"
	    const val objectCountKey = "obj_count"
	    const val shareTargetKey = "share_target"
	    const val shareTypeKey = "share_type"
	    const val shareURLKey = "share_url"
    }
}
