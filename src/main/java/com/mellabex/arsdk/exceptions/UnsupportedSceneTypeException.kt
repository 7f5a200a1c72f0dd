package com.mellabex.arsdk.exceptions

import com.mellabex.arsdk.core.ObjectEntity
import com.mellabex.arsdk.api.ARSDKException

/**
 * Exception thrown when type of scene asset is not supported.
 */
class UnsupportedSceneTypeException(
  objectEntity: ObjectEntity
) : ARSDKException(
  "Unsupported scene asset type. " +
    "Unable to build ModelRenderable for object ${objectEntity.id}" +
    " with scene type: ${objectEntity.scene?.type}"
)
