package com.mellabex.arsdk.api

/**
 * Implemented by the client app to receive the device's AR support state.
 */
interface ARSDKSupportedStateListener {
    /**
     * Callback for when the supported state is received.
     *
     * Please check {@code ARSupportedState} for support state attributes.
     *
     * @param arSupportedState The supported state of the device.
     */
    fun supportedStateAvailable(arSupportedState: ARSupportedState)
}
