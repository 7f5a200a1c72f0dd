/*
 * Signals that rendering an experience needs OpenGL ES 3.0 or later.
 */
package com.mellabex.arsdk.exceptions

class UnsupporteOpenGLESApiException
  : ARExperienceRenderableException("ARExperience requires OpenGL ES 3.0 or later")
