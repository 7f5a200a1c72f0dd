/*
 * Runs an AR or object-viewing experience inside a fragment and drives it from a shared AppState
 * store taken from a service locator. onViewCreated reads the bundle arguments, registers the
 * finish and relaunch sagas, hooks the image and environment-map loaders to them, selects the
 * experience, and inflates an AR or an object scene view depending on ARCore availability at that
 * moment. It then subscribes handlers to slices of the state and to side-effect actions; these
 * handlers show dialogs, share captures, swap an overlapping web view fragment and steer the
 * ARCore install flow. Lifecycle callbacks dispatch pause, resume, orientation and low-memory
 * actions, and teardown runs once through destroyExperience, guarded by cleanedUp. The public
 * methods for the host require the UI thread, and most of them also require a finished
 * onViewCreated.
 */
package com.mellabex.arsdk.api

import android.annotation.TargetApi
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.google.ar.core.exceptions.UnavailableException
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException
import com.google.ar.sceneform.SceneView
import com.google.ar.sceneform.rendering.EngineInstance
import com.google.ar.sceneform.utilities.AndroidPreconditions
import com.mellabex.arsdk.BuildConfig
import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.ExperienceMode
import com.mellabex.arsdk.core.ExperienceFinishSaga
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.WebViewFragment
import com.mellabex.arsdk.core.ExperienceRelaunchSaga
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.LowMemoryAction
import com.mellabex.arsdk.core.UserDefaultsManager
import com.mellabex.arsdk.core.DisplayModeRequest
import com.mellabex.arsdk.core.ObjectRenderErrorAction
import com.mellabex.arsdk.core.ClearCaptureAction
import com.mellabex.arsdk.core.AlertButtonListener
import com.mellabex.arsdk.core.ArCoreRationaleView
import com.mellabex.arsdk.core.FinishTriggerAction
import com.mellabex.arsdk.core.AlertNegativeListener
import com.mellabex.arsdk.core.ArCoreSupportCallbacks
import com.mellabex.arsdk.core.DialogCancelListener
import com.mellabex.arsdk.core.DebugInfoAttachable
import com.mellabex.arsdk.core.SceneInitializer
import com.mellabex.arsdk.core.SelectExperienceAction
import com.mellabex.arsdk.core.SelectCarouselItemAction
import com.mellabex.arsdk.core.AudioService
import com.mellabex.arsdk.core.SideEffectSubscription
import com.mellabex.arsdk.core.PauseAction
import com.mellabex.arsdk.core.DeviceCapabilitiesService
import com.mellabex.arsdk.core.DeviceCapabilitiesService.ArCoreStatus
import com.mellabex.arsdk.core.Store
import com.mellabex.arsdk.core.AudioVolumeChangedAction
import com.mellabex.arsdk.core.RelaunchTriggerAction
import com.mellabex.arsdk.core.BackPressedAction
import com.mellabex.arsdk.core.Logger
import com.mellabex.arsdk.core.StoreSubscriptionFactory
import com.mellabex.arsdk.core.ExperienceReattachAction
import com.mellabex.arsdk.core.ShowOverlayAction
import com.mellabex.arsdk.core.Subscription
import com.mellabex.arsdk.core.ResumeAction
import com.mellabex.arsdk.core.EnvironmentMapLoader
import com.mellabex.arsdk.core.DisplayCutoutChangedAction
import com.mellabex.arsdk.core.SagaFactory
import com.mellabex.arsdk.core.OrientationChangedAction
import com.mellabex.arsdk.core.ShareUrlAction
import com.mellabex.arsdk.core.PermissionRequestAction
import com.mellabex.arsdk.core.DimenUtils
import com.mellabex.arsdk.core.EnvironmentMapFinishHandler
import com.mellabex.arsdk.core.TriggerHandler
import com.mellabex.arsdk.core.EnvironmentMapRelaunchHandler
import com.mellabex.arsdk.core.BackNavigationAction
import com.mellabex.arsdk.core.ImageResult
import com.mellabex.arsdk.core.ExperienceErrorsDismissedAction
import com.mellabex.arsdk.core.ImageLoader
import com.mellabex.arsdk.core.MinorErrorsDismissedAction
import com.mellabex.arsdk.core.DebugInfoOverlay
import com.mellabex.arsdk.core.ImageLoaderFinishHandler
import com.mellabex.arsdk.core.AugmentedRealityToggleAction
import com.mellabex.arsdk.core.ARFatalErrorResult
import com.mellabex.arsdk.core.ArCoreFlowLayout
import com.mellabex.arsdk.core.ImageLoaderRelaunchHandler
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.AppState.Experience.DisplayMode
import com.mellabex.arsdk.api.metrics.ARShareType
import com.mellabex.arsdk.exceptions.ARSessionException
import com.mellabex.arsdk.exceptions.UnsupporteOpenGLESApiException
import com.mellabex.arsdk.exceptions.UnsupportedAndroidApiException
import com.mellabex.arsdk.ui.ShareReceiver
import com.mellabex.arsdk.ui.views.initialization.PermissionsView
import com.mellabex.arsdk.ui.views.sceneview.ArExperienceSceneView
import com.mellabex.arsdk.ui.views.sceneview.ObjectExperienceSceneView

import java.nio.ByteBuffer
import java.util.PriorityQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.experience_fragment.*
import kotlinx.android.synthetic.main.experience_fragment.view.*

/**
 * The ARExperienceFragment is a [Fragment] that wraps an AR Experience.
 */
@TargetApi(Build.VERSION_CODES.N)
class ARExperienceFragment: Fragment() {

    // initialized early in onViewCreated
    private lateinit var serviceLocator: ServiceLocator

    // Fetched from the service locator in onViewCreated, which can return before assigning it, so
    // lifecycle callbacks check isInitialized before dispatching.
    private lateinit var appStateStore: Store<AppState>
    // Nullable so that destroyExperience can drop it after removing the volume listener; the
    // listener is added in onViewCreated.
    private var audioService: AudioService? = null
    // onResume uses whether this is initialized to decide if setup got far enough to check device
    // support and start polling.
    private lateinit var deviceCapabilitiesService: DeviceCapabilitiesService
    private lateinit var log: Logger


    // Accumulates every saga, selector and side-effect registration through combine;
    // destroyExperience disposes it once.
    private lateinit var subscriptions: Subscription
    // A new instance is created on each onViewCreated; handleFragmentState swaps it into
    // ar_activity_container whenever the experience has details to overlay.
    private lateinit var webViewFragment: WebViewFragment
    // Used by PermissionsView to work out the camera permission status when the experience UI is
    // disabled.
    private lateinit var userDefaultsManager: UserDefaultsManager

    // kept so that it can be destroyed together with our view
    private var experienceSceneView: SceneView? = null

    // Each dialog reference is kept so teardown can dismiss it and so the show methods do not
    // stack a second copy.
    private var errorDialog: AlertDialog? = null
    private var arCoreRationaleDialog: AlertDialog? = null
    private var arCoreInstallationDialog: AlertDialog? = null

    // Set by exitExperience; handlePausedChanged dispatches FinishTriggerAction only once this is
    // true and the store reports paused.
    private var exitRequested = false
    // True from the reattach side effect until the end of the next onViewCreated; it makes
    // onDestroyView tear down directly instead of finishing, and onViewCreated reuse
    // postReAttachDisplayMode instead of selecting the experience again.
    private var reattachRequested = false
    // True when the requested display mode is Ar, or as set by the ARCore support callbacks; only
    // then does an Installable status or a granted camera bring up the rationale dialog.
    private var arCoreRequired = false
    // Snapshot taken in onViewCreated that fixes which scene-view layout is inflated; it is not
    // refreshed later, so handleDisplayModeChanged compares it against the live status.
    private var arCoreAvailable = false
    // Set when the user agrees to install or the install dialog appears, cleared on cancel or once
    // the relaunch is dispatched; handleArCoreStatusChanged relaunches only while it is true.
    private var restartAfterArCoreInstall = false

