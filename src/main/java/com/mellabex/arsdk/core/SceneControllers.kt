package com.mellabex.arsdk.core

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.google.ar.core.AugmentedFace
import com.google.ar.core.Plane
import com.google.ar.core.TrackingState
import com.google.ar.sceneform.ArSceneView
import com.google.ar.sceneform.HitTestResult
import com.google.ar.sceneform.Scene
import com.google.ar.sceneform.math.Vector3
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timerTask

@Suppress("UNCHECKED_CAST")
private fun appStore() = DebugLog.serviceLocator().services[Store::class.java] as Store<AppState>

private fun ArSceneView.trackedPlane(): Plane? =
    session?.getAllTrackables(Plane::class.java)?.firstOrNull { it.trackingState == TrackingState.TRACKING }

/** What the scene controllers of one scene view share: the store. */
class ControllerContext {
    val store: Store<AppState> = appStore()
}

/**
 * Places the selected object on a tracked plane: while a plane tracks and the object is not placed
 * yet, a tap places it and dispatches [NodePlacedAction].
 */
class BackPlaceController(val sceneView: ArSceneView, private val context: ControllerContext) :
    DebugInfoAttachable.FrameUpdateListener, DebugInfoAttachable.HitTestListener {

    sealed class Interaction {
        object None : Interaction()
        class Placing(val node: ObjectEntity, val plane: Plane) : Interaction()
    }

    val nodes = mutableListOf<ObjectEntity>()

    var interaction: Interaction = Interaction.None
        private set

    /** Placement runs only in AR. */
    val active: Boolean get() = context.store.state.experience?.displayState == AppState.Experience.DisplayMode.Ar

    override fun onFrameUpdated() {
        nodes.retainAll { it.parent != null }
        val selected = context.store.state.experience?.selectedObject
        val plane = sceneView.trackedPlane()
        interaction = if (active && selected != null && plane != null && selected !in nodes) {
            Interaction.Placing(selected, plane)
        } else Interaction.None
    }

    override fun onPeekTouch(hitTestResult: HitTestResult, motionEvent: MotionEvent) {
        val placing = interaction as? Interaction.Placing ?: return
        if (motionEvent.actionMasked != MotionEvent.ACTION_UP) return
        sceneView.scene.addChild(placing.node)
        nodes.add(placing.node)
        interaction = Interaction.None
        context.store.dispatch(NodePlacedAction(placing.node, placing.plane))
    }
}

/** Pinch scales the placed object and reports its new scale. */
class GestureController(sceneView: ArSceneView, private val context: ControllerContext) {
    private val detector = ScaleGestureDetector(sceneView.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val node = context.store.state.experience?.anchor as? ObjectEntity ?: return false
            val scale = node.localScale
            val factor = detector.scaleFactor
            node.localScale = Vector3(scale.x * factor, scale.y * factor, scale.z * factor)
            context.store.dispatch(ScaleChangedAction(node.localScale))
            return true
        }
    })

    init {
        sceneView.scene.addOnPeekTouchListener { _, motionEvent -> detector.onTouchEvent(motionEvent) }
    }
}

/** Shows the found planes while an object waits to be placed, and hides them once it is placed. */
class PlacementTracker(private val sceneView: ArSceneView) : DebugInfoAttachable.FrameUpdateListener {
    private val store = appStore()

    override fun onFrameUpdated() {
        val experience = store.state.experience
        sceneView.planeRenderer.isVisible = experience?.anchor == null && experience?.selectedObject != null &&
            sceneView.trackedPlane() != null
    }
}

/** Shows the selected object while a face tracks, and takes it away when none does. */
class FaceController(private val sceneView: ArSceneView, private val context: ControllerContext) :
    DebugInfoAttachable.FrameUpdateListener {

    override fun onFrameUpdated() {
        val selected = context.store.state.experience?.selectedObject ?: return
        val tracked = sceneView.session?.getAllTrackables(AugmentedFace::class.java)
            ?.any { it.trackingState == TrackingState.TRACKING } == true
        if (tracked && selected.parent == null) {
            sceneView.scene.addChild(selected)
        } else if (!tracked && selected.parent != null) {
            sceneView.scene.removeChild(selected)
        }
    }
}

/** The placed objects of the store, given once each time they change (a reset clears them). */
class SceneDataSource {
    private val store = appStore()
    private var last: List<ObjectEntity>? = null

    fun changedObjects(): List<ObjectEntity>? {
        val placed = store.state.experience?.trackables?.map { it.objectEntity } ?: emptyList()
        return placed.takeIf { it != last }.also { last = placed }
    }
}

/** Takes the objects that are no longer placed out of the scene. */
class SceneDataSink {
    fun keepOnly(scene: Scene, placed: List<ObjectEntity>) {
        scene.children.filter { it is ObjectEntity && it !in placed }.forEach { scene.removeChild(it) }
    }
}

/** Keeps the scene's objects in step with the store's placed objects. */
class ExperienceSceneTracker(
    private val context: Context,
    private val source: SceneDataSource,
    private val sink: SceneDataSink,
    private val scene: Scene
) : DebugInfoAttachable.FrameUpdateListener {
    override fun onFrameUpdated() {
        source.changedObjects()?.let { sink.keepOnly(scene, it) }
    }
}

/** Counts the scene's frames, for the debug overlay. */
class SceneTicker(private val scene: Scene) {
    var frames = 0L
        private set

    fun update() {
        frames++
    }
}

/** Passes the display's rotation and the view's size to the session after each display change. */
class DisplayOrientationHelper(context: Context, private val sceneView: ArSceneView) :
    DebugInfoAttachable.FrameUpdateListener, DisplayManager.DisplayListener {

    private val displayManager = context.getSystemService(DisplayManager::class.java)
    private var changed = true

    init {
        displayManager.registerDisplayListener(this, null)
    }

    fun release() = displayManager.unregisterDisplayListener(this)

    override fun onFrameUpdated() {
        val session = sceneView.session ?: return
        if (changed) {
            changed = false
            session.setDisplayGeometry(displayManager.getDisplay(Display.DEFAULT_DISPLAY).rotation, sceneView.width, sceneView.height)
        }
    }

    override fun onDisplayAdded(displayId: Int) {}

    override fun onDisplayRemoved(displayId: Int) {}

    override fun onDisplayChanged(displayId: Int) {
        changed = true
    }
}

/**
 * Frees the camera while the experience is hidden: the scene view pauses once it has stayed hidden
 * for a second, and resumes when shown again.
 */
class CameraSessionManager(context: Context, private val sceneView: ArSceneView) {
    private val timer = Timer(true)
    var pendingTask: TimerTask? = null
    val subscription: Subscription

    init {
        val store = appStore()
        subscription = store.observeChanges({ it.experience?.hidden }) { hidden: Boolean? ->
            pendingTask?.cancel()
            pendingTask = null
            if (hidden == true) {
                pendingTask = timerTask { sceneView.post { if (pendingTask === this) sceneView.pause() } }.also { timer.schedule(it, 1000) }
            } else if (sceneView.isPaused && store.state.experience?.paused == false) {
                sceneView.resume()
            }
        }
    }
}
