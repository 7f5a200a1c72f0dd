package com.mellabex.arsdk.core

import com.google.ar.sceneform.Node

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

    data class Scene(val url: String, val type: String, val fetchedState: FetchedState)

    enum class FetchedState { NotFetched, Fetching, Fetched, Failed }
}
