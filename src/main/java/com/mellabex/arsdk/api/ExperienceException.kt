/*
 * Groups the exceptions thrown for operations on a specific experience under one sealed type
 * derived from ARSDKException, each carrying a fixed or formatted message.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.ExperienceMode

/**
 * Exceptions for actions run on specific experiences.
 */
sealed class ExperienceException(message: String) : ARSDKException(message) {
    class ExperienceAlreadyStartedException :
            ExperienceException("An experience was already started.")
    class ExperienceNotFoundException(arExperienceURL: String) :
            ExperienceException("No experience found at $arExperienceURL.")
    class ExperienceNotFetchedException(arExperienceURL: String) :
            ExperienceException("No experiences fetched at $arExperienceURL.")
    /**
     * Only this subclass keeps its arguments as public properties, so handlers can read the uid
     * and mode besides the message.
     */
    class NoObjectsInExperienceException(val uid: String, val mode: ExperienceMode) :
            ExperienceException("No objects in experience $uid for mode $mode")
    class NoCameraPermissionException : ExperienceException(
            ("No camera permission was granted before the experience was started."))
    class ExperienceNotInitializedException : ExperienceException("Experience not initialized.")
    /**
     * Uses the caller's text unchanged as the message.
     */
    class DownloadError(msg: String) : ExperienceException(msg)
}
