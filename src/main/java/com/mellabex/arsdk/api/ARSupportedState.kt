package com.mellabex.arsdk.api

/**
 * Enum for possible SDK supported states.
 *
 * This can be passed to {@code ARSDKSupportedStateListener.supportedStateAvailable} callback
 * to provide information to client app regarding the supported state of ARSDK service.
 *
 */
enum class ARSupportedState {
    /**
     * Renaming a constant changes its name() and valueOf() results.
     */
    SUPPORTED, ONLY_3D_SUPPORTED, UNSUPPORTED, CHECK_AGAIN }
