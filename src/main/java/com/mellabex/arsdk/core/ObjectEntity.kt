package com.mellabex.arsdk.core

/**
 * One 3D object of an experience, with the scene file that renders it.
 */
data class ObjectEntity(
    val id: String,
    val title: String? = null,
    val subtitle: String? = null,
    val description: String? = null,
    val scene: Scene? = null
) {
    data class Scene(val url: String, val type: String, val fetchedState: FetchedState)

    enum class FetchedState { NotFetched, Fetching, Fetched, Failed }
}
