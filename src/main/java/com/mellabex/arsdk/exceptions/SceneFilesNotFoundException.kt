package com.mellabex.arsdk.exceptions

import com.mellabex.arsdk.core.ObjectEntity
import com.mellabex.arsdk.api.ARSDKException

/**
 * Exception thrown when scene files are not found.
 */
class SceneFilesNotFoundException(
  objectEntity: ObjectEntity
) : ARSDKException(
  "Scene files not found. Unable to build ModelRenderable for object " +
    "${objectEntity.id} with fetched state: ${objectEntity.scene?.fetchedState}"
)
