package com.mellabex.arsdk.core

import com.google.ar.sceneform.Camera
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Vector3

/**
 * One 3D object of an experience, with the scene file that renders it; placed, it is a node of
 * the scene.
 */
data class ObjectEntity(
    val id: String,
    val title: String? = null,
    val subtitle: String? = null,
    val description: String? = null,
    val scene: Scene? = null,
    val asset: AssetFile? = null
) : Node() {
    val uid: String get() = id

    /** The object this node shows: itself. */
    val model: ObjectEntity get() = this

    /** How far the camera was from this object at the last frame. */
    var cameraDistance = 0f
        private set

    fun updateForCamera(camera: Camera) {
        cameraDistance = Vector3.subtract(camera.worldPosition, worldPosition).length()
    }

    data class Scene(val url: String, val type: String, val fetchedState: FetchedState)

    enum class FetchedState { NotFetched, Fetching, Fetched, Failed }
}
