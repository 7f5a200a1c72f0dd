/*
 * Hosts an ARCore session inside a Sceneform view and keeps a shared app state store in step with
 * what the camera sees. The constructor subscribes to store slices (mode, camera permission,
 * display state, ARCore status, pause, orientation) and to the finish and relaunch sagas. It then
 * wires mode-specific controllers into the frame listener list. Each scene update smooths camera
 * motion and checks plane, face and light status against the store, dispatching only on change,
 * then calls frame listeners in insertion order. startSession builds and configures a session once
 * per mode, and destroy unwinds listeners, subscriptions and the executor before pausing.
 */
package com.mellabex.arsdk.ui.views.sceneview

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Size
import android.view.HapticFeedbackConstants
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.google.ar.core.AugmentedFace
import com.google.ar.core.Config
import com.google.ar.core.Plane
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import com.google.ar.core.exceptions.SessionPausedException
import com.google.ar.core.exceptions.UnavailableException
import com.google.ar.sceneform.ArSceneView
import com.google.ar.sceneform.Scene
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.EngineInstance
import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.BackPlaceController
import com.mellabex.arsdk.core.CameraMovementAction
import com.mellabex.arsdk.core.CameraSessionManager
import com.mellabex.arsdk.core.ControllerContext
import com.mellabex.arsdk.core.DebugInfoAttachable
import com.mellabex.arsdk.core.DebugInfoAttachable.FrameUpdateListener
import com.mellabex.arsdk.core.DebugInfoAttachable.HitTestListener
import com.mellabex.arsdk.core.DebugInfoOverlay
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.DisplayOrientationHelper
import com.mellabex.arsdk.core.ExperienceFinishSaga
import com.mellabex.arsdk.core.ExperienceMode
import com.mellabex.arsdk.core.ExperienceRelaunchSaga
import com.mellabex.arsdk.core.ExperienceSceneTracker
import com.mellabex.arsdk.core.FaceController
import com.mellabex.arsdk.core.FaceTrackingAction
import com.mellabex.arsdk.core.FaceTrackingState
import com.mellabex.arsdk.core.FinishTriggerAction
import com.mellabex.arsdk.core.GestureController
import com.mellabex.arsdk.core.LightEstimationState
import com.mellabex.arsdk.core.Logger
import com.mellabex.arsdk.core.NodePlacedAction
import com.mellabex.arsdk.core.PlacementTracker
import com.mellabex.arsdk.core.PlaneTrackingAction
import com.mellabex.arsdk.core.PlaneTrackingState
import com.mellabex.arsdk.core.RelaunchTriggerAction
import com.mellabex.arsdk.core.RequestCameraPermissionAction
import com.mellabex.arsdk.core.SceneDataSink
import com.mellabex.arsdk.core.SceneDataSource
import com.mellabex.arsdk.core.SceneTicker
import com.mellabex.arsdk.core.SetStatusAction
import com.mellabex.arsdk.core.Store
import com.mellabex.arsdk.core.Subscription
import com.mellabex.arsdk.core.SurfaceSizeAction
import com.mellabex.arsdk.core.TriggerHandler
import com.mellabex.arsdk.core.subscribe
import com.mellabex.arsdk.api.metrics.AREventType
import com.mellabex.arsdk.api.metrics.ARMetrics
import com.mellabex.arsdk.exceptions.ARSessionException
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors

/**
 * Drives the AR scene for one experience. Everything is wired in init, which reads the experience
 * with !!, so the store must already hold an experience when the view is constructed.
 */
