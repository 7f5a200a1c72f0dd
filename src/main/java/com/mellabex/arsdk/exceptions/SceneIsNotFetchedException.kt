package com.mellabex.arsdk.exceptions

import com.mellabex.arsdk.core.ObjectEntity
import com.mellabex.arsdk.api.ARSDKException

/**
 * Exception thrown when scene is not available.
 */
class SceneIsNotFetchedException(
  objectEntity: ObjectEntity
) : ARSDKException(
  "Scene is not available. Unable to build ModelRenderable for object " +
    "${objectEntity.id} with fetched state: ${objectEntity.scene?.fetchedState}"
)
