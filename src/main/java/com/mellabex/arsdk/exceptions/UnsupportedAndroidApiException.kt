/*
 * Signals that rendering an experience needs Android API 24 or later.
 */
package com.mellabex.arsdk.exceptions

class UnsupportedAndroidApiException
  : ARExperienceRenderableException("ARExperience requires Android N (API24) or later")
