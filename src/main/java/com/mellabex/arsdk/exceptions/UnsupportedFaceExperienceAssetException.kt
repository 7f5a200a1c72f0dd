/*
 * Signals that an asset cannot be used for a face experience.
 */
package com.mellabex.arsdk.exceptions

import com.mellabex.arsdk.api.ARSDKException

class UnsupportedFaceExperienceAssetException : ARSDKException(
  "The asset is not suitable for face experience")
