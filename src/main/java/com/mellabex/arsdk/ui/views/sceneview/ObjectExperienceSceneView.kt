/*
 * Keeps the scene in step with the store's selected object: attaching to the window subscribes to
 * it, and each update empties the scene except its sunlight and camera, adds the new entity, shows
 * its id in the debug overlay and runs the frame callback. Detaching releases the subscription, so
 * the view stops reacting while it is off screen.
 */
package com.mellabex.arsdk.ui.views.sceneview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.ar.sceneform.SceneView
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.DebugInfoAttachable
import com.mellabex.arsdk.core.DebugInfoOverlay
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.ObjectEntity
import com.mellabex.arsdk.core.Store
import com.mellabex.arsdk.core.Subscription

/**
 * The 3D preview without a camera: the selected object is the one node of the scene. Used when
 * ARCore is not available.
 */
class ObjectExperienceSceneView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : SceneView(context, attrs), DebugInfoAttachable {

    internal var frameUpdatedFinishedCallback: (() -> Unit)? = null

    @Suppress("UNCHECKED_CAST")
    private val appStateStore = DebugLog.instance.serviceLocator().services[Store::class.java] as Store<AppState>

    /**
     * Starts as an empty handle so that detaching before any attach unsubscribes nothing.
     */
    private var subscription = Subscription()
    private var debugInfo: DebugInfoOverlay? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        subscription = appStateStore.subscribe({ it.experience?.selectedObject }) { show(it) }
    }

    override fun onDetachedFromWindow() {
        subscription.unsubscribe()
        super.onDetachedFromWindow()
    }

    private fun show(entity: ObjectEntity?) {
        // filter builds a new list first, so detaching nodes does not change the collection being
        // walked.
        scene.children.filter { it != scene.sunlight && it != scene.camera }.forEach { it.setParent(null) }
        entity?.let { scene.addChild(it) }
        debugInfo?.set("object", entity?.id ?: "none")
        frameUpdatedFinishedCallback?.invoke()
    }

    override fun attachDebugInfo(debugInfoView: DebugInfoOverlay, debugContainer: FrameLayout) {
        debugInfo = debugInfoView
    }
}
