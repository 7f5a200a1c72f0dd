package com.mellabex.arsdk.exceptions

import com.mellabex.arsdk.api.ARSDKException

/**
 * An exception that occurs when we can't render the experience.
 */
abstract class ARExperienceRenderableException(
  message: String
) : ARSDKException(message)