    // Mode passed to SelectExperienceAction or DisplayModeRequest in onViewCreated, possibly
    // changed from the bundle value to Preview.
    private lateinit var requestedDisplayMode: DisplayMode

    // These four hold values the host may set before the scene view exists; onViewCreated applies
    // them to the newly inflated view.
    private var frameRenderedCallback: (() -> Unit)? = null
    // Int.MAX_VALUE is passed through to the AR scene view unchanged when the host never calls
    // setMaxFramerate.
    private var maxFrameRate: Int = Int.MAX_VALUE
    // Both stay 0 unless setRendererResolution is called, and are passed to the scene view as they
    // are.
    private var rendererWidth = 0
    private var rendererHeight = 0

    // Invoked at the very end of onViewCreated, after initialized is set.
    private var onInitializedCallback: (() -> Unit)? = null
    // Invoked by exitExperience; the host decides what exiting means.
    private var onExitCallback: (() -> Unit)? = null

    // Runs pollRunnable on the main thread for ARCore status polling.
    private val mainHandler = Handler(Looper.getMainLooper())
    // True only from the end of onViewCreated until onDestroyView; the carousel getters and
    // selectCarouselItem throw ExperienceNotInitializedException while it is false.
    private var initialized = false
    // Built on the first getCarouselItems call and returned as is by later calls.
    private var carouselItems: List<ARCarouselItem>? = null
    // Keeps the layout listener from being added twice and records whether it must be removed.
    private var displayCutoutListenerAdded = false
    // Last value given to adaptToDisplayCutout; refreshDisplayLayout reapplies it on each
    // orientation change.
    private var adaptToDisplayCutout = false

    /**
     * A flag for enabling/disabling the augmented reality api locally for
     * this fragment instance
     */
    private var augmentedRealityEnabled = true

    // Makes destroyExperience run only once per view; onViewCreated resets it to false.
    private var cleanedUp = false