@TargetApi(Build.VERSION_CODES.N)
class ArExperienceSceneView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null
) : ArSceneView(context, attrs), DebugInfoAttachable {

    /**
     * Mode of the session currently configured. It is null until startSession succeeds and is
     * reset to null in destroy; startSession compares against it to skip repeated calls for the
     * same mode.
     */
    private var experienceMode: ExperienceMode? = null

    private val container = DebugLog.serviceLocator()

    /**
     * Resolved lazily from the service locator with an unchecked cast; the first access happens in
     * init.
     */
    private val appStateStore by lazy {
        container.services[Store::class.java] as Store<AppState>
    }

    private val logger: Logger = (container.services[Logger::class.java] as Logger).let {
        it.withTag(ArExperienceSceneView::class.java.simpleName)
    }

    /**
     * Called in insertion order on every scene update, after the store has been checked; the order
     * is fixed by init and handleDisplayOrientationChanged.
     */
    private val frameUpdateListeners: MutableList<FrameUpdateListener> = mutableListOf()

    /**
     * Receive each peek touch of the scene; only filled in BACK_PLACE mode.
     */
    private val hitTestListeners: MutableList<HitTestListener> = mutableListOf()

    /**
     * Single thread, so pauseAsync and resumeAsync calls run one at a time in the order
     * handlePausedChanged submits them.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Invoked after every frame listener has run, and only on updates where the store holds an
     * experience.
     */
    internal var frameUpdatedFinishedCallback: (() -> Unit)? = null

    /**
     * Mirrors whether the session was last asked to pause. It starts true, so a first unpaused
     * state triggers a resume and a first paused one does nothing.
     */
    private var paused = true

    /**
     * One entry per plane seen. PlaneTracking is a plain class, so the set compares entries by
     * identity; syncPlaneTrackings avoids duplicates by matching on the plane instead.
     */
    private val planeTrackings: MutableSet<PlaneTracking> = mutableSetOf()

    /**
     * Advanced once per scene update and handed to the debug overlay.
     */
    private var sceneLightEstimator = SceneTicker(scene)

    /**
     * Forwards every peek touch unchanged to the hit test listeners, in the order they were added.
     */
    private val peekTouchListener = Scene.OnPeekTouchListener { hitTestResult, motionEvent ->
        hitTestListeners.forEach { it.onPeekTouch(hitTestResult, motionEvent) }
    }

    /**
     * Runs once per scene frame. Camera, plane, face and light checks run only while the store
     * holds an experience. Each check compares its fresh value with the store and dispatches only
     * on a difference, so the store sees one action per transition rather than one per frame.
     */
    private val updateListener = Scene.OnUpdateListener {

        sceneLightEstimator.update()

        debugInfoView?.update(sceneLightEstimator)

        // Only present after attachDebugInfo; refreshes the debug labels on each frame.
        debugContainer?.apply {
            findViewById<Button>(R.id.lighting_button).apply {
                text = "Light estimation: ${isLightEstimationEnabled}"
            }

            findViewById<TextView>(R.id.light_estimation_mode).apply {
                text = "Environmental HDR estimation: ${isEnvironmentalHdrLightingAvailable}"
            }

            findViewById<Button>(R.id.sunlight_button).apply {
                text = "Sun: ${scene.sunlight!!.isEnabled}"
            }

            findViewById<Button>(R.id.light_direction_estimation).apply {
                text = "Light direction estimation: ${isLightDirectionUpdateEnabled}"
            }

            findViewById<Button>(R.id.object_lights_toggle).apply {
                text = "Object lights: ${initialized}"
            }
        }

        // Captured once so every light check below reads the same frame, which may be null.
        val frame = arFrame
        appStateStore.state.experience?.also { experience ->

            val cameraPos = scene.camera.worldPosition
            lastCameraPosition?.let { lastPosition ->

                val delta = Vector3.subtract(cameraPos, lastPosition)
                val length = delta.length()

                // Exponential moving average of per-frame camera travel: each frame keeps 95% of
                // the old value and adds 5% of the new step. A steady 0.1 step starting from rest
                // gives 0.005 after one frame.
                val smoothing = 0.95f
                cameraMotionAmount = (1 - smoothing) * length + cameraMotionAmount * smoothing

                // One-shot: the event is logged the first time the camera is more than 0.02 world
                // units from where tracking started, and never again for this view.
                if (!cameraMovementSufficient) {
                    val totalMovement = Vector3.subtract(startCameraPosition, cameraPos).length()
                    if (totalMovement > 0.02) {
                        ARMetrics.logEvent(
                            AREventType.arCameraMovementSufficient, userInteraction = false
                        )
                        cameraMovementSufficient = true
                    }
                }

                // Hysteresis: moving starts above 0.0030 and stops only at or below 0.0018, so
                // noise near one threshold does not flip the state. With no motion the average
                // shrinks by 0.95 per frame, so from 0.0030 it takes 10 frames to reach 0.0018.
                if (cameraMotionAmount > 0.0030f && !experience.cameraMoving) {
                    appStateStore.dispatch(CameraMovementAction(true))
                }

                if (cameraMotionAmount <= 0.0018f && experience.cameraMoving) {
                    appStateStore.dispatch(CameraMovementAction(cameraMoving = false))
                }
            } ?: run {
                if (cameraPos != Vector3(0f, 0f, 0f)) {
                    startCameraPosition = cameraPos
                }
            }

            // Movement tracking starts only once a start position exists. Until then
            // lastCameraPosition stays null and the branch above keeps retrying.
            startCameraPosition?.also {
                lastCameraPosition = cameraPos
            }

            val state = experience.state

            // Check Plane
            syncPlaneTrackings()

            // syncPlaneTrackings has just run, so every plane returned here has an entry; the !!
            // lookup below depends on that.
            session?.also { session ->
                var currentPlaneTracking = PlaneTrackingState.NotTracking
                // The labelled run lets the loop stop at the first tracking plane. Planes after it
                // are not visited this frame, so their lastTrackingState and found event wait for
                // a later frame.
                run findTrackingPlane@{

                    val planes = session.getAllTrackables(Plane::class.java)

                    planes.forEach { plane ->

                        val planeTracking = planeTrackings.firstOrNull { tracking -> tracking.plane == plane }!!
                        // arPlaneFound is logged on each change into TRACKING, including a plane
                        // that was lost and found again. New entries start as STOPPED, so the
                        // first tracking frame counts.
                        if (plane.trackingState == TrackingState.TRACKING &&
                            plane.trackingState != planeTracking.lastTrackingState
                        ) {
                            ARMetrics.logEvent(
                                AREventType.arPlaneFound, true, extraParams = mapOf("ar_plane_uuid" to planeTracking.metricsUUID)
                            )
                        }
                        planeTracking.lastTrackingState = plane.trackingState

                        if (plane.trackingState == TrackingState.TRACKING) {
                            currentPlaneTracking = PlaneTrackingState.Tracking
                            return@findTrackingPlane
                        }
                    }
                }

                // Both branches dispatch the new state. The haptic tap is skipped only when
                // leaving Undefined, so the first result after start is silent.
                if (currentPlaneTracking != state.planeTracking) {
                    if (state.planeTracking != PlaneTrackingState.Undefined) {
                        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                        appStateStore.dispatch(
                            PlaneTrackingAction(
                                currentPlaneTracking
                            )
                        )
                    } else {
                        appStateStore.dispatch(
                            PlaneTrackingAction(
                                currentPlaneTracking
                            )
                        )
                    }
                }
            }

            // Check face
            session?.also {  session ->
                var faceTracking = FaceTrackingState.NotTracking
                val faces = session.getAllTrackables(AugmentedFace::class.java)
                // return@forEach only ends the lambda for this face, so every face is still
                // visited. The result is the same because the state only ever moves to Tracking.
                faces.forEach {
                    if (it.trackingState == TrackingState.TRACKING) {
                        faceTracking = FaceTrackingState.Tracking
                        return@forEach
                    }
                }

                if (faceTracking != state.faceTracking) {
                    appStateStore.dispatch(FaceTrackingAction(faceTracking))
                }
            }

            // Check lighting
            var lightTracking = state.lightEstimation
            // The branch depends on flags set by startSession. HDR mode reads main light
            // intensity, disabled estimation forces Undefined, and otherwise ambient pixel
            // intensity is used.
            if (isEnvironmentalHdrLightingAvailable) {
                frame?.also { frame ->
                    frame.lightEstimate?.also { lightEstimate ->
                        lightEstimate.environmentalHdrMainLightIntensity?.also { lightIntensity ->
                            // for lower light scenarios we set a threshold based on main light intensity
                            val maxLightColor: Float = Math.max(
                                1f, Math.max(
                                    lightIntensity[0], Math.max(
                                        lightIntensity[1], lightIntensity[2]
                                    )
                                )
                            )
                            // A band with a gap: below 1.3 is low, above 1.8 is acceptable, and
                            // values in between keep the current state. The max is floored at 1,
                            // so channels of 0.4, 0.6 and 0.9 give 1 and count as low light.
                            if (state.lightEstimation != LightEstimationState.LowLight && maxLightColor < 1.3) {
                                lightTracking = LightEstimationState.LowLight
                            }
                            if (state.lightEstimation != LightEstimationState.AcceptableLight && maxLightColor > 1.8f) {
                                lightTracking = LightEstimationState.AcceptableLight
                            }
                        }
                    }
                }
            } else if (!isLightEstimationEnabled) {
                if (state.lightEstimation != LightEstimationState.Undefined) {
                    lightTracking = LightEstimationState.Undefined
                }
            } else {
                // Same gap rule on ambient pixel intensity: under 0.1 is low, over 0.3 is
                // acceptable, and 0.2 leaves the state as it was.
                frame?.also { frame ->
                    frame.lightEstimate?.also { light ->
                        if (state.lightEstimation != LightEstimationState.LowLight && light.pixelIntensity < 0.1) {
                            lightTracking = LightEstimationState.LowLight
                        }
                        if (state.lightEstimation != LightEstimationState.AcceptableLight && light.pixelIntensity > 0.3) {
                            lightTracking = LightEstimationState.AcceptableLight
                        }
                    }
                }
            }

            if (lightTracking != state.lightEstimation) {
                appStateStore.dispatch(
                    SetStatusAction(
                        lightTracking
                    )
                )
            }

            // Tell all listeners that the frame is updated
            frameUpdateListeners.forEach { it.onFrameUpdated() }
            frameUpdatedFinishedCallback?.invoke()
        }
    }

    /**
     * Camera motion state, read and written only by the update listener; startCameraPosition stays
     * null until a non-origin pose arrives.
     */
    private var startCameraPosition: Vector3? = null
    private var lastCameraPosition: Vector3? = null
    private var cameraMotionAmount = 0f
    private var cameraMovementSufficient = false

    private var debugInfoView: DebugInfoOverlay? = null
    private var debugContainer: FrameLayout? = null

    private lateinit var subscription: Subscription
    private var gestureController: GestureController? = null
    private var placementTracker: PlacementTracker? = null
    private lateinit var displayOrientationHelper: DisplayOrientationHelper
    private lateinit var cameraSessionManager: CameraSessionManager
    /**
     * Set as the last step of init.
     */
    private var initialized = false

    init {
        // Every store and saga subscription is collected here, so destroy can drop them all with
        // one unsubscribe.
        subscription = appStateStore.observe({ it.experience!!.experienceMode }, ::handleExperienceModeChanged)
        subscription += appStateStore.observe({ it.device.permissions.camera }, ::handleCameraPermissionChanged)
        subscription += appStateStore.observeChanges({ it.experience!!.displayState }, ::handleDisplayStateChanged)
        subscription += appStateStore.observeChanges({ it.device.arCore.status }, ::handleArCoreStatusStateChanged)
        subscription += appStateStore.observe({ it.experience!!.paused }, ::handlePausedChanged)
        subscription += appStateStore.observeChanges({ it.device.display.orientation }, ::handleDisplayOrientationChanged)
        // Registered for NodePlacedAction only; debug builds assert that no other action type
        // reaches it. The plane list is synced first so a freshly placed plane already has a
        // metrics id, with undefined used when no entry matches.
        subscription += appStateStore.onAction({ _, action ->
            val isNodePlaced = action is NodePlacedAction
            if (!isNodePlaced && DebugLog.isDebug) {
                throw AssertionError("[ARSDK] Assertion failed")
            }
            val placedAction = action as NodePlacedAction
            syncPlaneTrackings()
            val planeTracking = planeTrackings.firstOrNull { it.plane == placedAction.plane }
            ARMetrics.logEvent(
                AREventType.arObjectPlaced, true, placedAction.node.model.id,
                mapOf("ar_plane_uuid" to (planeTracking?.metricsUUID ?: "undefined"))
            )
            ARMetrics.PerformanceMetrics.recordObjectPlaced()
        }, NodePlacedAction::class)

        // Tear the view down when the experience finishes
        val finishSagaRegistry = appStateStore.sagaRegistry()
        // In debug builds a missing saga stops construction with an AssertionError.
        val hasFinishSaga = finishSagaRegistry.sagas.containsKey(ExperienceFinishSaga::class.java)
        val missingFinishSaga = "Can't find saga " + ExperienceFinishSaga::class.java.simpleName
        if (!hasFinishSaga && DebugLog.isDebug) {
            throw AssertionError(missingFinishSaga)
        }
        subscription += (finishSagaRegistry.sagas[ExperienceFinishSaga::class.java] as ExperienceFinishSaga)
            .subscribe(object : TriggerHandler<FinishTriggerAction> {
                // The view is torn down before the future completes, so the saga continues only
                // after destroy has run.
                override fun requested(triggerAction: FinishTriggerAction, future: CompletableFuture<Unit>) {
                    destroy()
                    future.complete(Unit)
                }
            })

        // Tear the view down when the experience is relaunched
        val relaunchSagaRegistry = appStateStore.sagaRegistry()
        val hasRelaunchSaga = relaunchSagaRegistry.sagas.containsKey(ExperienceRelaunchSaga::class.java)
        val missingRelaunchSaga = "Can't find saga " + ExperienceRelaunchSaga::class.java.simpleName
        if (!hasRelaunchSaga && DebugLog.isDebug) {
            throw AssertionError(missingRelaunchSaga)
        }
        subscription += (relaunchSagaRegistry.sagas[ExperienceRelaunchSaga::class.java] as ExperienceRelaunchSaga)
            .subscribe(object : TriggerHandler<RelaunchTriggerAction> {
                override fun requested(triggerAction: RelaunchTriggerAction, future: CompletableFuture<Unit>) {
                    destroy()
                    future.complete(Unit)
                }
            })

        // One ControllerContext is shared by the controllers created for this mode.
        val controllerContext = ControllerContext()
        val mode = appStateStore.state.experience!!.experienceMode
        var backPlaceController: BackPlaceController? = null
        // The mode is read once here, so the controller set is fixed for the view's life even if
        // the mode in the store changes later.
        if (mode == ExperienceMode.BACK_PLACE) {
            val controller = BackPlaceController(this, controllerContext)
            backPlaceController = controller
            frameUpdateListeners.add(controller)
            hitTestListeners.add(controller)
            gestureController = GestureController(this, controllerContext)
            placementTracker = PlacementTracker(this)
            frameUpdateListeners.add(placementTracker!!)
        } else if (mode == ExperienceMode.BACK_FACE || mode == ExperienceMode.FRONT_FACE) {
            frameUpdateListeners.add(FaceController(this, controllerContext))
        }

        val sceneDataSource = SceneDataSource()
        val sceneDataSink = SceneDataSink()
        frameUpdateListeners.add(ExperienceSceneTracker(this.context, sceneDataSource, sceneDataSink, scene))

        // Keep placed nodes and the node being placed in sync with the camera
        backPlaceController?.let { controller ->
            frameUpdateListeners.add(object : FrameUpdateListener {
                // Added after the BackPlaceController and the scene tracker, so it runs after them
                // each frame. It does nothing while the controller is inactive, and it also
                // updates the node still being placed.
                override fun onFrameUpdated() {
                    if (controller.active) {
                        for (node in controller.nodes) {
                            node.updateForCamera(controller.sceneView.scene.camera)
                        }
                        val interaction = controller.interaction
                        if (interaction is BackPlaceController.Interaction.Placing) {
                            interaction.node.updateForCamera(controller.sceneView.scene.camera)
                        }
                    }
                }
            })
        }

        // Added last so orientation handling runs after the other listeners;
        // handleDisplayOrientationChanged keeps that position when it replaces the helper.
        displayOrientationHelper = DisplayOrientationHelper(this.context.applicationContext, this)
        frameUpdateListeners.add(displayOrientationHelper)
        cameraSessionManager = CameraSessionManager(this.context.applicationContext, this)

        // Scene listeners are attached only after all frame listeners exist, so the first update
        // already sees the full list.
        scene.addOnPeekTouchListener(peekTouchListener)
        scene.addOnUpdateListener(updateListener)

        // Handlers run once with the current store values so session and pause state match the
        // store at construction. startSession ignores later calls once a session for the mode is
        // set up.
        handleExperienceModeChanged(appStateStore.state.experience!!.experienceMode)
        handlePausedChanged(appStateStore.state.experience!!.paused)
        handleArCoreStatusStateChanged()
        handleDisplayStateChanged()

        // Render settings come from the experience's scene settings; exposure is applied only when
        // one is set.
        planeRenderer.setVisible(false)
        planeRenderer.setShadowOpacity(appStateStore.state.experience!!.sceneSettings.rendering.sun.shadowOpacity)
        scene.sunlight?.setEnabled(appStateStore.state.experience!!.sceneSettings.rendering.sun.enabled)
        appStateStore.state.experience!!.sceneSettings.rendering.cameraExposure?.let { exposure ->
            renderer!!.setCameraExposure(exposure.toFloat())
        }
        renderer!!.setDynamicResolutionEnabled(true)
        initialized = true
    }

    /**
     * Skips ARCore frame work entirely in the Preview display state and reports the frame as
     * handled.
     */
    override fun onBeginFrame(frameTimeNanos: Long): Boolean {
        if (DebugLog.isDebug && !EngineInstance.isContextCurrent()) {
            logger.error("Context is not current")
        }
        if (appStateStore.state.experience?.displayState == AppState.Experience.DisplayState.Preview) {
            return true
        }
        var result = true
        try {
            result = super.onBeginFrame(frameTimeNanos)
        } catch (e: SessionPausedException) {
            resume()
        }
        return result
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Dispatches the new surface size only on a real change, read from width and height after
        // super has updated them.
        if (w != oldw || h != oldh) {
            appStateStore.dispatch(SurfaceSizeAction(Size(width, height)))
        }
    }

    /**
     * Turns on the per-frame debug label updates in the update listener.
     */
    override fun attachDebugInfo(debugInfoView: DebugInfoOverlay, debugContainer: FrameLayout) {
        this.debugInfoView = debugInfoView
        this.debugContainer = debugContainer
    }

    /**
     * Adds an entry with a new random metrics id for each plane not yet tracked. Existing entries
     * keep their ids, so a plane keeps one id for the view's life. Does nothing while there is no
     * session.
     */
    private fun syncPlaneTrackings() {
        session?.let { session ->
            for (plane in session.getAllTrackables(Plane::class.java)) {
                if (planeTrackings.firstOrNull { it.plane == plane } == null) {
                    planeTrackings.add(PlaneTracking(plane, TrackingState.STOPPED, UUID.randomUUID().toString()))
                }
            }
        }
    }

    private fun handleExperienceModeChanged(mode: ExperienceMode) {
        startSession(mode)
    }

    private fun handleArCoreStatusStateChanged() {
        startSession(appStateStore.state.experience!!.experienceMode)
    }

    private fun handleDisplayStateChanged() {
        startSession(appStateStore.state.experience!!.experienceMode)
    }

    /**
     * Only a grant is acted on. It reapplies the pause state and retries startSession, which may
     * have returned early after requesting permission without recording the mode.
     */
    private fun handleCameraPermissionChanged(permission: AppState.PermissionState) {
        if (permission == AppState.PermissionState.Granted) {
            handlePausedChanged(appStateStore.state.experience!!.paused)
            startSession(appStateStore.state.experience!!.experienceMode)
        }
    }

    /**
     * Compares the requested state with the local flag, so repeated values submit nothing. The
     * flag flips as soon as the task is queued, not when it finishes.
     */
    private fun handlePausedChanged(paused: Boolean) {
        if (paused) {
            if (!this.paused) {
                pauseAsync(executor)
                this.paused = true
            }
        } else if (this.paused) {
            resumeAsync(executor)
            this.paused = false
        }
    }

    /**
     * Replaces the helper rather than reusing it: the old one is released first, and the new one
     * is appended at the end of the listener list.
     */
    private fun handleDisplayOrientationChanged() {
        displayOrientationHelper.release()
        frameUpdateListeners.remove(displayOrientationHelper)
        displayOrientationHelper = DisplayOrientationHelper(this.context.applicationContext, this)
        frameUpdateListeners.add(displayOrientationHelper)
    }

    /**
     * Does nothing unless the mode differs from the configured one and the display is in the Ar
     * state. experienceMode is set only after configure and setup succeed, so a failed or
     * permission-blocked attempt leaves it unchanged and the next trigger tries again.
     */
    private fun startSession(mode: ExperienceMode) {
        if (experienceMode != mode) {
            if (appStateStore.state.experience!!.displayState == AppState.Experience.DisplayState.Ar) {
                if (appStateStore.state.device.permissions.camera != AppState.PermissionState.Granted) {
                    appStateStore.dispatch(RequestCameraPermissionAction())
                    return
                }
                try {
                    // Only FRONT_FACE asks for the front camera; both back modes use the default
                    // camera.
                    val features: Set<Session.Feature> = when (mode) {
                        ExperienceMode.FRONT_FACE -> setOf(Session.Feature.FRONT_CAMERA)
                        ExperienceMode.BACK_PLACE, ExperienceMode.BACK_FACE -> emptySet()
                    }
                    val session = Session(this.context.applicationContext, features)
                    val config = Config(session)
                    config.updateMode = Config.UpdateMode.LATEST_CAMERA_IMAGE
                    // Face mesh is enabled for both face modes.
                    if (mode != ExperienceMode.BACK_PLACE) {
                        config.augmentedFaceMode = Config.AugmentedFaceMode.MESH3D
                    }
                    // FRONT_FACE always uses ambient intensity, even when HDR is requested. This
                    // block also sets the view flags the update listener reads: HDR turns off
                    // light direction updates, and disabled estimation turns off light estimation,
                    // which selects the Undefined light branch.
                    if (appStateStore.state.experience!!.arSettings.lightEstimation.enabled) {
                        if (mode == ExperienceMode.FRONT_FACE) {
                            config.lightEstimationMode = Config.LightEstimationMode.AMBIENT_INTENSITY
                        } else if (appStateStore.state.experience!!.arSettings.lightEstimation.environmentalHdr) {
                            config.lightEstimationMode = Config.LightEstimationMode.ENVIRONMENTAL_HDR
                            isLightDirectionUpdateEnabled = false
                        } else {
                            config.lightEstimationMode = Config.LightEstimationMode.AMBIENT_INTENSITY
                        }
                    } else {
                        config.lightEstimationMode = Config.LightEstimationMode.DISABLED
                        isLightEstimationEnabled = false
                    }
                    config.focusMode = Config.FocusMode.AUTO
                    session.configure(config)
                    setupSession(session)
                    experienceMode = mode
                    setCameraStreamRenderPriority(0)
                } catch (e: UnavailableException) {
                    appStateStore.dispatch(ARSessionException.getARFatalError(e))
                }
            }
        }
    }

    /**
     * Called directly or by the finish and relaunch sagas. Listeners are cleared and scene
     * callbacks removed first, so no frame work runs during teardown. The executor is shut down
     * with shutdownNow, which drops queued pause or resume tasks, and then the session is paused
     * synchronously before the base view is destroyed.
     */
    override fun destroy() {
        frameUpdateListeners.clear()
        hitTestListeners.clear()
        cameraSessionManager.pendingTask?.cancel()
        cameraSessionManager.pendingTask = null
        cameraSessionManager.subscription.unsubscribe()
        displayOrientationHelper.release()
        subscription.unsubscribe()
        experienceMode = null
        scene.removeOnPeekTouchListener(peekTouchListener)
        scene.removeOnUpdateListener(updateListener)
        executor.shutdownNow()
        pause()
        super.destroy()
    }

    /**
     * Per-plane record of the last tracking state seen by the update listener, plus a random id
     * attached to plane-found and object-placed metrics.
     */
    class PlaneTracking(
        val plane: Plane,
        var lastTrackingState: TrackingState,
        val metricsUUID: String
    )
}