    // Fires on every global layout of debug_container until checkForDisplayCutout finds a cutout
    // and removes it.
    private val displayCutoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        checkForDisplayCutout()
    }

    // Forwards system volume changes into the store so state-driven code can react to them.
    private val audioVolumeChangeListener = object : AudioService.VolumeChangeListener {
        override fun onVolumeChanged(volume: Int, maxVolume: Int) {
            appStateStore.dispatch(AudioVolumeChangedAction(volume, maxVolume))
        }
    }

    // A single instance so that removeCallbacks can cancel any poll still pending.
    private val pollRunnable = Runnable { pollArCoreStatus() }

    // Optional overrides from the arguments; applied at the end of onViewCreated for carousel
    // selection and checked for uiEnabled.
    private var dataOverride: ARExperienceDataOverride? = null

    // Root window insets can be null before the view is attached, so the listener keeps running
    // until a cutout is reported; on a device without a cutout it stays attached until
    // adaptToDisplayCutout(false) or onDestroyView removes it.
    private fun checkForDisplayCutout() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            return

        val insets = ar_activity_container.rootWindowInsets
        val cutout = insets?.displayCutout

        cutout?.let {
            appStateStore.dispatch(
                DisplayCutoutChangedAction(
                    Rect(
                        it.safeInsetLeft, it.safeInsetTop,
                        it.safeInsetRight, it.safeInsetBottom
                    )
                )
            )
            // Once the safe insets are in the store, further layouts need not check again.
            debug_container.viewTreeObserver.removeOnGlobalLayoutListener(displayCutoutListener)
            displayCutoutListenerAdded = false
        }

    }

    // These four come from the argument bundle in onViewCreated and are required there.
    private lateinit var experienceUid: String
    private lateinit var arExperienceKey: String
    private lateinit var experienceMode: ExperienceMode
    private lateinit var displayState: DisplayMode
    // Resolved on first use, which needs serviceLocator to be assigned already; onViewCreated
    // touches it only after that.
    internal val imageLoader by lazy {
        serviceLocator.services[ImageLoader::class.java] as ImageLoader
    }
    private val environmentMapLoader by lazy {
        serviceLocator.services[EnvironmentMapLoader::class.java] as EnvironmentMapLoader
    }

    // Mode for the next onViewCreated after a reattach; the ARCore callbacks and
    // handleDisplayModeChanged set it, and onViewCreated resets it to Ar once applied.
    private var postReAttachDisplayMode = DisplayMode.Ar

    // Acts only when a capture is ready to share: builds an ACTION_SEND intent with a FileProvider
    // content URI and read permission, opens the chooser, then dispatches ClearCaptureAction so
    // the same capture is not offered again on the next state change.
    private fun handleCaptureChanged(capture: AppState.Experience.Capture?) {
        if (capture == null || !capture.isReadyToShare) return

        var shareType: ARShareType? = null
        var imageType: String? = null
        var shareTypeString: Int? = null
        when (capture) {
            is AppState.Experience.Capture.VideoCapture -> {
                shareType = ARShareType.video
                shareTypeString = R.string.oath__share_video
                imageType = "video/*"
            }
            is AppState.Experience.Capture.ImageCapture -> {
                shareType = ARShareType.image
                shareTypeString = R.string.oath__share_photo
                imageType = "image/*"
            }
            else -> {
                DebugLog.smartAssertFailure("NoSuchFile for sharing")
            }
        }
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.type = imageType
        // The authority must match the provider declared for the host package;
        // FILE_PROVIDER_AUTHORITY is derived from the package name in onViewCreated.
        val fileUri = FileProvider.getUriForFile(
            context!!,
            FILE_PROVIDER_AUTHORITY,
            capture.file!!
        )
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        startShare(shareIntent, shareTypeString!!, shareType!!)

        // the capture has been handed over for sharing
        appStateStore.dispatch(ClearCaptureAction())
    }

    // The orientation value itself is not used; refreshDisplayLayout rebuilds open dialogs and
    // reapplies cutout handling for the new configuration.
    private fun handleDisplayOrientationChanged(orientation: Int) {
        refreshDisplayLayout()
    }

    // Works on the overlay details: null to non-null pushes webViewFragment over the container
    // with slide animations and a back-stack entry, non-null to null pops it, and a change between
    // two values of the same class does nothing.
    private fun handleFragmentState(oldState: AppState.Experience.OverlapFragment?,
                                    newState: AppState.Experience.OverlapFragment?
    ) {

        // we are not changing types
        if (newState != null && oldState != null) {
            if (oldState::class == newState::class)
                return
        }

        if (newState != null) {
            activity!!.supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slideup, 0, 0, R.anim.slidedown)
                .addToBackStack(ARExperienceFragment::class.java.simpleName)
                .replace(R.id.ar_activity_container, webViewFragment)
                .commit()
        } else {
            activity!!.supportFragmentManager.popBackStack()
        }

    }

    // When the overlay is shown, the back request steps the web view back in its history and
    // reports whether more back steps remain; otherwise it becomes a BackPressedAction for the
    // side effect registered in onViewCreated.
    private fun handleOverlappingFragmentBackRequested(backRequested: Boolean?) {

        if (backRequested == true) {
            // Both details and the experience must be present here, since backRequested was read
            // from details.
            val details = appStateStore.state.experience!!.details!!
            if (details.showOverlay) {
                webViewFragment.webView?.let { webView ->
                    webView.goBack()
                    webViewFragment.store()
                        .dispatch(BackNavigationAction(webView.canGoBack()))
                }
            } else {
                appStateStore.dispatch(BackPressedAction())
            }
        }
    }

    // Completes the exit flow: exitExperience only sets exitRequested, and the finish is triggered
    // once the store also reports paused, for example after the host pauses this fragment.
    private fun handlePausedChanged(paused: Boolean) {
        if (paused && exitRequested) {
            appStateStore.dispatch(FinishTriggerAction())
        }
    }

    // Asks to install ARCore only when the camera is granted, the mode needs AR and ARCore is
    // installable; any other permission change is ignored.
    private fun handlePermissionsChanged() {

        val cameraIsOn =
            appStateStore.state.device.permissions.camera == AppState.PermissionState.Granted

        if (cameraIsOn && arCoreRequired) {
            if (appStateStore.state.device.arCore.availability == ArCoreStatus.Installable) {
                showArCoreRationaleDialog()
            }
        }
    }

    // A declined install falls back to preview or exit, any other UnavailableException becomes a
    // fatal error built by ARSessionException, and anything else is reported as an unknown ARCore
    // error.
    private fun requestArCoreSupport() {

        try {
            deviceCapabilitiesService.requestInstall(activity!!)
        } catch (e: UnavailableUserDeclinedInstallationException) {
            handleArCoreUnavailable()
        } catch (e: UnavailableException) {
            appStateStore.dispatch(ARSessionException.getARFatalError(e))
        } catch (e: Exception) {
            appStateStore.dispatch(ARFatalErrorResult(R.string.oath__unknown_arcore_error, e))
        }

    }

    // Picks the first carousel object whose load future completed successfully; objects with no
    // future are skipped, and if none succeeded nothing is selected.
    private fun selectFirstSuccessfullyLoadedObject() {
        val firstSuccessfulLoad = appStateStore.state.experience!!.carouselObjectStates
            .firstOrNull { state ->
                DimenUtils.isTrue(state.loadFuture?.let { DimenUtils.succeeded(it) })
            }

        firstSuccessfulLoad?.let {
            appStateStore.dispatch(SelectCarouselItemAction(it.objectEntity))
        }
    }


    // Reacts to ARCore status transitions; for example Installing to Available dismisses the
    // install dialog and, with restartAfterArCoreInstall set, relaunches, while Installing to
    // anything else falls back through handleArCoreUnavailable and stops there.
    private fun handleArCoreStatusChanged(old: ArCoreStatus, new: ArCoreStatus) {

        if (old == ArCoreStatus.Installing) {
            // we were waiting for installation, so cancel the dialog
            arCoreInstallationDialog?.dismiss()
            arCoreInstallationDialog = null

            // ArCore was not installed
            if (new != ArCoreStatus.Available) {
                handleArCoreUnavailable()
                return
            }
        }

        if (new == ArCoreStatus.Installing) {
            showArCoreInstallationDialog()
        }

        // Excluding Unknown as the old status keeps the initial call from onViewCreated from
        // relaunching an experience that is only starting.
        if (old != ArCoreStatus.Unknown &&
            new == ArCoreStatus.Available && restartAfterArCoreInstall) {
                // we're back from installing arcore, so start up again
                appStateStore.dispatch(RelaunchTriggerAction())
                restartAfterArCoreInstall = false
        }

        // Also reached on the initial call from onViewCreated, so an Installable status at start
        // shows the rationale when AR is required.
        if (new == ArCoreStatus.Installable && arCoreRequired) {
            showArCoreRationaleDialog()
        }

    }

    // The store may not exist yet, or onViewCreated may have returned early, so the action is
    // dispatched only when it was assigned.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!::appStateStore.isInitialized) return
        appStateStore.dispatch(OrientationChangedAction(newConfig.orientation))
    }

    override fun onCreateView(
                inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?
    ): View? {
        // The inflated layout holds the scene view stub and the containers that later code reaches
        // through synthetic properties.
        return inflater.inflate(R.layout.experience_fragment, container, false)
    }

    // Either finishes the experience through the finish saga, or tears it down directly
    // when no experience is running, it is being reattached or the store was never set up.
    override fun onDestroyView() {

        // the listener is attached to a view, so it has to be removed together with it
        debug_container.viewTreeObserver.removeOnGlobalLayoutListener(displayCutoutListener)
        // Reset so that a later adaptToDisplayCutout call on a new view adds the listener again.
        displayCutoutListenerAdded = false

        // From here on the public getters throw until the next onViewCreated completes.
        initialized = false

        if (!cleanedUp) {
            if (::appStateStore.isInitialized &&
                    !reattachRequested &&
                    appStateStore.state.experience != null) {
                // The finish saga ends with destroyExperience, registered with Priority.Last in
                // onViewCreated, so other finish handlers run before teardown.
                appStateStore.dispatch(FinishTriggerAction())
            } else {
                // With no store, a pending reattach or no running experience, nothing would
                // trigger the finish saga, so teardown happens here.
                destroyExperience()
            }
        }

        super.onDestroyView()
    }

    // Skipped when setup returned before the store was assigned.
    override fun onLowMemory() {
        super.onLowMemory()

        if (!::appStateStore.isInitialized) return

        appStateStore.dispatch(LowMemoryAction)
    }

    // Polling stops on every pause, even when setup did not finish, since pollRunnable may already
    // have been posted.
    override fun onPause() {

        super.onPause()

        mainHandler.removeCallbacks(this.pollRunnable)

        // Skipped when setup returned before the store was assigned.
        if (!::appStateStore.isInitialized) return

        appStateStore.dispatch(PauseAction())

    }

    // The deviceCapabilitiesService check keeps a fragment whose setup returned early from
    // touching the store.
    override fun onResume() {

        super.onResume()

        if (!::deviceCapabilitiesService.isInitialized) return

        EngineInstance.makeCurrent()

        // Unsupported API levels or OpenGL ES versions are reported as fatal errors, yet
        // ResumeAction is still dispatched and polling still starts.
        if (!deviceCapabilitiesService.isAndroidApiSupported(true)) {
            appStateStore.dispatch(
                ARFatalErrorResult(
                    R.string.oath__unfortunately_your_device_does_not_support_arcore,
                    UnsupportedAndroidApiException()
            ))
        } else if (!deviceCapabilitiesService.isOpenGlesSupported()) {
            appStateStore.dispatch(
                ARFatalErrorResult(
                    R.string.oath__unfortunately_your_device_does_not_support_arcore,
                    UnsupporteOpenGLESApiException()
            ))
        }

        appStateStore.dispatch(ResumeAction())

        // Starts the polling loop, which reposts itself only while the status needs watching.
        pollArCoreStatus()

    }

    // The order matters: services and sagas first, then experience selection, then the scene view,
    // then subscriptions and the initial handler calls, and initialized last.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Allows destroyExperience to run again for this new view after a previous teardown.
        cleanedUp = false

        // Without arguments there is nothing to show, so the fragment fails at once.
        val argumentsBundle = arguments ?: throw IllegalStateException("Fragment has no arguments")

        DebugLog.smartAssert(context != null)

        // Each required key is unwrapped with !!, so a missing value throws before any service is
        // touched.
        arExperienceKey = argumentsBundle.getString(AR_EXPERIENCE_KEY)!!
        experienceUid = argumentsBundle.getString(AR_EXPERIENCE_UID_KEY)!!
        experienceMode = argumentsBundle.getSerializable(AR_EXPERIENCE_MODE_KEY)!! as ExperienceMode
        displayState = argumentsBundle.getSerializable(AR_EXPERIENCE_DISPLAYSTATE_KEY)!! as DisplayMode
        val overrideSerializable = argumentsBundle.getSerializable(
            AR_EXPERIENCE_DATAOVERRIDE_KEY)
        // A value of another type becomes null here instead of failing.
        dataOverride = (overrideSerializable as? ARExperienceDataOverride)

        // For a host package named a.b this gives a.b.media_fileprovider, which
        // handleCaptureChanged passes to FileProvider.
        FILE_PROVIDER_AUTHORITY = "${context!!.packageName}.media_fileprovider"

        // A null locator means the SDK is not set up; the fragment asks the host to exit and
        // returns with the store unassigned, which the isInitialized checks elsewhere allow for.
        try {
            serviceLocator = DebugLog.serviceLocator!!
        } catch (e: NullPointerException) {
            println("[ARSDK] Invalid state, returning to host app")
            exitExperience()
            return
        }
        webViewFragment = WebViewFragment()

        // The asserts below expect an empty store left behind by a previous destroyExperience.
        appStateStore = serviceLocator.services[
                Store::class.java] as Store<AppState>

        // if the app is suddenly (re)initialized without cleaning up, complain
        DebugLog.smartAssert(
            appStateStore.subscribers.isEmpty() &&
                    appStateStore.subscribersByKey.values.all { it.isEmpty() },
            "State was not properly cleaned up on exit"
        )

        // we complain if the sagas were not properly cleaned up
        DebugLog.smartAssert(appStateStore.sagaRegistry.sagas.isEmpty())

        // register the finish saga, triggered by FinishTriggerAction
        val finishSagaRegistry = appStateStore.sagaRegistry
        // The finish saga is placed in the registry and also added as a side effect for
        // FinishTriggerAction; both registrations go into subscriptions so destroyExperience can
        // dispose them together.
        val finishSaga = ExperienceFinishSaga()
        DebugLog.smartAssert(!finishSagaRegistry.sagas.containsKey(ExperienceFinishSaga::class.java))
        finishSagaRegistry.sagas[ExperienceFinishSaga::class.java] = finishSaga
        val finishSagaStore = finishSagaRegistry.store
        val finishTriggerClass = FinishTriggerAction::class
        val finishSideEffects = finishSagaStore.sideEffects.getOrPut(finishTriggerClass.java) { ArrayList() }
        val finishSideEffect = finishSagaStore.SagaSideEffect(finishSaga)
        finishSideEffects.add(finishSideEffect)
        subscriptions = Subscription(
            SideEffectSubscription(
                finishSagaRegistry, ExperienceFinishSaga::class.java,
                Subscription(StoreSubscriptionFactory(finishSagaStore, finishTriggerClass, finishSideEffect))
            )
        )

        // register the relaunch saga, triggered by RelaunchTriggerAction
        val relaunchSagaRegistry = appStateStore.sagaRegistry
        // Same wiring as the finish saga, keyed on RelaunchTriggerAction.
        val relaunchSaga = ExperienceRelaunchSaga()
        DebugLog.smartAssert(!relaunchSagaRegistry.sagas.containsKey(ExperienceRelaunchSaga::class.java))
        relaunchSagaRegistry.sagas[ExperienceRelaunchSaga::class.java] = relaunchSaga
        val relaunchSagaStore = relaunchSagaRegistry.store
        val relaunchTriggerClass = RelaunchTriggerAction::class
        val relaunchSideEffects = relaunchSagaStore.sideEffects.getOrPut(relaunchTriggerClass.java) { ArrayList() }
        val relaunchSideEffect = relaunchSagaStore.SagaSideEffect(relaunchSaga)
        relaunchSideEffects.add(relaunchSideEffect)
        subscriptions = subscriptions.combine(
            Subscription(
                SideEffectSubscription(
                    relaunchSagaRegistry, ExperienceRelaunchSaga::class.java,
                    Subscription(StoreSubscriptionFactory(relaunchSagaStore, relaunchTriggerClass, relaunchSideEffect))
                )
            )
        )

        // start the image loader and hook it up to the sagas
        imageLoader.executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
        // The loader's own store registry must already contain both sagas registered above; its
        // finish and relaunch handlers are kept on the loader, not in this fragment's
        // subscriptions.
        val imageFinishRegistry = imageLoader.store.sagaRegistry
        DebugLog.smartAssert(
            imageFinishRegistry.sagas.containsKey(ExperienceFinishSaga::class.java),
            "Can't find saga ${ExperienceFinishSaga::class.java.simpleName}"
        )
        val imageFinishSubscription =
            (imageFinishRegistry.sagas[ExperienceFinishSaga::class.java] as ExperienceFinishSaga)
                .subscribe(ImageLoaderFinishHandler(imageLoader))
        val imageRelaunchRegistry = imageLoader.store.sagaRegistry
        DebugLog.smartAssert(
            imageRelaunchRegistry.sagas.containsKey(ExperienceRelaunchSaga::class.java),
            "Can't find saga ${ExperienceRelaunchSaga::class.java.simpleName}"
        )
        imageLoader.subscriptions = imageFinishSubscription.combine(
            (imageRelaunchRegistry.sagas[ExperienceRelaunchSaga::class.java] as ExperienceRelaunchSaga)
                .subscribe(ImageLoaderRelaunchHandler(imageLoader))
        )

        // hook the environment map loader up to the sagas
        val mapFinishRegistry = environmentMapLoader.store.sagaRegistry
        // Same wiring as for the image loader, for the environment map loader.
        DebugLog.smartAssert(
            mapFinishRegistry.sagas.containsKey(ExperienceFinishSaga::class.java),
            "Can't find saga ${ExperienceFinishSaga::class.java.simpleName}"
        )
        val mapFinishSubscription =
            (mapFinishRegistry.sagas[ExperienceFinishSaga::class.java] as ExperienceFinishSaga)
                .subscribe(EnvironmentMapFinishHandler(environmentMapLoader))
        val mapRelaunchRegistry = environmentMapLoader.store.sagaRegistry
        DebugLog.smartAssert(
            mapRelaunchRegistry.sagas.containsKey(ExperienceRelaunchSaga::class.java),
            "Can't find saga ${ExperienceRelaunchSaga::class.java.simpleName}"
        )
        environmentMapLoader.subscriptions = mapFinishSubscription.combine(
            (mapRelaunchRegistry.sagas[ExperienceRelaunchSaga::class.java] as ExperienceRelaunchSaga)
                .subscribe(EnvironmentMapRelaunchHandler(environmentMapLoader))
        )

        // All three services must be registered in the locator; the casts throw if an entry is
        // missing.
        deviceCapabilitiesService =
            serviceLocator.services[DeviceCapabilitiesService::class.java] as DeviceCapabilitiesService
        audioService = serviceLocator.services[AudioService::class.java] as AudioService
        log = serviceLocator.services[Logger::class.java] as Logger
        // Removed again in destroyExperience.
        audioService!!.addVolumeChangeListener(audioVolumeChangeListener)

        // On a first attach the experience is selected from the library; on a reattach it already
        // runs and only the display mode is requested.
        if (!reattachRequested) {
            requestedDisplayMode = displayState
            // first throws NoSuchElementException when no library entry has this key and uid.
            val experience = appStateStore.state.library.experiences.first {
                it.key == arExperienceKey && it.uid == experienceUid
            }
            // For example a bundle asking for Ar, with previewFirst set and BACK_PLACE mode,
            // starts in Preview instead.
            if (requestedDisplayMode == DisplayMode.Ar && experience.previewFirst &&
                experienceMode == ExperienceMode.BACK_PLACE) {
                requestedDisplayMode = DisplayMode.Preview
            }
            appStateStore.dispatch(
                SelectExperienceAction(arExperienceKey, experienceUid, experienceMode, requestedDisplayMode)
            )
        } else {
            // Uses the mode stored by the ARCore callbacks or handleDisplayModeChanged before the
            // detach and attach.
            requestedDisplayMode = postReAttachDisplayMode
            appStateStore.dispatch(DisplayModeRequest(requestedDisplayMode))
        }

        // Kept so a reattach without any other request returns to the same mode.
        postReAttachDisplayMode = requestedDisplayMode
        arCoreRequired = requestedDisplayMode == DisplayMode.Ar
        // Read after the selection dispatch; it decides which scene-view layout is inflated below.
        arCoreAvailable = appStateStore.state.device.arCore.availability == ArCoreStatus.Available

        // Gives the store the current orientation before any handler reads it.
        appStateStore.dispatch(OrientationChangedAction(resources.configuration.orientation))

        DebugLog.smartAssert(appStateStore.state.experience != null)

        SceneInitializer(context!!)

        // The AR scene view is inflated only when ARCore was already available; otherwise the
        // object scene view is used and a later switch to Ar needs a relaunch.
        view.experience_scene_view_stub.layoutResource =
            if (arCoreAvailable) R.layout.ar_experience_scene_view
            else R.layout.object_experience_scene_view
        view.experience_scene_view_stub.inflate()

        // The layout's scene view must implement DebugInfoAttachable; the cast throws otherwise.
        val sceneView = view.findViewById<SceneView>(R.id.experience_scene_view).also {
            (it as DebugInfoAttachable).attachDebugInfo(DebugInfoOverlay(debug_info, it.scene), debug_container)
        }
        // Kept so destroyExperience can destroy it and the host setters can reach it later.
        experienceSceneView = sceneView
        (sceneView as? ArExperienceSceneView)?.frameUpdatedFinishedCallback = frameRenderedCallback
        (sceneView as? ArExperienceSceneView)?.setMaxFrameRate(maxFrameRate)
        // Applies host settings made before the view existed; setMaxFrameRate applies only to the
        // AR view.
        experienceSceneView!!.setRendererResolution(rendererWidth, rendererHeight)
        (experienceSceneView as? ObjectExperienceSceneView)?.frameUpdatedFinishedCallback = frameRenderedCallback

        // The debug container is shown only in snapshot builds with debug logging enabled.
        if (DebugLog.debugEnabled && DimenUtils.isTrue(BuildConfig.SNAPSHOT_BUILD)) {
            debug_container.visibility = View.VISIBLE
            build_info.text = getString(R.string.oath__build_info_format, "3.12.0", 1)
        } else {
            debug_container.visibility = View.GONE
        }

        userDefaultsManager = UserDefaultsManager(context!!)

        // The full UI is built when the experience flags allow it and the data override does not
        // turn it off.
        if (appStateStore.state.experience!!.flags.uiEnabled &&
            DimenUtils.isNotFalse(dataOverride?.uiEnabled)) {
            // Both callbacks record the AR requirement and the mode for the next reattach, then
            // show either the rationale or the install dialog.
            val arCoreSupportCallbacks = object : ArCoreSupportCallbacks {
                override fun requestArCoreSupportAndSwitchTo(displayMode: DisplayMode, arCoreRequired: Boolean) {
                    this@ARExperienceFragment.arCoreRequired = arCoreRequired
                    postReAttachDisplayMode = displayMode
                    showArCoreRationaleDialog()
                }

                override fun waitForArCoreSupportAndSwitchTo(displayMode: DisplayMode, arCoreRequired: Boolean) {
                    this@ARExperienceFragment.arCoreRequired = arCoreRequired
                    postReAttachDisplayMode = displayMode
                    showArCoreInstallationDialog()
                }
            }
            ArCoreFlowLayout(arCoreSupportCallbacks, ar_activity_container)
            ArCoreRationaleView(ar_activity_container)
        } else {
            // Without the UI there is no permission screen, so the camera status is reported and a
            // missing grant aborts setup with NoCameraPermissionException.
            val cameraStatus = PermissionsView.cameraStatus(activity!!, userDefaultsManager)
            appStateStore.dispatch(
                PermissionRequestAction(PermissionRequestAction.Permission.Camera, cameraStatus)
            )
            if (cameraStatus != AppState.PermissionState.Granted) {
                throw ExperienceException.NoCameraPermissionException()
            }
        }

        // tear the experience down when it finishes
        val finishRegistry = appStateStore.sagaRegistry
        // destroyExperience is subscribed with Priority.Last and completes the future so the
        // finish saga can end.
        DebugLog.smartAssert(
            finishRegistry.sagas.containsKey(ExperienceFinishSaga::class.java),
            "Can't find saga ${ExperienceFinishSaga::class.java.simpleName}"
        )
        subscriptions = subscriptions.combine(
            (finishRegistry.sagas[ExperienceFinishSaga::class.java] as ExperienceFinishSaga).subscribe(
                object : TriggerHandler<FinishTriggerAction> {
                    override fun requested(triggerAction: FinishTriggerAction, future: CompletableFuture<Unit>) {
                        destroyExperience()
                        future.complete(Unit)
                    }
                },
                SagaFactory.Priority.Last
            )
        )

        // Each select pairs a state selector with its handler; every registration goes into
        // subscriptions for disposal on teardown.
        subscriptions = subscriptions.combine(
            appStateStore.select({ it.experience?.details }, ::handleFragmentState)
        )
        subscriptions = subscriptions.combine(
            appStateStore.select({ it.errors.fatal }, ::handleFatalErrors)
        )
        subscriptions = subscriptions.combine(
            appStateStore.select({ it.errors.minor }, ::handleMinorErrors)
        )
        subscriptions = subscriptions.combine(
            appStateStore.select({ it.experience?.details?.backRequested }, ::handleOverlappingFragmentBackRequested)
        )
        subscriptions = subscriptions.combine(
            appStateStore.select({ it.device.screen.orientation }, ::handleDisplayOrientationChanged)
        )
        subscriptions = subscriptions.combine(
            appStateStore.select({ it.experience?.capture }, ::handleCaptureChanged)
        )
        subscriptions = subscriptions.combine(
            appStateStore.select({ it.experience!!.displayMode }, ::handleDisplayModeChanged)
        )
        subscriptions = subscriptions.combine(
            appStateStore.select({ it.device.screen.safeDisplayInsets }, ::handleDisplayCutoutChanged)
        )
        subscriptions = subscriptions.combine(
            appStateStore.select({ it.paused }, ::handlePausedChanged)
        )
        subscriptions = subscriptions.combine(
            appStateStore.select({ it.device.arCore.availability }, ::handleArCoreStatusChanged)
        )
        subscriptions = subscriptions.combine(
            appStateStore.select({ it.device.permissions }, ::handlePermissionsChanged)
        )
        // Share URL requests reuse startShare with the intent carried by the action.
        subscriptions = subscriptions.combine(
            appStateStore.addSideEffect(
                { _, action ->
                    DebugLog.smartAssert(action is ShareUrlAction)
                    val shareUrlAction = action as ShareUrlAction
                    this.startShare(
                        shareUrlAction.shareUrlIntent,
                        R.string.oath__share_url,
                        ARShareType.url
                    )
                },
                ShareUrlAction::class
            )
        )
        subscriptions = subscriptions.combine(
            // unless the failure is silent, log it and offer to fall back to the first loaded object
            appStateStore.addSideEffect(
                { _, action ->
                    DebugLog.smartAssert(action is ObjectRenderErrorAction)
                    // A silent failure is ignored; otherwise the user can accept to fall back to
                    // the first object that loaded.
                    val renderErrorAction = action as ObjectRenderErrorAction
                    if (!renderErrorAction.silent) {
                        log.log("Unable to render selected object: ${renderErrorAction.error.localizedMessage}")

                        val errorMessage =
                            getString(R.string.oath__unable_to_render_selected_object)

                        showAlertDialog(
                            errorMessage,
                            onPositive = { selectFirstSuccessfullyLoadedObject() }
                        )
                    }
                },
                ObjectRenderErrorAction::class
            )
        )
        // With overlay details present, back shows the overlay; otherwise it exits the experience.
        subscriptions = subscriptions.combine(
            appStateStore.addSideEffect(
                { _, action ->
                    DebugLog.smartAssert(action is BackPressedAction)
                    if (appStateStore.state.experience!!.details != null) {
                        appStateStore.dispatch(ShowOverlayAction())
                    } else {
                        exitExperience()
                    }
                },
                BackPressedAction::class
            )
        )
        // Detaching and attaching rebuilds the view: onDestroyView then tears down directly and
        // onViewCreated reuses postReAttachDisplayMode.
        subscriptions = subscriptions.combine(
            appStateStore.addSideEffect(
                { _, action ->
                    DebugLog.smartAssert(action is ExperienceReattachAction)

                    // detach and attach this fragment to rebuild its view
                    reattachRequested = true

                    activity!!.supportFragmentManager.beginTransaction()
                        .detach(this).attach(this).commit()

                },
                ExperienceReattachAction::class
            )
        )

        val startingScreen = appStateStore.state.device.screen.orientation

        // These calls bring the new view in line with the state present at creation, including
        // dialogs and cutout padding.
        refreshDisplayLayout()

        handleDisplayModeChanged(appStateStore.state.experience!!.displayMode)
        handleDisplayCutoutChanged(appStateStore.state.device.screen.safeDisplayInsets)
        // Unknown as the old status lets install prompts show without triggering a relaunch.
        handleArCoreStatusChanged(
            ArCoreStatus.Unknown,
            appStateStore.state.device.arCore.availability
        )

        // Reattach handling is finished, so the next view creation is a normal one unless
        // requested again.
        reattachRequested = false
        postReAttachDisplayMode = DisplayMode.Ar

        // The index is bounds-checked and the UID is looked up afterwards; with both set, both
        // selections are dispatched and the UID one is dispatched last.
        dataOverride?.let { overrideOptions ->

            val objects = appStateStore.state.experience!!.objects
            overrideOptions.selectedCarouselIndex?.let { selectedCarouselIndex ->
                if (selectedCarouselIndex >= 0 && selectedCarouselIndex < objects.size)
                    appStateStore.dispatch(SelectCarouselItemAction(objects[selectedCarouselIndex]))
            }

            overrideOptions.selectedCarouselObjectUID?.let { selectedCarouselUid ->
                objects
                    .firstOrNull { it.uid == selectedCarouselUid }
                    ?.let {
                        appStateStore.dispatch(SelectCarouselItemAction(it))
                    }
            }
        }

        // Applies a value set through setAugmentedRealityEnabled before initialization.
        appStateStore.dispatch(AugmentedRealityToggleAction( augmentedRealityEnabled ))

        // The public getters work from here on, and the host learns that it may call them.
        initialized = true
        onInitializedCallback?.let { it() }
    }

    // Note: We still want this to work when the view is detached
    internal fun destroyExperience() {

        // Guards against the second call that can come from onDestroyView and the finish saga.
        if (cleanedUp)
            return

        cleanedUp = true

        // remove all listeners
        if (::subscriptions.isInitialized) subscriptions.dispose()

        // dismiss dialogs
        errorDialog?.dismiss()
        // Each dialog is dismissed and its reference cleared so the show methods can build it
        // again for a new view.
        errorDialog = null

        arCoreRationaleDialog?.dismiss()
        arCoreRationaleDialog = null

        arCoreInstallationDialog?.dismiss()
        arCoreInstallationDialog = null

        // tear down the scene view
        experienceSceneView?.destroy()
        // The container can already be gone when this runs after the view is detached, hence the
        // safe call.
        ar_activity_container?.removeView(experienceSceneView)
        experienceSceneView = null

        // Releases rendering resources shared by scene views, not only this view's.
        SceneView.destroyAllResources()

        // Undoes the listener added in onViewCreated and drops the service reference.
        audioService?.removeVolumeChangeListener(audioVolumeChangeListener)
        audioService = null


    }

    // Examples: with preview not allowed, the experience exits; in Ar with BACK_PLACE, Preview is
    // requested; in Ar with another mode, it exits; outside Ar, nothing changes.
    private fun handleArCoreUnavailable() {

        // If ARCore is not available, we have two options in a AR experience:
        // - switch to preview mode, if and only if the experience has been configured to
        //   allow this
        // - close the AR Experience
        if (appStateStore.state.experience == null ||
                !appStateStore.state.experience!!.flags.previewAllowed) {
            exitExperience()
            return
        }

        val experience = appStateStore.state.experience!!

        if (experience.displayMode == DisplayMode.Ar) {
            if (experience.experienceMode == ExperienceMode.BACK_PLACE) {
                appStateStore.dispatch(
                    DisplayModeRequest(
                        DisplayMode.Preview,
                        true
                    )
                )
            } else {
                exitExperience()
            }
        }
    }

    // Shows a non-cancelable dialog with an indeterminate progress bar; its only button cancels,
    // which clears the restart flag and falls back to preview or exit.
    private fun showArCoreInstallationDialog() {

        // don't recreate the dialog
        if (arCoreInstallationDialog != null) {
            return
        }

        // The relaunch on reaching Available depends on this flag.
        restartAfterArCoreInstall = true

        val onCancel = {
            arCoreInstallationDialog = null
            // make sure we don't restart the experience even if we successfully install
            restartAfterArCoreInstall = false
            handleArCoreUnavailable()
        }
        val builder = AlertDialog.Builder(context!!)
        builder.setMessage(R.string.oath__arcore_installation)
        builder.setCancelable(false)
        builder.setNegativeButton(
            R.string.oath__cancel_caps,
            DialogCancelListener(onCancel)
        )
        val rview = ProgressBar(context!!)
        rview.isIndeterminate = true
        builder.setView(rview)
        // Create the alert dialog
        val alertDialog = builder.create()
        alertDialog.show()

        // Buttons exist only after show, so the caps style is changed here.
        val cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        cancelButton?.isAllCaps = false

        arCoreInstallationDialog = alertDialog
    }

    // Continue asks ARCore to install and marks the experience for restart; Cancel falls back
    // through handleArCoreUnavailable.
    private fun showArCoreRationaleDialog() {

        // don't recreate the dialog
        if (arCoreRationaleDialog != null) {
            return
        }

        val message = this.resources.getString(R.string.oath__arcore_required)

        arCoreRationaleDialog = showAlertDialog(
            message, false,
            // act on positive
            {
                arCoreRationaleDialog = null
                restartAfterArCoreInstall = true

                requestArCoreSupport()

            },
            // positive text
            R.string.oath__continue_caps,
            // act on negative
            {
                arCoreRationaleDialog = null
                handleArCoreUnavailable()
            },
            // negative text
            R.string.oath__cancel_caps,
            null
        )

    }

    // Removing pending callbacks first keeps at most one poll queued, whether called from onResume
    // or from the runnable itself.
    private fun pollArCoreStatus() {

        mainHandler.removeCallbacks(pollRunnable)

        // re-check the ArCore status every 200 ms while it is in one of these states
        when (deviceCapabilitiesService.checkArCoreStatus().ordinal) {
            3, 4 -> mainHandler.postDelayed(pollRunnable, 200)
        }
    }

    /**
     * Get a list of carousel items
     *
     * @throws ExperienceException.ExperienceNotInitializedException
     *
     * @return the [ARCarouselItem] that make up the carousel for this experience.
     */
    @Throws(ExperienceException.ExperienceNotInitializedException::class)
    fun getCarouselItems(): List<ARCarouselItem>
    {
        // Builds the list once from the experience objects; each item's future completes with the
        // loaded image or fails, with DownloadError when the entity has no asset or load returns
        // null.
        AndroidPreconditions.checkUiThread()

        if(!initialized)
            throw ExperienceException.ExperienceNotInitializedException()

        if(carouselItems == null)
        {
            val objects = appStateStore.state.experience!!.objects

            val itemList = objects.map { entity ->
                val resultFuture = CompletableFuture<ImageResult>()

                val assetFuture = entity.asset?.load()
                if (assetFuture == null) {
                    resultFuture.completeExceptionally(
                        ExperienceException.DownloadError("Image could not be downloaded")
                    )
                } else {
                    // The asset's result or failure is forwarded, so hosts only see resultFuture.
                    assetFuture.thenAccept {
                        resultFuture.complete(ImageResult(entity, it))
                    }.exceptionally {
                        resultFuture.completeExceptionally(it)
                        null
                    }
                }

                ARCarouselItem(entity.uid, entity.title, entity.subtitle, entity.description,
                    resultFuture)
            }
            carouselItems = itemList
        }

        return carouselItems!!
    }

    /**
     * Gets the selected index of the carousel
     *
     * @throws ExperienceException.ExperienceNotInitializedException
     *
     * @return Returns the index of the selected object, or -1 if no object is selected.
     */
    @Throws(ExperienceException.ExperienceNotInitializedException::class)
    fun getSelectedCarouselIndex(): Int {
        // For example with objects [a, b, c] and b selected this returns 1; with nothing selected
        // it returns -1.
        AndroidPreconditions.checkUiThread()

        if(!initialized)
            throw ExperienceException.ExperienceNotInitializedException()

        val carouselObjects = appStateStore.state.experience!!.objects

        val selectedObject = appStateStore.state.experience!!.selectedObject

        return if(selectedObject != null) {
            val selectedIndex = carouselObjects.indexOf(selectedObject)
            DebugLog.smartAssert(selectedIndex >= 0)
            selectedIndex
        } else {
            -1
        }
    }

    /**
     * Reads the pixels of the current experience view into a ByteBuffer.
     * This method must be called on the main thread.
     *
     * @param buffer The ByteBuffer to fill with the image
     *
     * @return Returns the [CompletableFuture] with the ByteBuffer holding the image data.
     */
    fun readPixelsIntoBuffer(buffer: ByteBuffer): CompletableFuture<ByteBuffer> {

        // The scene view and its renderer must exist, otherwise the !! below throws.
        AndroidPreconditions.checkUiThread()

        DebugLog.smartAssert(appStateStore.state.experience != null)
        val renderer = experienceSceneView!!.renderer!!

        return renderer.readPixelsIntoBuffer(buffer)

    }

    /**
     * Given an index, this method sets the selected carousel item.
     *
     * This method must be called on the main thread.
     *
     * @throws ExperienceException.ExperienceNotInitializedException
     */
    @Throws(ExperienceException.ExperienceNotInitializedException::class)
    fun selectCarouselItem(index: Int) {

        // An out-of-range index is ignored; a valid one dispatches the selection of that object.
        AndroidPreconditions.checkUiThread()

        if(!initialized)
            throw ExperienceException.ExperienceNotInitializedException()

        val carouselObjects = appStateStore.state.experience!!.objects

        if(index < 0 || index >= carouselObjects.size)
            return

        appStateStore.dispatch(SelectCarouselItemAction(carouselObjects[index]))

    }

    /**
     * Enable or disable augmented reality for this fragment.
     * The default value is true.
     */
    fun setAugmentedRealityEnabled(enabled: Boolean) {

        // The value is always stored; before initialization it is dispatched at the end of
        // onViewCreated instead.
        AndroidPreconditions.checkUiThread()

        augmentedRealityEnabled = enabled

        if(!initialized)
            return

        appStateStore.dispatch(AugmentedRealityToggleAction( enabled ))

    }

    /**
     * Sets the function to call after each rendered frame
     * @param frameRenderedCallback the function to call after each rendered
     * frame
     */
    fun setFrameRenderedCallback(frameRenderedCallback: (() -> Unit)?) {
        // Stored for views created later and applied at once to whichever scene view type exists.
        this.frameRenderedCallback = frameRenderedCallback
        (experienceSceneView as? ArExperienceSceneView)?.let {
            it.frameUpdatedFinishedCallback = frameRenderedCallback
        }
        (experienceSceneView as? ObjectExperienceSceneView)?.let {
            it.frameUpdatedFinishedCallback = this.frameRenderedCallback
        }
    }

    /**
     * Sets the maximum framerate of the AR scene view
     */
    fun setMaxFramerate(framerate: Int) {
        // Only the AR scene view has a frame-rate cap; the object view ignores it.
        this.maxFrameRate = framerate
        (experienceSceneView as? ArExperienceSceneView)?.setMaxFrameRate(framerate)
    }

    /**
     * Sets a listener to be called when the experience exits
     */
    fun setOnExitCallback(onExitCallback: (() -> Unit)?) {
        // Pass null to stop notifications.
        this.onExitCallback = onExitCallback
    }

    /**
     * Sets a listener to be called when the experience initializes
     */
    fun setOnInitializedCallback(onInitialized: () -> Unit) {
        // Set it before the view is created to be told when setup completes.
        this.onInitializedCallback = onInitialized
    }

    /**
     * Sets custom values for rendering resolution.
     */
    fun setRendererResolution(width: Int, height: Int) {
        // Stored for views created later and applied at once to an existing one.
        this.rendererWidth = width
        this.rendererHeight = height
        experienceSceneView?.setRendererResolution(width, height)
    }

    // Runs on orientation changes: brings the overlay fragment view forward, rebuilds showing
    // dialogs, drops an install dialog that is no longer showing, and reapplies cutout adaptation.
    private fun refreshDisplayLayout() {

        if (appStateStore.state.experience!!.details != null) {
            webViewFragment.view?.bringToFront()
        }

        // Rebuilding requires clearing the reference first, since the show method returns early
        // while one exists.
        arCoreRationaleDialog?.takeIf { it.isShowing }?.let {
            it.dismiss()
            arCoreRationaleDialog = null
            showArCoreRationaleDialog()
        }

        arCoreInstallationDialog?.takeIf { it.isShowing }?.let {
            it.dismiss()
            arCoreInstallationDialog = null
            showArCoreInstallationDialog()
        }

        arCoreInstallationDialog?.takeIf { !it.isShowing }?.let {
            it.dismiss()
            arCoreInstallationDialog = null
        }

        adaptToDisplayCutout(adaptToDisplayCutout)
    }

    // Each error replaces the previous dialog, so only the last one in the queue stays visible;
    // its button exits the experience. No negative button is added since no negative action is
    // given.
    private fun handleFatalErrors(errors: PriorityQueue<AppState.Errors.Error>) {

        val errorList = errors.toList()

        for (error in errorList) {

            errorDialog?.dismiss()

            val message = getString(error.message)

            errorDialog = showAlertDialog(message, false,
                {
                    errorDialog?.dismiss()
                    exitExperience()
                }, R.string.oath__fatal_error_button,
                null, R.string.oath__cancel_caps,
                        null
            )

        }

        // Clears the handled errors; an empty queue dispatches nothing.
        if(errorList.isNotEmpty()) {
            appStateStore.dispatch(ExperienceErrorsDismissedAction())
        }
    }

    /**
     * Toggle whether we adapt the display to the display cutout (the notch).
     */
    internal fun adaptToDisplayCutout(adaptToDisplayCutout: Boolean) {

        // Turning adaptation on adds the listener once; turning it off removes it and resets the
        // safe insets to a zero rect.
        this.adaptToDisplayCutout = adaptToDisplayCutout

        if(adaptToDisplayCutout) {
            if(!displayCutoutListenerAdded) {
                debug_container.viewTreeObserver.addOnGlobalLayoutListener(displayCutoutListener)
                displayCutoutListenerAdded = true
            }
        } else {
            debug_container.viewTreeObserver.removeOnGlobalLayoutListener(displayCutoutListener)
            displayCutoutListenerAdded = false
            // reset the state if we're no longer adapting to the cutout
            appStateStore.dispatch(DisplayCutoutChangedAction(Rect(0, 0, 0, 0)))
        }

    }

    // Each minor error is logged and shown as a short toast, then the queue is cleared.
    private fun handleMinorErrors(errors: PriorityQueue<AppState.Errors.Error>) {

        val errorList = errors.toList()

        for (error in errorList) {

            log.log(getString(error.message))

            Toast.makeText(context!!, error.message, Toast.LENGTH_SHORT).show()

        }

        if(errorList.isNotEmpty()) {
            appStateStore.dispatch(MinorErrorsDismissedAction())
        }

    }

    // The chooser reports the picked target through a broadcast to ShareReceiver carrying the
    // share type and any shared text; with request code 0 and FLAG_UPDATE_CURRENT the same
    // PendingIntent is reused and its extras replaced on each share.
    private fun startShare(shareIntent: Intent, @StringRes title: Int, shareType: ARShareType) {

        val appContext = serviceLocator.services[Context::class.java] as Context

        // the receiver is notified with the share type once the user picks a target
        val sharedIntent = Intent(appContext, ShareReceiver::class.java)

        sharedIntent.putExtra("share_type", shareType.asString())
        if (shareIntent.hasExtra(Intent.EXTRA_TEXT)) {
            val extras = shareIntent.extras!!
            val text = extras[Intent.EXTRA_TEXT]
            sharedIntent.putExtra(Intent.EXTRA_TEXT, text as String)
        }

        val pendingIntent = PendingIntent.getBroadcast(
            appContext, 0, sharedIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // When no activity can handle the intent, nothing is started and no feedback is given.
        if (shareIntent.resolveActivity(activity!!.packageManager) != null) {
            startActivity(Intent.createChooser(shareIntent, resources.getString(title),
                pendingIntent.intentSender))
        }

    }

    /**
     * Exit the current AR Experience
     *
     * Marks the experience as exited and calls the onExitCallback.
     */
    fun exitExperience() {

        // Nothing is torn down here; the finish follows once the store reports paused, or through
        // onDestroyView.
        exitRequested = true

        onExitCallback?.invoke()

    }

    // Always adds a positive button; a negative button appears only when onNegative is given. The
    // dialog is shown before it returns, so callers can keep it for later dismissal.
    private fun showAlertDialog(message: String, cancelable: Boolean = false,
                        onPositive: (() -> Unit)? = null, @StringRes positiveTextId: Int = R.string.oath__ok_caps,
                        onNegative: (() -> Unit)? = null, @StringRes negativeTextId: Int = R.string.oath__cancel_caps,
                        @StringRes alertTitleId: Int? = null
    ): AlertDialog {

        val positiveButton: String = resources.getString(positiveTextId)
        val negativeButton: String = resources.getString(negativeTextId)
        val alertTitle: String? =
            alertTitleId?.let {
                resources.getString(it)
            }
        val builder = AlertDialog.Builder(context!!)

        alertTitle?.let {
            builder.setTitle(it)
        }

        builder.setMessage(message)

        builder.setCancelable(cancelable)

        // Positive Button
        builder.setPositiveButton(
            positiveButton,
            AlertButtonListener(alertTitle, message, cancelable, positiveButton,
                onPositive, onNegative, negativeButton
            )
        )

        // Negative Button
        if (onNegative != null) {
            builder.setNegativeButton(
                negativeButton,
                AlertNegativeListener(onNegative)
            )
        }

        // Create the alert dialog
        val alertDialog = builder.create()
        alertDialog.show()

        // getButton returns null before show, so this must follow it.
        val okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        okButton?.isAllCaps = false

        val cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        cancelButton?.isAllCaps = false

        return alertDialog
    }

    // A null rect is ignored; before Android P the padding is left unchanged.
    private fun handleDisplayCutoutChanged(displayCutout: Rect?) {

        displayCutout?.let {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                debug_container.setPadding(it.left, it.top, it.right, it.bottom)

            }

        }

    }

    // The scene view type is fixed when the view is created, so switching to Ar from an object
    // view requires ARCore to be available now and relaunches with the requested mode.
    private fun handleDisplayModeChanged(mode: DisplayMode) {

        // AR was requested but the scene view was set up without ArCore
        if(mode == DisplayMode.Ar && !arCoreAvailable)
            if(appStateStore.state.device.arCore.availability == ArCoreStatus.Available) {
                // ArCore is available now, so relaunch the experience in the requested mode
                postReAttachDisplayMode = mode
                appStateStore.dispatch(RelaunchTriggerAction())
            }

    }

    // Keys under which the host passes experience details in the fragment arguments.
    companion object {

        /**
         * Experience ID for the fragments Bundle
         */
        const val AR_EXPERIENCE_KEY = "AR_EXPERIENCE_KEY"

        /**
         * Experience UID for the fragments Bundle
         */
        const val AR_EXPERIENCE_UID_KEY = "AR_EXPERIENCE_UID_KEY"

        /**
         * Experience mode for the fragments Bundle
         */
        const val AR_EXPERIENCE_MODE_KEY = "AR_EXPERIENCE_MODE_KEY"
        /**
         * The starting DisplayMode for the fragments Bundle
         */
        const val AR_EXPERIENCE_DISPLAYSTATE_KEY = "AR_EXPERIENCE_DISPLAYSTATE_KEY"
        /**
         * Optional; its value must be an ARExperienceDataOverride to take effect.
         */
        const val AR_EXPERIENCE_DATAOVERRIDE_KEY = "AR_EXPERIENCE_DATAOVERRIDE_KEY"
        /**
         * Assigned in onViewCreated from the host package name; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var FILE_PROVIDER_AUTHORITY :String
            private set
    }

}
